/*
 * Persists a ClearQuest requisition, keeping its history lines in a separate collection table.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A ClearQuest requisition: its header (key), type, priority, author and history lines
 * (tab separated: index, date, user, action).
 */
@Entity
public class CQRequisition implements Serializable {

	private static final long serialVersionUID = 2398511734402916533L;

	@Id
	@GeneratedValue
	private Long id;

	private String header;

	private String type;

	private String priority;

	private String author;

	/**
	 * As an element collection, each history line is stored as its own row in a side table tied to
	 * this requisition, with a large column length for long lines; the list starts empty rather
	 * than null.
	 */
	@ElementCollection
	@Column(length = 10485760)
	private List<String> histories = new ArrayList<String>();

	public String getType() {
		return type;
	}

	public String getPriority() {
		return priority;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public List<String> getHistories() {
		return histories;
	}
}
