/*
 * Maps a repository file to a row whose revisions live in the Path table, linked back by an
 * archive_id column there.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * A file of a repository, named by its path, with the revisions (paths) it was seen at.
 */
@Entity
public class Archive implements Serializable {

	private static final long serialVersionUID = -5518190327218226371L;

	@Id
	@GeneratedValue
	private long id;

	/**
	 * The large length lets very long repository paths fit in the column.
	 */
	@Column(length = 10485760)
	private String name;

	/**
	 * Unidirectional one-to-many: the foreign key sits in the Path table, so Path holds no
	 * reference back; with CascadeType.ALL, Path entries added to this list are saved and removed
	 * along with the archive.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "archive_id")
	private List<Path> paths = new ArrayList<Path>();

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Path> getPaths() {
		return paths;
	}
}
