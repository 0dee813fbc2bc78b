/*
 * Persists one revision number at which an Archive was seen, linked to it by the archive_id column
 * that Archive declares.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A revision at which an Archive was seen.
 */
@Entity
public class Path implements Serializable {

	private static final long serialVersionUID = 3079934213640416652L;

	@Id
	@GeneratedValue
	private long id;

	/**
	 * The revision number, stored as a primitive, so it is never null.
	 */
	private long revision;

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}
}
