package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * One hunk of a Diff: its header, the lines it adds and removes, the context line just before
 * the changes, and the blames of the removed lines.
 */
@Entity
public class DiffChild implements Serializable {

	private static final long serialVersionUID = 1735360779290101632L;

	@Id
	@GeneratedValue
	private long id;

	@Column(length = 10485760)
	private String header;

	@ManyToOne
	private Diff diff;

	@ElementCollection
	@Column(length = 10485760)
	private List<String> additions = new ArrayList<String>();

	@ElementCollection
	@Column(length = 10485760)
	private List<String> removals = new ArrayList<String>();

	@Column(length = 10485760)
	private String lineJustBefore;

	private long lineOfRemove;

	@OneToMany(mappedBy = "diffChild")
	private List<Blame> blames = new ArrayList<Blame>();

	public void setHeader(String header) {
		this.header = header;
	}

	public void setDiff(Diff diff) {
		this.diff = diff;
	}

	public List<String> getAdditions() {
		return additions;
	}

	public List<String> getRemovals() {
		return removals;
	}

	public String getLineJustBefore() {
		return lineJustBefore;
	}

	public void setLineJustBefore(String lineJustBefore) {
		this.lineJustBefore = lineJustBefore;
	}

	public long getLineOfRemove() {
		return lineOfRemove;
	}

	public List<Blame> getBlames() {
		return blames;
	}
}
