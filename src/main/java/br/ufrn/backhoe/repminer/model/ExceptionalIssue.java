/*
 * JPA entity recording one mined issue from a repository: its title, body, comment text, the
 * stack-trace text found in body and comments, and links to parsed stack traces and exceptions.
 * The full constructor derives the three has_stacktrace flags from the two trace strings and sets
 * both clean-trace strings to empty. The setters store values as given and recompute nothing.
 * Because @Id sits on a field, the provider reads and writes fields directly, so the accessors
 * serve only callers.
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

/**
 * Eager cascades pull in the stack traces and exceptions whenever an issue is read, and push
 * persist to both and remove to the stack traces only.
 */
@Entity
public class ExceptionalIssue implements Serializable{
	private static final long serialVersionUID = -3138112493381776216L;
	
	/**
	 * Filled by the database through an identity column when the insert runs, so a new object has
	 * a null id until then.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * Separate from id: the caller supplies it through the constructor or setter, while id comes
	 * from the database.
	 */
	private Long original_id;
	@Column(length=100)
	private String repo;
	@Column(length=300)
	private String title;
	/**
	 * Stored exactly as received; nothing here parses it or matches it against mined_exceptions.
	 */
	@Column(length=300000)
	private String exceptions_array;
	/**
	 * The constructor sets this to true when either of the two flags below is true; a later setter
	 * call on any of the three can break that link.
	 */
	private boolean has_stacktrace;
	private boolean has_stacktrace_body;
	private boolean has_stacktrace_comment;
	@Column(length=2000000)
	private String body;
	@Column(length=2000000)
	private String allcomments;
	@Column(length=2000000)
	private String traces_body_str;
	@Column(length=2000000)
	private String traces_comments_str;
	@Column(length=2000000)
	private String clean_traces_body_str;
	@Column(length=2000000)
	private String clean_traces_comments_str;
	
