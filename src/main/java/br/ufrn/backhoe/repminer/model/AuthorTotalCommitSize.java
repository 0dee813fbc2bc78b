package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class AuthorTotalCommitSize implements Serializable{
	
	/**
	 * Fixes the serialized form; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1450026644931194000L;
	
	/**
	 * Annotations sit on fields, so the persistence provider reads and writes the fields directly
	 * instead of calling the accessors. The id is assigned by the provider on persist and holds 0
	 * until then.
	 */
	@Id @GeneratedValue
	private long id;
	
	private String author;

	/**
	 * Counters are long, unlike the int counts kept per commit in ComplexCommit.
	 */
	private long totalAdditions;
	
	private long totalClassesAdded;
	
	private long totalClassesDeleted;
	
	private long totalClassesModified;
	
	private long totalMethodsAdded;
	
	private long totalRemovals;
	
	private long totalMethodsModified;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getTotalAdditions() {
		return totalAdditions;
	}

	public void setTotalAdditions(long totalAdditions) {
		this.totalAdditions = totalAdditions;
	}

	public long getTotalClassesAdded() {
		return totalClassesAdded;
	}

	public void setTotalClassesAdded(long totalClassesAdded) {
		this.totalClassesAdded = totalClassesAdded;
	}

	public long getTotalClassesDeleted() {
		return totalClassesDeleted;
	}

	public void setTotalClassesDeleted(long totalClassesDeleted) {
		this.totalClassesDeleted = totalClassesDeleted;
	}

	public long getTotalClassesModified() {
		return totalClassesModified;
	}

	public void setTotalClassesModified(long totalClassesModified) {
		this.totalClassesModified = totalClassesModified;
	}

	public long getTotalMethodsAdded() {
		return totalMethodsAdded;
	}

	public void setTotalMethodsAdded(long totalMethodsAdded) {
		this.totalMethodsAdded = totalMethodsAdded;
	}

	public long getTotalRemovals() {
		return totalRemovals;
	}

	public void setTotalRemovals(long totalRemovals) {
		this.totalRemovals = totalRemovals;
	}

	public long getTotalMethodsModified() {
		return totalMethodsModified;
	}

	public void setTotalMethodsModified(long totalMethodsModified) {
		this.totalMethodsModified = totalMethodsModified;
	}

}
