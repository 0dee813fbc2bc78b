package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A message of an Apache mailing list: its author, date, project (list) and archive url; broken
 * marks a message whose page could not be read.
 */
@Entity
public class ApacheMailListMessage implements Serializable {

	private static final long serialVersionUID = 6833153052401985532L;

	@Id
	@GeneratedValue
	private Long id;

	private String author;

	private Date date;

	private String project;

	@Column(length = 10485760)
	private String url;

	private boolean broken;

	public ApacheMailListMessage() {
	}

	public ApacheMailListMessage(String author, Date date, String project, String url, boolean broken) {
		this.author = author;
		this.date = date;
		this.project = project;
		this.url = url;
		this.broken = broken;
	}

	public String getAuthor() {
		return author;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * @return the message as an event name: the list and the archive url
	 */
	@Override
	public String toString() {
		return project + " " + url;
	}
}
