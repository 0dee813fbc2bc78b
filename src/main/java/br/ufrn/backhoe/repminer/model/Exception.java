package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * An exception type, by its full name, found in issue reports. Two are equal when their names
 * are.
 */
@Entity
public class Exception implements Serializable {

	private static final long serialVersionUID = -6013645950640585164L;

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	public Exception() {
	}

	public Exception(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof Exception && name != null && name.equals(((Exception) object).name);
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
