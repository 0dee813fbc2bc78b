package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

	/**
	 * The line of the old file where the changes of the hunk start, read from its header.
	 */
	private long lineOfRemove;

	@OneToMany(mappedBy = "diffChild")
	private List<Blame> blames = new ArrayList<Blame>();

	/**
	 * Sets the header "@@ -a,b +c,d @@" and, from it, the line where the changes start: a unified
	 * diff puts three lines of context before a change, fewer only at the top of the file, where
	 * the hunk is taken to start with its change.
	 */
	public void setHeader(String header) {
		this.header = header;
		Matcher matcher = Pattern.compile("^@@ -(\\d+)").matcher(header);
		if (matcher.find()) {
			long start = Long.parseLong(matcher.group(1));
			lineOfRemove = start > 1 ? start + 3 : start;
		}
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
