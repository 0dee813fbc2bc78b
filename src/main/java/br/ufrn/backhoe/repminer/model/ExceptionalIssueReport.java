/*
 * JPA entity summarising one repository: issue counts, the ids of the issues involved as text,
 * combined stack-trace and exception text, and links to ExceptionalIssue records and shared
 * MinedException rows. The constructor only stores its arguments. Nothing here computes the counts
 * or checks them against the linked collections, so callers must keep them consistent. Persisting
 * a report cascades to its issues and, through their own mappings, to their stack traces and
 * exceptions.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

@Entity
public class ExceptionalIssueReport implements Serializable{
	private static final long serialVersionUID = 2467467616321705951L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	@Column(length=400)
	private String repo;
	@Column(length=400000)
	private String exceptions_list;
	@Column(length=5000000)
	private String stack_traces_str;
	/**
	 * Boxed counts can be null, as they are after the no-argument constructor.
	 */
	private Integer num_exc_issues;
	private Integer num_stack_issues;
	private Integer num_all_issues;
	/**
	 * Plain text limited to 3000 characters in the generated schema; the caller decides how ids
	 * are separated.
	 */
	@Column(length=3000)
	private String exc_issues_ids;
	@Column(length=3000)
	private String stacks_issues_ids;
	
	/**
	 * Lazy, unlike mined_exceptions: the issues are fetched only when the collection is first
	 * used. CascadeType.ALL means removing a report also removes its issues.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	private List<ExceptionalIssue> exc_issues;
	
	/**
	 * Persist, merge, refresh and detach cascade to exceptions that other reports or issues may
	 * also reference; remove does not.
	 */
	@ManyToMany(cascade={CascadeType.PERSIST,CascadeType.MERGE,CascadeType.REFRESH,CascadeType.DETACH},fetch=FetchType.EAGER)
	private Set<MinedException> mined_exceptions;
	
	/**
	 * Used by the persistence provider; leaves every field null.
	 */
	public ExceptionalIssueReport() {
	}

	/**
	 * Parameter order differs from field order: num_all_issues comes before num_exc_issues, and
	 * stack_traces_str comes before exceptions_list. Swapping neighbours of the same type compiles
	 * without warning.
	 */
	public ExceptionalIssueReport(String repo, Integer num_all_issues,Integer num_exc_issues, Integer num_stack_issues, 
			String stack_traces_str,String exceptions_list,String exc_issues_ids, String stacks_issues_ids,
			List<ExceptionalIssue> exc_issues, Set<MinedException> mined_exceptions) {
		super();
		this.repo = repo;
		this.num_exc_issues = num_exc_issues;
		this.num_stack_issues = num_stack_issues;
		this.num_all_issues = num_all_issues;
		this.exc_issues = exc_issues;
		this.exceptions_list = exceptions_list;
		this.stack_traces_str = stack_traces_str;
		this.stacks_issues_ids = stacks_issues_ids;
		this.exc_issues_ids = exc_issues_ids;
		this.mined_exceptions = mined_exceptions;
	}
	
	public Integer getNum_all_issues() {
		return num_all_issues;
	}

	public void setNum_all_issues(Integer num_all_issues) {
		this.num_all_issues = num_all_issues;
	}

	public String getExc_issues_ids() {
		return exc_issues_ids;
	}

	public void setExc_issues_ids(String exc_issues_ids) {
		this.exc_issues_ids = exc_issues_ids;
	}

	public String getStacks_issues_ids() {
		return stacks_issues_ids;
	}

	public void setStacks_issues_ids(String stacks_issues_ids) {
		this.stacks_issues_ids = stacks_issues_ids;
	}

	public String getRepo() {
		return repo;
	}

	public void setRepo(String repo) {
		this.repo = repo;
	}

	public String getExceptions_list() {
		return exceptions_list;
	}

	public void setExceptions_list(String exceptions_list) {
		this.exceptions_list = exceptions_list;
	}

	public Integer getNum_exc_issues() {
		return num_exc_issues;
	}

	public void setNum_exc_issues(Integer num_exc_issues) {
		this.num_exc_issues = num_exc_issues;
	}

	public Integer getNum_stack_issues() {
		return num_stack_issues;
	}

	public void setNum_stack_issues(Integer num_stack_issues) {
		this.num_stack_issues = num_stack_issues;
	}

	/**
	 * A second accessor pair for num_all_issues, identical in effect to getNum_all_issues and
	 * setNum_all_issues.
	 */
	public Integer getAll_issues() {
		return num_all_issues;
	}

	public void setAll_issues(Integer all_issues) {
		this.num_all_issues = all_issues;
	}



	/**
	 * Prints stack_traces_str and exceptions_list in full, which can reach millions of characters.
	 * It never touches exc_issues, so it does not trigger the lazy load.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder()
			.append("GHTExceptionalIssueReport [id=").append(this.id).append(", repo=").append(this.repo)
			.append(", num_exc_issues=").append(this.num_exc_issues).append(", num_stack_issues=").append(this.num_stack_issues)
			.append(", all_issues=").append(this.num_all_issues).append(", stack_traces_str=").append(this.stack_traces_str)
			.append(", exceptions_list=").append(this.exceptions_list)
			.append("]");
		return  buffer.toString();
	}
	
	public String getStack_traces_str() {
		return stack_traces_str;
	}

	public void setStack_traces_str(String stack_traces_str) {
		this.stack_traces_str = stack_traces_str;
	}

	public List<ExceptionalIssue> getExc_issues() {
		return exc_issues;
	}

	public void setExc_issues(List<ExceptionalIssue> exc_issues) {
		this.exc_issues = exc_issues;
	}

	public Set<MinedException> getMined_exceptions() {
		return mined_exceptions;
	}

	public void setMined_exceptions(Set<MinedException> mined_exceptions) {
		this.mined_exceptions = mined_exceptions;
	}

}
