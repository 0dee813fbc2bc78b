package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Priority {
    
    private String value;

    public Priority() {}

    public Priority(String value) {
        this.value = value;
    }
    
    List<String> p1 = Arrays.asList("P2", "P3", "P4", "P5", "--");
    List<String> p2 = Arrays.asList("P3", "P4", "P5", "--");
    List<String> p3 = Arrays.asList("P4", "P5", "--");
    List<String> p4 = Arrays.asList("P5", "--");
    
    /**
     * Tells whether the given value ranks below this priority, by the list of this level: P2 is
     * above P3 and "--", and nothing is below P5 or "--".
     */
    public boolean isAbove(String other) {
        List<String> below = "P1".equals(value) ? p1 : "P2".equals(value) ? p2 : "P3".equals(value) ? p3
                : "P4".equals(value) ? p4 : Collections.<String>emptyList();
        return below.contains(other);
    }
    
    @Override
    public String toString() {
        return "PRIORITY";
    }

}
