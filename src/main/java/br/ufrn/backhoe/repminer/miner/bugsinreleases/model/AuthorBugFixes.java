/*
 * Persistable entity tying one author name to a list of issue activities; its id is generated on
 * save and only setters are exposed.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import br.ufrn.backhoe.repminer.model.IssueActivity;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * The activities in which one author fixed bugs.
 */
@Entity
public class AuthorBugFixes implements Serializable {

	private static final long serialVersionUID = -2318154402733905215L;

	@Id
	@GeneratedValue
	private Long id;

	private String author;

	/**
	 * Many-to-many, so one issue activity may appear under several authors; the links are rows of
	 * the authorbugfixes_issueactivity join table.
	 */
	@ManyToMany
	@JoinTable(name = "authorbugfixes_issueactivity")
	private List<IssueActivity> fixActivities;

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setFixActivities(List<IssueActivity> fixActivities) {
		this.fixActivities = fixActivities;
	}
}
