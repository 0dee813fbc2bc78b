package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Severity {
    private String value;

    public Severity() {}
    public Severity(String value) {
        this.value = value;
    }
    
    List<String> blocker = Arrays.asList("critical", "major", "normal", "minor",
            "trivial", "enhancement");
    List<String> critical = Arrays.asList("major", "normal", "minor",
            "trivial", "enhancement");
    List<String> major = Arrays.asList("normal", "minor","trivial",
            "enhancement");
    List<String> normal = Arrays.asList("minor","trivial", "enhancement");
    List<String> minor = Arrays.asList("trivial", "enhancement");
    
    /**
     * Tells whether the given value ranks below this severity, by the list of this level: major
     * is above normal and trivial, and nothing is below trivial or enhancement.
     */
    public boolean isAbove(String other) {
        List<String> below = "blocker".equals(value) ? blocker : "critical".equals(value) ? critical
                : "major".equals(value) ? major : "normal".equals(value) ? normal
                : "minor".equals(value) ? minor : Collections.<String>emptyList();
        return below.contains(other);
    }
}
