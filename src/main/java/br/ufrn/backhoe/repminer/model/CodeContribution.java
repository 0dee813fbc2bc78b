/*
 * Persistent record of one author's code contribution in a revision, with int counts of added,
 * deleted and modified code. Field annotations give field access, and the id is generated on
 * persist.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class CodeContribution implements Serializable {

	private static final long serialVersionUID = -1956091663963586243L;

	@Id
	@GeneratedValue
	private long id;

	private long revision;

	private int addedcode;

	private int deletedcode;

	private int modifiedcode;

	private String author;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public int getAddedcode() {
		return addedcode;
	}

	public void setAddedcode(int addedcode) {
		this.addedcode = addedcode;
	}

	public int getDeletedcode() {
		return deletedcode;
	}

	public void setDeletedcode(int deletedcode) {
		this.deletedcode = deletedcode;
	}

	public int getModifiedcode() {
		return modifiedcode;
	}

	public void setModifiedcode(int modifiedcode) {
		this.modifiedcode = modifiedcode;
	}

	/**
	 * Static accessor that only exposes the serialization constant; it is not a mapped property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
