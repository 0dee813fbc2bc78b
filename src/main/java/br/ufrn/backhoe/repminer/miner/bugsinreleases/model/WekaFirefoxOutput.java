/*
 * Holds one classified Weka instance together with the bug attributes it was built from, and turns
 * it into a single SQL insert for the wekaoutput table. Setters fill the fields, and toInsertValue
 * then reads them straight into positional column order after a caller-supplied id. String fields
 * take one of two paths: quote wraps and escapes them itself, while literal passes reportername,
 * component and platform through untouched, so those three must already hold a ready SQL literal
 * or be null.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

/**
 * Representa o objeto para inserção no banco de dados da saída do Weka.
 * */
public class WekaFirefoxOutput {

	/**
	 * value and predicted go through String.valueOf before quote, so a null here is written as the
	 * quoted text 'null', not as SQL NULL.
	 */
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
	/**
	 * Inserted through literal with no escaping, so this must already be a complete SQL literal
	 * such as 'name' (quotes included), or null.
	 */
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
	
	/**
	 * Values are positional, so the order of appends must match the column order of wekaoutput; a
	 * field added here without a matching column (or the reverse) breaks every insert. For
	 * example, id 7 with value a'b starts the statement as insert into wekaoutput values
	 * (7,'a''b',...
	 */
	public String toInsertValue(int id){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into wekaoutput values (");
		sb.append(String.valueOf(id) + ",");
		sb.append(quote(String.valueOf(value)) + ",");
		sb.append(quote(String.valueOf(predicted)) + ",");
		// Booleans are written as the bare words true or false, and ints and doubles as Java
		// prints them, for example 0.25 or 12.
		sb.append(String.valueOf(correct) + ",");
		sb.append(String.valueOf(p1) + ",");
		sb.append(String.valueOf(p2) + ",");
		sb.append(String.valueOf(p3) + ",");
		sb.append(String.valueOf(p4) + ",");
		sb.append(String.valueOf(time) + ",");
		sb.append(String.valueOf(weekday) + ",");
		sb.append(String.valueOf(monthday) + ",");
		sb.append(String.valueOf(month) + ",");
		// literal is used instead of quote, so a null reporter becomes SQL NULL, while a null
		// severity or priority below becomes the text 'null'.
		sb.append(literal(reportername) + ",");
		sb.append(String.valueOf(popularity1) + ",");
		sb.append(String.valueOf(popularity2) + ",");
		sb.append(String.valueOf(experience) + ",");
		sb.append(String.valueOf(median_integration_time) + ",");
		sb.append(String.valueOf(open_bugs) + ",");
		sb.append(literal(component) + ",");
		sb.append(literal(platform) + ",");
		sb.append(quote(String.valueOf(severity)) + ",");
		sb.append(String.valueOf(hascode) + ",");
		sb.append(quote(String.valueOf(priority)) + ",");
		// The last value closes the parenthesis and ends the statement with a semicolon, so the
		// result is a single complete statement.
		sb.append(String.valueOf(description_size) + ");");
		
		return sb.toString(); 
	}
	
	/**
	 * s must not be null, because replace would throw; every caller wraps its argument in
	 * String.valueOf first. Example: O'Brien becomes 'O''Brien'.
	 */
	private static String quote(String s){
		// aspas simples duplicadas para não quebrar o literal SQL
		return "'" + s.replace("'", "''") + "'";
	}
	
	/**
	 * Null yields the bare keyword null; any other string is already a quoted SQL literal, as
	 * WekaFirefoxResultInterpreter quotes reportername, component and platform, and goes as is.
	 */
	private static String literal(String s){
		return s == null ? "null" : s;
	}
	
	/**
	 * Plain accessors with no checks; toInsertValue reads the fields directly, so whatever was
	 * last set is what gets written.
	 */
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getPredicted() {
		return predicted;
	}
	public void setPredicted(String predicted) {
		this.predicted = predicted;
	}
	public boolean isCorrect() {
		return correct;
	}
	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
	public double getP1() {
		return p1;
	}
	public void setP1(double p1) {
		this.p1 = p1;
	}
	public double getP2() {
		return p2;
	}
	public void setP2(double p2) {
		this.p2 = p2;
	}
	public double getP3() {
		return p3;
	}
	public void setP3(double p3) {
		this.p3 = p3;
	}
	public double getP4() {
		return p4;
	}
	public void setP4(double p4) {
		this.p4 = p4;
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
	public String getReportername() {
		return reportername;
	}
	public void setReportername(String reportername) {
		this.reportername = reportername;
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
	public int getExperience() {
		return experience;
	}
	public void setExperience(int experience) {
		this.experience = experience;
	}
	public double getMedian_integration_time() {
		return median_integration_time;
	}
	public void setMedian_integration_time(double median_integration_time) {
		this.median_integration_time = median_integration_time;
	}
	public int getOpen_bugs() {
		return open_bugs;
	}
	public void setOpen_bugs(int open_bugs) {
		this.open_bugs = open_bugs;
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
	public boolean isHascode() {
		return hascode;
	}
	public void setHascode(boolean hascode) {
		this.hascode = hascode;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public int getDescription_size() {
		return description_size;
	}
	public void setDescription_size(int description_size) {
		this.description_size = description_size;
	}
	
	
}
