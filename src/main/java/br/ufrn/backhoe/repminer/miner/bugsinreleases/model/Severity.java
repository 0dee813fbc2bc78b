package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import java.util.Arrays;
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
}
