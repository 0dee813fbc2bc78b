package br.ufrn.backhoe.repminer.miner.szz.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A line that the SZZ tracing blames for a bug: the line, as found at the revision that
 * introduced it, for the fix revision it was traced back from. These rows are also the bug codes
 * of the analyses: branchrev, mergerev and changeproperty tell whether the blamed revision was a
 * branch, a merge or a property change, and missed is set by LinkedIssueSvnDAO.updateBugCodeAsMissed
 * when the code is dated after the fix date. All four are false when stored.
 */
@Entity
public class BugIntroducingCode implements Serializable {

	private static final long serialVersionUID = 4616238164735541931L;

	@Id
	@GeneratedValue
	private long id;

	private String project;

	/**
	 * 10485760 is the largest varchar length PostgreSQL takes.
	 */
	@Column(length = 10485760)
	private String path;

	/**
	 * The blamed revision.
	 */
	private long revision;

	private long fixRevision;

	private int linenumber;

	@Column(length = 10485760)
	private String content;

	/**
	 * Date of the blamed revision.
	 */
	private Date szzDate;

	/**
	 * Found one revision further back than the last match.
	 */
	private boolean furtherback;

	private boolean branchrev;

	private boolean mergerev;

	private boolean changeproperty;

	private boolean missed;

	public void setProject(String project) {
		this.project = project;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public void setFixRevision(long fixRevision) {
		this.fixRevision = fixRevision;
	}

	public void setLinenumber(int linenumber) {
		this.linenumber = linenumber;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSzzDate() {
		return szzDate;
	}

	public void setSzzDate(Date szzDate) {
		this.szzDate = szzDate;
	}

	public void setFurtherback(boolean furtherback) {
		this.furtherback = furtherback;
	}
}
