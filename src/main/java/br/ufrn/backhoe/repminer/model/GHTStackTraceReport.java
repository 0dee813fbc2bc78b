/*
 * JPA entity holding per-repository counts, issue-number text and a list of linked
 * ExceptionalIssue records. It declares only fields and relies on the implicit no-argument
 * constructor, so the provider fills it through field access.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class GHTStackTraceReport implements Serializable{
	private static final long serialVersionUID = 1036446525620945385L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(length=300)
	private String repo;
	@Column(length=1000)
	private String issue_numbers;
	@Column(length=30)
	private Integer num_issues;
	@Column(length=1000)
	private Integer lista_issues;
	@Column(length=30)
	private Integer num_ex_issues;
	@Column(length=1000)
	private Integer lista_ex_issues;
	@Column(length=30)
	private Integer num_exst_issues;
	@Column(length=1000)
	private Integer lista_exst_issues;
	@Column(length=30)
	private Integer num_exceptions;
	@Column(length=300)
	private String num_stackTraces;
	@Column(length=3000)
	private String issues_ids;
	/**
	 * Eager with full cascade: loading a report loads every linked issue and, through their eager
	 * mappings, their stack traces and exceptions.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
	private List<ExceptionalIssue> issues;
	private boolean eh_android;
	
}
