/*
 * Persistent group of DiffChild entries for one CommitArchive, holding the fixing, before and
 * start revisions. Property access applies because the annotations sit on getters.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Diff implements Serializable {

	private static final long serialVersionUID = 6633891208870585620L;

	/**
	 * A wrapper type, so it is null until the provider assigns one on persist.
	 */
	private Long id;

	private List<DiffChild> children;

	private CommitArchive commitArchive;
	
	private long fixingRevision;
	
	private long beforeRevision;
	
	private long startRevision;

	public long getFixingRevision() {
		return fixingRevision;
	}

	public void setFixingRevision(long fixingRevision) {
		this.fixingRevision = fixingRevision;
	}

	public long getBeforeRevision() {
		return beforeRevision;
	}

	public void setBeforeRevision(long beforeRevision) {
		this.beforeRevision = beforeRevision;
	}

	public long getStartRevision() {
		return startRevision;
	}

	public void setStartRevision(long startRevision) {
		this.startRevision = startRevision;
	}

	public Diff() {
		children = new ArrayList<DiffChild>();
	}

	/**
	 * Keeps the given list as passed, null included, while the no-argument constructor starts with
	 * an empty list.
	 */
	public Diff(List<DiffChild> children) {
		this.children = children;

	}

	/**
	 * The relation is owned by DiffChild's diff property, so each child must point to this Diff to
	 * be linked. Persisting the Diff also persists new children in the list.
	 */
	@OneToMany(cascade = CascadeType.PERSIST, mappedBy="diff")
	public List<DiffChild> getChildren() {
		return children;
	}

	public void setChildren(List<DiffChild> children) {
		this.children = children;
	}

	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name = "commitArchive")
	public CommitArchive getCommitArchive() {
		return commitArchive;
	}

	public void setCommitArchive(CommitArchive commitArchive) {
		this.commitArchive = commitArchive;
	}
}
