package br.ufrn.backhoe.repminer.miner.szz.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * A bug issue with the class the SZZ results gave it ("branch" or "right") and its
 * bug-introducing codes, kept in the bug_bicodes join table. A code may belong to several bugs
 * when their fixes share a revision.
 */
@Entity
public class Bug implements Serializable {

	private static final long serialVersionUID = -2290468436591432735L;

	@Id
	@GeneratedValue
	private long id;

	/**
	 * The issue code, such as "AMQ-1234".
	 */
	private String code;

	private String clazz;

	@ManyToMany
	@JoinTable(name = "bug_bicodes")
	private List<BugIntroducingCode> bicodes = new ArrayList<BugIntroducingCode>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public List<BugIntroducingCode> getBicodes() {
		return bicodes;
	}
}
