/*
 * Persists Subversion log entries under the entity name svnlog, each with its changed paths. The
 * changed paths are saved, removed and loaded together with the entry. Identity in sets and maps
 * rests on the revision number, not the generated id.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * An entry of a Subversion log as stored in the svnlog database (hibernate2.cfg.xml), with its
 * changed paths. Two are equal when their revisions are.
 */
@Entity(name = "svnlog")
public class SVNLogEntity implements Serializable {

	private static final long serialVersionUID = -7431519386651406655L;

	@Id
	@GeneratedValue
	private Long id;

	private String author;

	private Date date;

	@Column(length = 10485760)
	private String message;

	private Long revision;

	/**
	 * The svnlog_id foreign key lives in the changed-path table; with CascadeType.ALL and eager
	 * fetch, paths are written with the entry and always arrive loaded.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "svnlog_id")
	private List<SVNLogChangedPathEntity> changedPaths;

	public void setId(Long id) {
		this.id = id;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRevision(Long revision) {
		this.revision = revision;
	}

	public List<SVNLogChangedPathEntity> getChangedPaths() {
		return changedPaths;
	}

	public void setChangedPaths(List<SVNLogChangedPathEntity> changedPaths) {
		this.changedPaths = changedPaths;
	}

	@Override
	public boolean equals(Object object) {
		// With a null revision this returns false, even when given the same object.
		return object instanceof SVNLogEntity && revision != null && revision.equals(((SVNLogEntity) object).revision);
	}

	@Override
	public int hashCode() {
		// A null revision hashes to 0, consistent with equals since such an entry equals nothing.
		return revision == null ? 0 : revision.hashCode();
	}
}
