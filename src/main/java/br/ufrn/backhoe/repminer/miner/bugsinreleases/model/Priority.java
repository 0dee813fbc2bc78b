package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import java.util.Arrays;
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
    
    @Override
    public String toString() {
        return "PRIORITY";
    }

}
