/*
 * Persists one changed path of a Subversion log entry, owned by an SVNLogEntity through its
 * svnlog_id column.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A path changed by an SVNLogEntity, with its change type and the path and revision it was
 * copied from.
 */
@Entity
public class SVNLogChangedPathEntity implements Serializable {

	private static final long serialVersionUID = 3354710036338367716L;

	@Id
	@GeneratedValue
	private Long id;

	@Column(length = 10485760)
	private String copyPath;

	/**
	 * Wrapper types let the copy source stay null for a path that was not copied.
	 */
	private Long copyRevision;

	@Column(length = 10485760)
	private String path;

	private Long revision;

	/**
	 * The change type as one character, held as a nullable Character.
	 */
	private Character type;

	/**
	 * The id can be set explicitly, which replaces the generated value when the entity is saved or
	 * merged.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public void setCopyPath(String copyPath) {
		this.copyPath = copyPath;
	}

	public void setCopyRevision(Long copyRevision) {
		this.copyRevision = copyRevision;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRevision(Long revision) {
		this.revision = revision;
	}

	public void setType(Character type) {
		this.type = type;
	}
}
