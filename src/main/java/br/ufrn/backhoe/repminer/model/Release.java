package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Class release
 * Definition of a release class.
 */
@Entity
public class Release implements Serializable {
	private static final long serialVersionUID = -3961526491619456451L;
	@Id
	@GeneratedValue
	private long id;
	private String project;
	private Date releaseDate;
	private String version;
	private boolean rapid;
	/**
	 * bugIds and dateString are not stored. After loading, bugIds is the empty list from the
	 * constructor and dateString is null.
	 */
	@Transient
	private List<String> bugIds;
	@Transient
	private String dateString;
	/**
	 * This one contains the bugs we used in order to build the post-release
	 * analysis table
	 */
	@ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinTable(name = "release_postreleasebugs")
	@Fetch(FetchMode.SELECT)
	@Column(nullable = true)
	private Collection<IssueContents> postReleaseBugs = new ArrayList<IssueContents>();

	/**
	 * This one contains the bugs we used in order to build the pre-release
	 * analysis table.
	 */
	@ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinTable(name = "release_prenoticedbugs")
	@Fetch(FetchMode.SELECT)
	@Column(nullable = true)
	private Collection<IssueContents> prenoticedBugs = new ArrayList<IssueContents>();

	/**
	 * Eventually fixed bugs. Those bugs should be distributed over the normal
	 * bugs and the prenoticed bugs. In this second list of bugs, we should
	 * provide a set of bugs assigned before the release has been launched as
	 * well that are closed after the release.
	 */
	@ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinTable(name = "release_eventuallyfixedbugs")
	@Fetch(FetchMode.SELECT)
	@Column(nullable = true)
	private Collection<IssueContents> eventuallyFixedBugs = new ArrayList<IssueContents>();

	/**
	 * Bugs that are prenoticed and eventually fixed.
	 */
	@ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinTable(name = "release_prenoticedeventuallyfixedbugs")
	@Fetch(FetchMode.SELECT)
	@Column(nullable = true)

	private Collection<IssueContents> prenoticedEventuallyFixedBugs = new ArrayList<IssueContents>();

	/**
	 * The four bug collections are initialized at their declarations, so none of them is null on a
	 * new release.
	 */
	public Release() {
		bugIds = new ArrayList<String>();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public Collection<IssueContents> getPrenoticedBugs() {
		return prenoticedBugs;
	}

	public void setPrenoticedBugs(Collection<IssueContents> prenoticedBugs) {
		this.prenoticedBugs = prenoticedBugs;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public Collection<IssueContents> getPostReleaseBugs() {
		return postReleaseBugs;
	}

	public void setPostReleaseBugs(Collection<IssueContents> postReleaseBugs) {
		this.postReleaseBugs = postReleaseBugs;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Collection<IssueContents> getEventuallyFixedBugs() {
		return eventuallyFixedBugs;
	}

	public void setEventuallyFixedBugs(
			Collection<IssueContents> eventuallyFixedBugs) {
		this.eventuallyFixedBugs = eventuallyFixedBugs;
	}

	public boolean isRapid() {
		return rapid;
	}

	public void setRapid(boolean rapid) {
		this.rapid = rapid;
	}

	public Collection<IssueContents> getPrenoticedEventuallyFixedBugs() {
		return prenoticedEventuallyFixedBugs;
	}

	public void setPrenoticedEventuallyFixedBugs(
			Collection<IssueContents> prenoticedEventuallyFixedBugs) {
		this.prenoticedEventuallyFixedBugs = prenoticedEventuallyFixedBugs;
	}

	public List<String> getBugIds() {
		return bugIds;
	}

	public void setBugIds(List<String> bugIds) {
		this.bugIds = bugIds;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

}
