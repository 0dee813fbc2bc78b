/*
 * Holds one bug report's fields as a persistent entity, along with its activity history, linked
 * commits, comment texts, revision numbers and affected versions. @Id is on getId, so the mapping
 * annotations sit on the getters and the provider reads and writes state through the getter and
 * setter pairs rather than the fields. Every collection starts as an empty list, either at its
 * declaration or in the constructor, so a new issue has no null collection unless a setter passes
 * one. cloneWithNullRelease builds a copy without release data that shares the scalar values but
 * gets its own activity list.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * An entity bean which contains all information about a issue often defined by
 * a bug report in this class.
 * 
 */

@Entity
public class IssueContents implements Serializable {

	private static final long serialVersionUID = 2426125065078876684L;
	String bug_id;
	String bug_severity;
	String priority;
	String op_sys;
	String assigned_to;
	String bug_status;
	String resolution;
	String short_desc;
	String whiteboard;
	String issue_type;
	String product;
	String component;
	/**
	 * cloneWithNullRelease copies this as the same Date instance, so changing it in place affects
	 * both issues.
	 */
	Date lastUpdateDate;
	Date creationDate;
	/**
	 * cloneWithNullRelease clears this to null, together with release and releaseDelay.
	 */
	Date releaseDate;
	String release;
	String description;
	String reporter;
	Integer releaseDelay;

	/**
	 * This field is the full name of the reporter
	 */
	String reporteralias;
	String target_milestone;

	/**
	 * Activities of the issue
	 */

	List<IssueActivity> activities = new ArrayList<IssueActivity>();

	/*
	 * JIRA related: bug is reported on which version
	 */
	List<String> affectedVersions;

	/*
	 * List of mercurial commits.
	 */
	Collection<MercurialCommit> mercurialCommits = new ArrayList<MercurialCommit>();

	/*
	 * List of the revisions as reported in the issue comments
	 */
	List<Long> revisions;

	Collection<String> comments = new ArrayList<String>();
	/*
	 * Has this issue linkage with a commit message?
	 */
	boolean commitMessageLinked;
	/*
	 * Has this issue mentioning on the issue comments?
	 */
	boolean bugCommentsLinked;

	/**
	 * Primitive, so an unsaved issue reports 0. cloneWithNullRelease leaves the copy at 0 instead
	 * of copying this value.
	 */
	long id;

	/**
	 * Always false in a copy made by cloneWithNullRelease.
	 */
	boolean insidePrediction;
	/**
	 * Release delay counted from the fix
	 */
	Integer releaseDelayFromFix;

	/**
	 * Default constructor
	 */
	public IssueContents() {
		// revisions and affectedVersions get their empty lists here, while the other three
		// collections are set up at their declarations. Both paths give a new issue non-null
		// lists.
		revisions = new ArrayList<Long>();
		affectedVersions = new ArrayList<String>();
	}

	@Id
	@GeneratedValue
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Column(length = 10485760)
	public String getWhiteboard() {
		return whiteboard;
	}

	public void setWhiteboard(String whiteboard) {
		this.whiteboard = whiteboard;
	}

	@Column(length = 10485760)
	public String getBug_id() {
		return bug_id;
	}

	public void setBug_id(String bug_id) {
		this.bug_id = bug_id;
	}

	@Column(length = 10485760)
	public String getBug_severity() {
		return bug_severity;
	}

	public void setBug_severity(String bug_severity) {
		this.bug_severity = bug_severity;
	}

	@Column(length = 10485760)
	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	@Column(length = 10485760)
	public String getOp_sys() {
		return op_sys;
	}

	public void setOp_sys(String op_sys) {
		this.op_sys = op_sys;
	}

	@Column(length = 10485760)
	public String getAssigned_to() {
		return assigned_to;
	}

	public void setAssigned_to(String assigned_to) {
		this.assigned_to = assigned_to;
	}

	@Column(length = 10485760)
	public String getBug_status() {
		return bug_status;
	}

	public void setBug_status(String bug_status) {
		this.bug_status = bug_status;
	}

	@Column(length = 10485760)
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	@Column(length = 10485760)
	public String getShort_desc() {
		return short_desc;
	}

	public void setShort_desc(String short_desc) {
		this.short_desc = short_desc;
	}

	@Column(length = 10485760)
	public String getIssue_type() {
		return issue_type;
	}

