package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * An exception type, by its full name, mined from the stack traces of issues. Two are equal
 * when their names are.
 */
@Entity
public class MinedException implements Serializable {

	private static final long serialVersionUID = 8129318312407546302L;

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	public MinedException() {
	}

	public MinedException(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof MinedException && name != null && name.equals(((MinedException) object).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
