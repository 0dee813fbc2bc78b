/*
 * Per-developer code change counts, exposed through annotated getters so JAXB writes each count as
 * a child element and the author as developer-name.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import javax.xml.bind.annotation.XmlElement;

public class CodeContribution {
	
	private String author;
	private int additions;
	private int removals;
	private int classesAdded;
	private int classesDeleted;
	private int classesModified;
	private int methodsAdded;
	private int methodsModifieds;

	/**
	 * The annotations sit on the getters, so these getters fix the element names. Each count is a
	 * plain int that stays 0 when its setter is never called, and a 0 is still written.
	 */
	@XmlElement(name = "additions")
	public int getAdditions() {
		return additions;
	}

	public void setAdditions(int additions) {
		this.additions = additions;
	}

	@XmlElement(name = "removals")
	public int getRemovals() {
		return removals;
	}

	public void setRemovals(int removals) {
		this.removals = removals;
	}

	@XmlElement(name = "classes-added")
	public int getClassesAdded() {
		return classesAdded;
	}

	public void setClassesAdded(int classesAdded) {
		this.classesAdded = classesAdded;
	}

	@XmlElement(name = "classes-deleted")
	public int getClassesDeleted() {
		return classesDeleted;
	}

	public void setClassesDeleted(int classesDeleted) {
		this.classesDeleted = classesDeleted;
	}

	@XmlElement(name = "classes-modifiedd")
	public int getClassesModified() {
		return classesModified;
	}

	public void setClassesModified(int classesModified) {
		this.classesModified = classesModified;
	}

	@XmlElement(name = "methods-added")
	public int getMethodsAdded() {
		return methodsAdded;
	}

	public void setMethodsAdded(int methodsAdded) {
		this.methodsAdded = methodsAdded;
	}

	/**
	 * The Java property is named methodsModifieds while the element is methods-modified; renaming
	 * the property leaves the XML name fixed here unchanged.
	 */
	@XmlElement(name = "methods-modified")
	public int getMethodsModifieds() {
		return methodsModifieds;
	}

	public void setMethodsModifieds(int methodsModifieds) {
		this.methodsModifieds = methodsModifieds;
	}
	
	@XmlElement(name = "developer-name")
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}	

}
