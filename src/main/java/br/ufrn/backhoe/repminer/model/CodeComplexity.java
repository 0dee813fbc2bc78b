/*
 * Persistent record of a method signature's cyclomatic complexity in a previous and a current
 * revision, linked to a CommitArchive. The entity also keeps the increase between the two values.
 * Field annotations give field access, so the provider bypasses the setters.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class CodeComplexity implements Serializable {

	@Id
	@GeneratedValue
	private long id;

	private int previousCyclomaticComplexity;

	private int currentCyclomaticComplexity;

	/**
	 * Only the two-argument setter writes this field, so changing previous or current through
	 * their own setters leaves it stale.
	 */
	private int changeCyclomaticComplexity;

	/**
	 * Signatures may be up to 10000 characters long.
	 */
	@Column(length = 10000)
	private String methodSignature;

	private long previousRevision;

	private long currentRevision;

	/**
	 * Persisting this entity also persists a new CommitArchive it points to.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST)
	@JoinColumn(name = "commitArchive_id")
	private CommitArchive commitArchive;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPreviousCyclomaticComplexity() {
		return previousCyclomaticComplexity;
	}

	public void setPreviousCyclomaticComplexity(
			int previousCyclomaticComplexity) {
		this.previousCyclomaticComplexity = previousCyclomaticComplexity;
	}

	public int getCurrentCyclomaticComplexity() {
		return currentCyclomaticComplexity;
	}

	public void setCurrentCyclomaticComplexity(
			int currentCyclomaticComplexity2) {
		this.currentCyclomaticComplexity = currentCyclomaticComplexity2;
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	public void setMethodSignature(String methodSignature) {
		this.methodSignature = methodSignature;
	}

	public long getPreviousRevision() {
		return previousRevision;
	}

	public void setPreviousRevision(long previousRevision) {
		this.previousRevision = previousRevision;
	}

	public long getCurrentRevision() {
		return currentRevision;
	}

	public void setCurrentRevision(long currentRevision) {
		this.currentRevision = currentRevision;
	}

	public CommitArchive getCommitArchive() {
		return commitArchive;
	}

	public void setCommitArchive(CommitArchive commitArchive) {
		this.commitArchive = commitArchive;
	}

	/**
	 * Stores both values and their increase, clamped at zero. Examples: previous 5 and current 8
	 * give 3; previous 8 and current 5 give 0; equal values give 0.
	 */
	public void setChangeCyclomaticComplexity(int previousDiferenceComplexity,
			int currentDiferenceComplexity) {
		this.previousCyclomaticComplexity = previousDiferenceComplexity;
		this.currentCyclomaticComplexity = currentDiferenceComplexity;
		if (currentDiferenceComplexity >= previousDiferenceComplexity)
			this.changeCyclomaticComplexity = currentDiferenceComplexity
					- previousDiferenceComplexity;
		else
			this.changeCyclomaticComplexity = 0;
	}

	public int getChangeCyclomaticComplexity() {
		return changeCyclomaticComplexity;
	}

}
