/*
 * Mutable holder for one record of bug attributes: ints for counts and calendar parts, strings for
 * names and categories, one double and one boolean. Every field is private and is reached only
 * through a plain getter and setter pair with no checks, conversion or derived values, so whatever
 * a caller sets is returned unchanged. Fields left unset read as 0, 0.0, false or null, and
 * callers cannot tell these apart from a real zero, false or missing value.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

public class Arff {
    /* Bug Info */
    private int time;
    private int weekday;
    private int monthday;
    private int month;
    /**
     * Stays null until set, and any string, including an empty one, is kept as given.
     */
    private String reporterName;
    private int experience;
    /**
     * The three popularity fields are separate values, and nothing here keeps any order or
     * relation between them.
     */
    private int popularity1;
    private int popularity2;
    private int popularity3;
    private int reporterReleaseDelay;
    /**
     * This is the only floating-point field here, so fractional values are kept rather than
     * truncated as they would be in the int fields.
     */
    private double reporterFixIntegrationTime;
    
    private int bugsOpenInTheProject;
    
    /**
     * No set of allowed values is enforced for these category strings, so any text, empty or null,
     * is stored as given.
     */
    private String component;
    private String platform;
    
    private String severity;
    private String priority;
    private int descriptionSize;
    
    /**
     * Named clazz because class is a reserved word in Java and cannot be used as a field name.
     */
    private String clazz;
    
    private boolean hasCode;
   
    /**
     * Uses the is prefix that JavaBeans expects for a boolean, so bean-based tools see this as a
     * property named hasCode.
     */
    public boolean isHasCode() {
		return hasCode;
	}

	public void setHasCode(boolean hasCode) {
		this.hasCode = hasCode;
	}

	public int getTime() {
        return time;
    }
    public void setTime(int time) {
        this.time = time;
    }
    public int getWeekday() {
        return weekday;
    }
    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }
    public int getMonthday() {
        return monthday;
    }
    public void setMonthday(int monthday) {
        this.monthday = monthday;
    }
    public int getMonth() {
        return month;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public String getReporterName() {
        return reporterName;
    }
    public void setReporterName(String reporterName) {
        this.reporterName = reporterName;
    }
    public int getExperience() {
        return experience;
    }
    public void setExperience(int experience) {
        this.experience = experience;
    }
    public int getPopularity1() {
        return popularity1;
    }
    public void setPopularity1(int popularity1) {
        this.popularity1 = popularity1;
    }
    public int getPopularity2() {
        return popularity2;
    }
    public void setPopularity2(int popularity2) {
        this.popularity2 = popularity2;
    }
    public int getPopularity3() {
        return popularity3;
    }
    public void setPopularity3(int popularity3) {
        this.popularity3 = popularity3;
    }
    public int getReporterReleaseDelay() {
        return reporterReleaseDelay;
    }
    public void setReporterReleaseDelay(int reporterReleaseDelay) {
        this.reporterReleaseDelay = reporterReleaseDelay;
    }
    public int getBugsOpenInTheProject() {
        return bugsOpenInTheProject;
    }
    public void setBugsOpenInTheProject(int bugsOpenInTheProject) {
        this.bugsOpenInTheProject = bugsOpenInTheProject;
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
    public String getSeverity() {
        return severity;
    }
    public void setSeverity(String severity) {
        this.severity = severity;
    }
    public String getPriority() {
        return priority;
    }
    public void setPriority(String priority) {
        this.priority = priority;
    }
    public int getDescriptionSize() {
        return descriptionSize;
    }
    public void setDescriptionSize(int descriptionSize) {
        this.descriptionSize = descriptionSize;
    }
    public double getReporterFixIntegrationTime() {
        return reporterFixIntegrationTime;
    }
    public void setReporterFixIntegrationTime(double reporterFixIntegrationTime) {
        this.reporterFixIntegrationTime = reporterFixIntegrationTime;
    }
    
    public String getClazz() {
        return clazz;
    }
    
    public void setClazz(String clazz) {
        this.clazz = clazz;
    }
}
