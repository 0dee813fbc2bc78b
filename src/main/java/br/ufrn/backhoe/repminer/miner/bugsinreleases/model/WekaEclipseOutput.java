package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

public class WekaEclipseOutput {
    private String value;
    private String predicted;
    private boolean correct;
    private double p1;
    private double p2;
    private double p3;
    private double p4;
    private int time;
    private int weekday;
    private int monthday;
    private int month;
    private String reportername;
    private int popularity1;
    private int popularity2;
    private int experience;
    private double median_integration_time;
    private int open_bugs;
    private String component;
    private String platform;
    private String severity;
    private boolean hascode;
    private String priority;
    private int description_size;
    
    public String toInsertValue(int id) {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into wekaoutput values (");
        sb.append(id + ",");
        sb.append("'"+value + "',");
        sb.append("'"+predicted + "',");
        sb.append(correct + ",");
        sb.append(p1 + ",");
        sb.append(p2 + ",");
        sb.append(p3 + ",");
        sb.append(p4 + ",");
        sb.append(time + ",");
        sb.append(weekday + ",");
        sb.append(monthday + ",");
        sb.append(month + ",");
        sb.append(reportername + ",");
        sb.append(popularity1 + ",");
        sb.append(popularity2 + ",");
        sb.append(experience + ",");
        sb.append(median_integration_time + ",");
        sb.append(open_bugs + ",");
        sb.append("'"+component + "',");
        sb.append(platform + ",");
        sb.append("'"+severity+"',");
        sb.append(hascode + ",");
        sb.append("'"+priority+"',");
        sb.append(description_size + ");");
        return sb.toString();
    }
    
    
    
    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }
    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
    /**
     * @return the predicted
     */
    public String getPredicted() {
        return predicted;
    }
    /**
     * @param predicted the predicted to set
     */
    public void setPredicted(String predicted) {
        this.predicted = predicted;
    }
    /**
     * @return the correct
     */
    public boolean isCorrect() {
        return correct;
    }
    /**
     * @param correct the correct to set
     */
    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
    /**
     * @return the p1
     */
    public double getP1() {
        return p1;
    }
    /**
     * @param p1 the p1 to set
     */
    public void setP1(double p1) {
        this.p1 = p1;
    }
    /**
     * @return the p2
     */
    public double getP2() {
        return p2;
    }
    /**
     * @param p2 the p2 to set
     */
    public void setP2(double p2) {
        this.p2 = p2;
    }
    /**
     * @return the p3
     */
    public double getP3() {
        return p3;
    }
    /**
     * @param p3 the p3 to set
     */
    public void setP3(double p3) {
        this.p3 = p3;
    }
    /**
     * @return the p4
     */
    public double getP4() {
        return p4;
    }
    /**
     * @param p4 the p4 to set
     */
    public void setP4(double p4) {
        this.p4 = p4;
    }
    /**
     * @return the time
     */
    public int getTime() {
        return time;
    }
    /**
     * @param time the time to set
     */
    public void setTime(int time) {
        this.time = time;
    }
    /**
     * @return the weekday
     */
    public int getWeekday() {
        return weekday;
    }
    /**
     * @param weekday the weekday to set
     */
    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }
    /**
     * @return the monthday
     */
    public int getMonthday() {
        return monthday;
    }
    /**
     * @param monthday the monthday to set
     */
    public void setMonthday(int monthday) {
        this.monthday = monthday;
    }
    /**
     * @return the month
     */
    public int getMonth() {
        return month;
    }
    /**
     * @param month the month to set
     */
    public void setMonth(int month) {
        this.month = month;
    }
    /**
     * @return the reportername
     */
    public String getReportername() {
        return reportername;
    }
    /**
     * @param reportername the reportername to set
     */
    public void setReportername(String reportername) {
        this.reportername = reportername;
    }
    /**
     * @return the popularity1
     */
    public int getPopularity1() {
        return popularity1;
    }
    /**
     * @param popularity1 the popularity1 to set
     */
    public void setPopularity1(int popularity1) {
        this.popularity1 = popularity1;
    }
    /**
     * @return the popularity2
     */
    public int getPopularity2() {
        return popularity2;
    }
    /**
     * @param popularity2 the popularity2 to set
     */
    public void setPopularity2(int popularity2) {
        this.popularity2 = popularity2;
    }
    /**
     * @return the experience
     */
    public int getExperience() {
        return experience;
    }
    /**
     * @param experience the experience to set
     */
    public void setExperience(int experience) {
        this.experience = experience;
    }
    /**
     * @return the median_integration_time
     */
    public double getMedian_integration_time() {
        return median_integration_time;
    }
    /**
     * @param median_integration_time the median_integration_time to set
     */
    public void setMedian_integration_time(double median_integration_time) {
        this.median_integration_time = median_integration_time;
    }
    /**
     * @return the open_bugs
     */
    public int getOpen_bugs() {
        return open_bugs;
    }
    /**
     * @param open_bugs the open_bugs to set
     */
    public void setOpen_bugs(int open_bugs) {
        this.open_bugs = open_bugs;
    }
    /**
     * @return the component
     */
    public String getComponent() {
        return component;
    }
    /**
     * @param component the component to set
     */
    public void setComponent(String component) {
        this.component = component;
    }
    /**
     * @return the platform
     */
    public String getPlatform() {
        return platform;
    }
    /**
     * @param platform the platform to set
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    /**
     * @return the severity
     */
    public String getSeverity() {
        return severity;
    }
    /**
     * @param severity the severity to set
     */
    public void setSeverity(String severity) {
        this.severity = severity;
    }
    /**
     * @return the hascode
     */
    public boolean isHascode() {
        return hascode;
    }
    /**
     * @param hascode the hascode to set
     */
    public void setHascode(boolean hascode) {
        this.hascode = hascode;
    }
    /**
     * @return the priority
     */
    public String getPriority() {
        return priority;
    }
    /**
     * @param priority the priority to set
     */
    public void setPriority(String priority) {
        this.priority = priority;
    }
    /**
     * @return the description_size
     */
    public int getDescription_size() {
        return description_size;
    }
    /**
     * @param description_size the description_size to set
     */
    public void setDescription_size(int description_size) {
        this.description_size = description_size;
    }
}