	/**
	 * CascadeType.ALL includes remove, so deleting an issue deletes its stack traces; without
	 * mappedBy, JPA maps this one-way relation through a join table by default.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
	private List<MinedStackTrace> stack_traces;
	
	/**
	 * Persist, merge and refresh cascade to the linked exceptions. Remove does not, because this
	 * many-to-many mapping lets several issues share them.
	 */
	@ManyToMany(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH},fetch=FetchType.EAGER)
	private Set<MinedException> mined_exceptions;
	

	public Set<MinedException> getMined_exceptions() {
		return mined_exceptions;
	}

	public void setMined_exceptions(Set<MinedException> mined_exceptions) {
		this.mined_exceptions = mined_exceptions;
	}
	
	/**
	 * Parameter order differs from field order (original_id comes second, after repo), so swapping
	 * the neighbouring String arguments still compiles. Both collections are kept by reference.
	 */
	public ExceptionalIssue(String repo, Long original_id, String title,String body, String allcomments, 
			String traces_body_str,	String traces_comments_str, String exceptions_array, 
			List<MinedStackTrace> stack_traces, Set<MinedException> _mined_exceptions) {
		super();
		this.repo = repo;
		this.title = title;
		this.setOriginal_id(original_id);
		this.body = body;
		this.allcomments = allcomments;
		
		this.traces_body_str = traces_body_str;
		this.traces_comments_str = traces_comments_str;
		
		//Booleans
		this.has_stacktrace_body = (traces_body_str==null || traces_body_str.trim().equals("") ||traces_body_str.trim().equals("[]"))? false:true;
		this.has_stacktrace_comment = (traces_comments_str==null || traces_comments_str.trim().equals("")||traces_comments_str.trim().equals("[]"))? false:true;
		this.has_stacktrace = has_stacktrace_body || has_stacktrace_comment;
		
		//Clean
		this.clean_traces_body_str = "";
		this.clean_traces_comments_str = "";

		//List of exceptions
		this.exceptions_array = exceptions_array;
		
		//List of mined stack traces
		this.stack_traces = stack_traces;
		
		//Set of mined exceptions
		this.mined_exceptions = _mined_exceptions;
	}
	
	/**
	 * Used by the persistence provider; every field stays null or false, including all three
	 * has_stacktrace flags.
	 */
	public ExceptionalIssue() {}

	public List<MinedStackTrace> getStack_traces() {
		return stack_traces;
	}

	public void setStack_traces(List<MinedStackTrace> stack_traces) {
		this.stack_traces = stack_traces;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExceptions_array() {
		return exceptions_array;
	}

	public void setExceptions_array(String exceptions_array) {
		this.exceptions_array = exceptions_array;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAllcomments() {
		return allcomments;
	}

	public void setAllcomments(String allcomments) {
		this.allcomments = allcomments;
	}

	public String getTraces_body_str() {
		return traces_body_str;
	}

	/**
	 * Leaves has_stacktrace_body and has_stacktrace unchanged; set them as well if the new value
	 * changes whether a trace exists. The same holds for setTraces_comments_str.
	 */
	public void setTraces_body_str(String traces_body_str) {
		this.traces_body_str = traces_body_str;
	}

	public String getTraces_comments_str() {
		return traces_comments_str;
	}

	public void setTraces_comments_str(String traces_comments_str) {
		this.traces_comments_str = traces_comments_str;
	}

	public boolean isHas_stacktrace() {
		return has_stacktrace;
	}

	public void setHas_stacktrace(boolean has_stacktrace) {
		this.has_stacktrace = has_stacktrace;
	}

	public boolean isHas_stacktrace_body() {
		return has_stacktrace_body;
	}

	public void setHas_stacktrace_body(boolean has_stacktrace_body) {
		this.has_stacktrace_body = has_stacktrace_body;
	}

	public boolean isHas_stacktrace_comment() {
		return has_stacktrace_comment;
	}

	public void setHas_stacktrace_comment(boolean has_stacktrace_comment) {
		this.has_stacktrace_comment = has_stacktrace_comment;
	}

	public String getClean_traces_body_str() {
		return clean_traces_body_str;
	}

	public void setClean_traces_body_str(String clean_traces_body_str) {
		this.clean_traces_body_str = clean_traces_body_str;
	}

	public String getClean_traces_comments_str() {
		return clean_traces_comments_str;
	}

	public void setClean_traces_comments_str(String clean_traces_comments_str) {
		this.clean_traces_comments_str = clean_traces_comments_str;
	}
	
	/**
	 * Short form: leaves out title, body, comments and both collections, but still prints both
	 * trace strings, which can be very long.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder()
			.append("GHTExceptionalIssue [id=").append(this.id).append(", repo=").append(this.repo)
			.append(", traces_body_str=").append(this.traces_body_str).append(", traces_comments_str=").append(this.traces_comments_str)
			.append("]");
		return  buffer.toString();
	}
	
	/**
	 * Adds title, the three flags, body and comments; it still leaves out exceptions_array, the
	 * clean strings and the collections.
	 */
	public String toStringComplete() {
		StringBuilder buffer = new StringBuilder()
		 .append("GHTExceptionalIssue [id=").append(this.id)
			.append(", repo=").append(this.repo).append(", title=").append(this.title).append(", has_stacktrace=").append(this.has_stacktrace)
			.append(", has_stacktrace_body=").append(this.has_stacktrace_body).append(", has_stacktrace_comment=").append(this.has_stacktrace_comment)
			.append(", body=").append(this.body).append(", allcomments=").append(this.allcomments)
			.append(", traces_body_str=").append(this.traces_body_str).append(", traces_comments_str=").append(this.traces_comments_str)
			.append("]");
		return  buffer.toString();
	}

	public Long getOriginal_id() {
		return original_id;
	}

	public void setOriginal_id(Long original_id) {
		this.original_id = original_id;
	}
}