	public void setIssue_type(String issue_type) {
		this.issue_type = issue_type;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * Each activity row carries an issue_id foreign key back to this issue. CascadeType.ALL makes
	 * saving, merging or removing the issue do the same to its activities.
	 */
	@OneToMany(cascade = { CascadeType.ALL })
	@JoinColumn(name = "issue_id")
	public List<IssueActivity> getActivities() {
		return activities;
	}

	public void setActivities(List<IssueActivity> activities) {
		this.activities = activities;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Loaded eagerly, so the commits stay readable after the session closes. Cascade propagates
	 * save, update, persist, merge, refresh and detach from the issue to the commits it references;
	 * removing the issue leaves the commits in place, since other issues may reference them.
	 */
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
	@LazyCollection(LazyCollectionOption.FALSE)
	@JoinColumn(name = "mercurialcommit_id")
	public Collection<MercurialCommit> getMercurialCommits() {
		return mercurialCommits;
	}

	/**
	 * Replaces the collection outright. The cascade on getMercurialCommits then applies to
	 * whatever collection is in place when the issue is saved.
	 */
	public void setMercurialCommits(Collection<MercurialCommit> mercurialCommits) {
		this.mercurialCommits = mercurialCommits;
	}

	/**
	 * Stored in a collection table keyed by this issue. The elements have no identity of their own
	 * and are removed together with the issue.
	 */
	@ElementCollection
	@Column(length = 10485760)
	public Collection<String> getComments() {
		return comments;
	}

	public void setComments(Collection<String> comments) {
		this.comments = comments;
	}

	public boolean isCommitMessageLinked() {
		return commitMessageLinked;
	}

	public void setCommitMessageLinked(boolean commitMessageLinked) {
		this.commitMessageLinked = commitMessageLinked;
	}

	public boolean isBugCommentsLinked() {
		return bugCommentsLinked;
	}

	public void setBugCommentsLinked(boolean bugCommentsLinked) {
		this.bugCommentsLinked = bugCommentsLinked;
	}

	@Column(length = 10485760)
	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	@Column(length = 10485760)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getReporter() {
		return reporter;
	}

	public void setReporter(String reporter) {
		this.reporter = reporter;
	}

	public String getTarget_milestone() {
		return target_milestone;
	}

	public void setTarget_milestone(String target_milestone) {
		this.target_milestone = target_milestone;
	}

	public Integer getReleaseDelay() {
		return releaseDelay;
	}

	public void setReleaseDelay(Integer releaseDelay) {
		this.releaseDelay = releaseDelay;
	}

	public String getReporteralias() {
		return reporteralias;
	}

	public void setReporteralias(String reporteralias) {
		this.reporteralias = reporteralias;
	}

	public boolean isInsidePrediction() {
		return insidePrediction;
	}

	public void setInsidePrediction(boolean insidePrediction) {
		this.insidePrediction = insidePrediction;
	}

	/**
	 * Revision numbers live in their own collection table; as an element collection, they load
	 * with the issue and are deleted with it.
	 */
	@ElementCollection
	@JoinColumn(name = "revision")
	@Column(length = 10485760)
	public List<Long> getRevisions() {
		return revisions;
	}

	public void setRevisions(List<Long> revisions) {
		this.revisions = revisions;
	}

	public Integer getReleaseDelayFromFix() {
		return releaseDelayFromFix;
	}

	public void setReleaseDelayFromFix(Integer releaseDelayFromFix) {
		this.releaseDelayFromFix = releaseDelayFromFix;
	}

	/**
	 * Also an element collection. It starts empty from the constructor and cloneWithNullRelease
	 * does not carry it over.
	 */
	@ElementCollection
	@Column(length = 10485760)
	public List<String> getAffectedVersions() {
		return affectedVersions;
	}

	public void setAffectedVersions(List<String> affectedVersions) {
		this.affectedVersions = affectedVersions;
	}

	/**
	 * Clone the elements that needs fixed release and set them to null.
	 * 
	 * @return IssueContents
	 */
	public IssueContents cloneWithNullRelease() {
		// A fresh instance already has empty collections, so revisions, affectedVersions, comments
		// and mercurialCommits end up empty in the copy. The two link flags and
		// releaseDelayFromFix keep their defaults.
		IssueContents issue = new IssueContents();
		// Strings and Dates below are assigned by reference, so the copy and this issue share the
		// same objects.
		issue.setAssigned_to(this.assigned_to);
		issue.setBug_id(this.bug_id);
		issue.setBug_severity(this.bug_severity);
		issue.setBug_status(this.bug_status);
		issue.setComponent(this.component);
		issue.setCreationDate(this.creationDate);
		issue.setDescription(this.description);
		issue.setInsidePrediction(false);
		issue.setIssue_type(this.issue_type);
		issue.setLastUpdateDate(this.lastUpdateDate);
		issue.setOp_sys(this.op_sys);
		issue.setPriority(this.priority);
		issue.setProduct(this.product);
		// These three lines remove the release data from the copy by clearing the release name,
		// its date and the delay.
		issue.setRelease(null);
		issue.setReleaseDate(null);
		issue.setReleaseDelay(null);
		issue.setReporter(this.reporter);
		issue.setReporteralias(this.reporteralias);
		issue.setResolution(this.resolution);
		issue.setShort_desc(this.short_desc);
		issue.setTarget_milestone(this.target_milestone);
		issue.setWhiteboard(this.whiteboard);
		// we should clone the activities
		List<IssueActivity> myactivities = new ArrayList<IssueActivity>();
		// Each activity is cloned into a new list, so adding or removing activities on the copy
		// does not change this issue's list.
		for (IssueActivity activity : this.activities) {
			myactivities.add(activity.clone());
		}
		issue.setActivities(myactivities);
		return issue;
	}
}
