/*
 * Keys used by developer classification, each holding the lowercase snake_case form of its
 * constant name, read through v().
 */
package br.ufrn.backhoe.repminer.enums;

public enum DeveloperClassificationConstants {
	
	DEFAULT("default"),
	
	MXML_FILE("mxml_file"),
	
	RELATIVE_TO_PROJECT("relative_to_project"),
	
	THRESHOLD_PERCENTAGE_ACTIVE("threshold_percentage_active"),
	
	THRESHOLD_PERCENTAGE_CORE("threshold_percentage_core"),
	
	THRESHOLD_TYPE("threshold_type");
	
	private String v;
	
	private DeveloperClassificationConstants(String v) {
		this.v = v;
	}
	
	public String v() {
		return v;
	}
}
