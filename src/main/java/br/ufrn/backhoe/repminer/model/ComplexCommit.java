/*
 * Persistent per-revision summary of a commit: additions, removals, classes added, deleted and
 * modified, and methods added and modified, plus a method name list. The method list is kept only
 * in memory.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Transient;

@Entity
public class ComplexCommit implements Serializable {
	
	private static final long serialVersionUID = -5038312507737130878L;
	
	private long id;
	
	private int additions;
	
	private int removals;
	
	private int classesAdded;
	
	private int classesDeleted;
	
	private int classesModified;
	
	private int methodsAdded;
	
	private int methodsModifieds;
	
	/**
	 * Starts empty, so getMethods returns a usable list until setMethods(null) is called.
	 */
	private List<String> methods = new ArrayList<>();

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	/**
	 * Placement after its accessors does not matter, since the mapping follows the getters.
	 */
	private long revision;

	public int getAdditions() {
		return additions;
	}

	public void setAdditions(int additions) {
		this.additions = additions;
	}

	public int getRemovals() {
		return removals;
	}

	public void setRemovals(int removals) {
		this.removals = removals;
	}

	public int getClassesAdded() {
		return classesAdded;
	}

	public void setClassesAdded(int classes) {
		this.classesAdded = classes;
	}

	public int getClassesDeleted() {
		return classesDeleted;
	}

	public void setClassesDeleted(int classesDeleted) {
		this.classesDeleted = classesDeleted;
	}

	public int getClassesModified() {
		return classesModified;
	}

	public void setClassesModified(int classesModified) {
		this.classesModified = classesModified;
	}

	@Id @GeneratedValue
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMethodsAdded() {
		return methodsAdded;
	}

	public void setMethodsAdded(int methodsAdded) {
		this.methodsAdded = methodsAdded;
	}

	public int getMethodsModifieds() {
		return methodsModifieds;
	}

	public void setMethodsModifieds(int methodsModifieds) {
		this.methodsModifieds = methodsModifieds;
	}

	/**
	 * Excluded from the mapping, so an entity loaded from the database starts with the empty
	 * initial list.
	 */
	@Transient
	public List<String> getMethods() {
		return methods;
	}

	public void setMethods(List<String> methods) {
		this.methods = methods;
	}

}
