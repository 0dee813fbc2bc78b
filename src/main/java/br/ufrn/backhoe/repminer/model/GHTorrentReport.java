/*
 * Holds per-repository issue counts about exception mentions and works out share values from them
 * once, when the object is built. The full constructor stores the raw counts and then calls
 * setPercentages, which fills the p_ fields. The setters change counts only, so the shares are not
 * worked out again after construction. @Id sits on a field, so the entity is mapped through its
 * fields, and toString renders the counts as one semicolon-separated row.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class GHTorrentReport implements Serializable {
	
	private static final long serialVersionUID = -4345279582568565517L;

	/**
	 * Filled in by the database identity column on insert, so it stays null on a new report until
	 * it is persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long id;

	@Column(length = 300)
	private String repo;

	@Column(length = 300)
	private String description;

	@Column(length = 100)
	private String owner;

	/**
	 * Denominator of p_num_is_exc. setPercentages unboxes it, so a report built with the full
	 * constructor needs it non-null.
	 */
	@Column(length = 30)
	private Integer num_is;

	/**
	 * Numerator of p_num_is_exc and the gate for the other five shares, which are computed only
	 * when this is above 0. It is also unboxed, so it must be non-null.
	 */
	@Column(length = 30)
	private Integer num_is_exc ;

	/**
	 * # of unchecked exceptions from java.lang
	 */
	@Column(length = 30)
	private Integer num_is_excjlang;

	/**
	 * # of Checked exceptions
	 */
	@Column(length = 30)
	private Integer num_is_excck;
	
	/**
	 * Denominator of every share except p_num_is_exc, even though num_is_exc decides whether those
	 * shares are computed.
	 */
	@Column(length = 30)
	private Integer num_exceptions;

	/**
	 * # of issues that mentions an unchecked exception
	 */
	@Column(length = 30)
	private Integer num_is_excunck;
	
	/**
	 * # of issues that mentions NullPointerException
	 */
	@Column(length = 30)
	private Integer num_is_excnullp;
	
	/**
	 * # of issues that mentions IOException
	 */
	@Column(length = 30)
	private Integer num_is_excio;
	
	
	/**
	 * Holds num_is_exc / num_is, and stays null when num_is is 0.
	 */
	@Column(length = 30)
	private Double p_num_is_exc;

	/**
	 * Share of unchecked exceptions from java.lang
	 */
	@Column(length = 30)

	private Double p_num_is_excjlang;

	/**
	 * Share of Checked exceptions
	 */
	@Column(length = 30)

	private Double p_num_is_excck;
	
	/**
	 * Share of unchecked exceptions
	 */
	@Column(length = 30)
	private Double p_num_is_excunck;
	
	/**
	 * Share of NullPointerException mentions
	 */
	@Column(length = 30)
	private Double p_num_is_excnullp;
	
	/**
	 * Share of IOException mentions
	 */
	@Column(length = 30)
	private Double p_num_is_excio;
	
	
	/**
	 * Set only from the constructor's is_android argument and written first in toString.
	 */
	private boolean eh_android = false;

	/**
	 * Parameters do not follow field order: exc_jlang comes before excio, and nullp comes before
	 * is_android. Each one is assigned to its own field below.
	 */
	public GHTorrentReport(String _repo, String _desc, String _owner,
			Integer num_issues, Integer num_issues_exc,
			Integer num_issues_exc_ck, Integer num_issues_exc_unck,
			Integer num_issues_exc_jlang, Integer num_issues_excio,
			Integer num_issues_exc_nullp,   boolean is_android, Integer _num_exceptions) {

		this.description = _desc;
		this.repo = _repo;
		this.owner = _owner;
		this.num_is = num_issues;
		this.num_is_exc = num_issues_exc;
		this.num_is_excck = num_issues_exc_ck;
		this.num_is_excunck = num_issues_exc_unck;
		this.num_is_excjlang = num_issues_exc_jlang;
		this.num_is_excnullp = num_issues_exc_nullp;
		this.num_is_excio = num_issues_excio;
		this.eh_android = is_android;
		this.num_exceptions = _num_exceptions;

		// Must run after every count is assigned, because it reads them all. For example, num_is
		// 10, num_is_exc 4, num_exceptions 8 and num_is_excck 2 give p_num_is_exc 0.4 and
		// p_num_is_excck 0.25.
		setPercentages();

	}

	/**
	 * Generate the percentages
	 */
	private void setPercentages() {

		// The cast to double before dividing keeps the fraction; plain integer division would turn
		// 4/10 into 0.
		if (this.num_is > 0)
			this.p_num_is_exc = (new Double((double) this.num_is_exc / this.num_is));
		// A num_is_exc of 0 leaves all five shares null, whatever num_exceptions is.
		if (this.num_is_exc > 0) {
			this.p_num_is_excck = (new Double((double) this.num_is_excck
					/ this.num_exceptions));
			this.p_num_is_excunck = (new Double((double) this.num_is_excunck
					/ this.num_exceptions));
			this.p_num_is_excjlang = (new Double((double) this.num_is_excjlang
					/ this.num_exceptions));
			this.p_num_is_excnullp = (new Double((double) this.num_is_excnullp
					/ this.num_exceptions));
			this.p_num_is_excio = (new Double((double) this.num_is_excio
					/ this.num_exceptions));
		}
	}

	
	
	
	/**
	 * No-argument constructor for the persistence provider; all counts and shares start null.
	 */
	public GHTorrentReport() {
		
	}
	
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRepo() {
		return repo;
	}

	public void setRepo(String repo) {
		this.repo = repo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Integer getNum_is() {
		return num_is;
	}

	public void setNum_is(Integer num_is) {
		this.num_is = num_is;
	}

	public Integer getNum_is_exc() {
		return num_is_exc;
	}

	public void setNum_is_exc(Integer num_is_exc) {
		this.num_is_exc = num_is_exc;
	}

	public Integer getNum_is_excjlang() {
		return num_is_excjlang;
	}

	public void setNum_is_excjlang(Integer num_is_excjlang) {
		this.num_is_excjlang = num_is_excjlang;
	}

	public Integer getNum_is_excck() {
		return num_is_excck;
	}

	public void setNum_is_excck(Integer num_is_excck) {
		this.num_is_excck = num_is_excck;
	}

	public Integer getNum_is_excunck() {
		return num_is_excunck;
	}

	public void setNum_is_excunck(Integer num_is_excunck) {
		this.num_is_excunck = num_is_excunck;
	}

	public Integer getNum_is_excnullp() {
		return num_is_excnullp;
	}

	public void setNum_is_excnullp(Integer num_is_excnullp) {
		this.num_is_excnullp = num_is_excnullp;
	}

	public Integer getNum_is_excio() {
		return num_is_excio;
	}

	public void setNum_is_excio(Integer num_is_excio) {
		this.num_is_excio = num_is_excio;
	}

	@Override
	public String toString() {
		// Columns are eh_android, repo, num_is, num_is_exc, num_is_excck, num_is_excunck,
		// num_is_excio, num_is_excjlang, num_is_excnullp and num_exceptions. Description, owner
		// and the shares are left out, and a null count prints as null.
		return eh_android
				+ ";"
				+ repo
				+ ";"
				+ this.num_is
				+ ";"
				+ this.num_is_exc
				+ ";"
				+ this.num_is_excck
				+ ";"
				+ this.num_is_excunck
				+ ";"
				+ this.num_is_excio
				+ ";"
				+ this.num_is_excjlang
				+ ";"
				+ this.num_is_excnullp
				+ ";"
				+ this.num_exceptions;
	}

	

}
