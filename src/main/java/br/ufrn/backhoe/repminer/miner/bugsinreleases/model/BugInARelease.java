/*
 * JPA entity holding one record of bug attributes, and also Serializable so instances can go
 * through Java serialization. Its only behavior is plain getter and setter pairs over private
 * fields, plus an id that the persistence provider generates. Because @Id sits on a field, JPA
 * uses field access, reading and writing the fields directly rather than through these accessors.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * No constructor is declared, so JPA creates instances through the implicit no-argument
 * constructor; adding a constructor with parameters would remove it unless a no-argument one is
 * also written.
 */
@Entity
public class BugInARelease implements Serializable{

    /**
     * Serialized instances carry this number, and a stream written under a different value fails
     * to deserialize, so it must stay fixed while the class remains compatible.
     */
    private static final long serialVersionUID = -1419291877046870197L;
    /**
     * The key is assigned by the persistence provider, not by callers; this class has no getter or
     * setter for it, and as a primitive long it reads 0 until assigned.
     */
    @Id
    @GeneratedValue
    private long id;
    /* Project info */
    private String product;
    /**
     * Under JPA default mapping, each field name, underscores included, becomes the column name,
     * so renaming a field changes the column the entity expects.
     */
    private String target_milestone;
    
    /* Bug Info */
    private String bug_id;
    private boolean remod;
    private int time;
    /**
     * Kept as a String, while time, month_day and month are ints, so the day of the week is stored
     * as text rather than as a number.
     */
    private String week_day;
    private int month_day;
    private int month;   
    private String priority;
    private String severity;
    /**
     * Also a String, unlike the int time field, so no numeric range or format is checked here.
     */
    private String time_days;
    private int num_fix_files;
    private int num_cc;
    private int description_size;
    private int num_comments;
    private int comments_size;
    private boolean pri_chng;
    private int fixer_experience;
    private int reporter_experience;
    private String previous_state;
    private String component;
    private String platform;
    private String reporter_name;
    private String fixer_name;
    
    public String getProduct() {
        return product;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public String getTarget_milestone() {
        return target_milestone;
    }
    public void setTarget_milestone(String target_milestone) {
        this.target_milestone = target_milestone;
    }
    public String getBug_id() {
        return bug_id;
    }
    public void setBug_id(String bug_id) {
        this.bug_id = bug_id;
    }
    public boolean isRemod() {
        return remod;
    }
    public void setRemod(boolean remod) {
        this.remod = remod;
    }
    public int getTime() {
        return time;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public String getWeek_day() {
        return week_day;
    }
    public void setWeek_day(String week_day) {
        this.week_day = week_day;
    }
    public int getMonth_day() {
        return month_day;
    }
    public void setMonth_day(int month_day) {
        this.month_day = month_day;
    }
    public int getMonth() {
        return month;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public String getPriority() {
        return priority;
    }
    public void setPriority(String priority) {
        this.priority = priority;
    }
    public String getSeverity() {
        return severity;
    }
    public void setSeverity(String severity) {
        this.severity = severity;
    }
    public String getTime_days() {
        return time_days;
    }
    public void setTime_days(String time_days) {
        this.time_days = time_days;
    }
    public int getNum_fix_files() {
        return num_fix_files;
    }
    public void setNum_fix_files(int num_fix_files) {
        this.num_fix_files = num_fix_files;
    }
    public int getNum_cc() {
        return num_cc;
    }
    public void setNum_cc(int num_cc) {
        this.num_cc = num_cc;
    }
    public int getNum_comments() {
        return num_comments;
    }
    public void setNum_comments(int num_comments) {
        this.num_comments = num_comments;
    }
    public int getComments_size() {
        return comments_size;
    }
    public void setComments_size(int comments_size) {
        this.comments_size = comments_size;
    }
    public boolean isPri_chng() {
        return pri_chng;
    }
    public void setPri_chng(boolean pri_chng) {
        this.pri_chng = pri_chng;
    }
    public int getFixer_experience() {
        return fixer_experience;
    }
    public void setFixer_experience(int fixer_experience) {
        this.fixer_experience = fixer_experience;
    }
    public int getReporter_experience() {
        return reporter_experience;
    }
    public void setReporter_experience(int reporter_experience) {
        this.reporter_experience = reporter_experience;
    }
    public String getPrevious_state() {
        return previous_state;
    }
    public void setPrevious_state(String previous_state) {
        this.previous_state = previous_state;
    }
    public String getComponent() {
        return component;
    }
    public void setComponent(String component) {
        this.component = component;
    }
    public String getPlatform() {
        return platform;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    public String getReporter_name() {
        return reporter_name;
    }
    public void setReporter_name(String reporter_name) {
        this.reporter_name = reporter_name;
    }
    public String getFixer_name() {
        return fixer_name;
    }
    public void setFixer_name(String fixer_name) {
        this.fixer_name = fixer_name;
    }
    /**
     * The accessors do no validation, so any int, including a negative size, is stored as given.
     */
    public int getDescription_size() {
        return description_size;
    }
    public void setDescription_size(int description_size) {
        this.description_size = description_size;
    }
    
    
}
