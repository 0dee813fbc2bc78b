package br.ufrn.backhoe.repminer.miner.szz.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A bug-introducing revision with the issues (future bugs) traced back to it, and the share of
 * all issues that it stands for. Not stored.
 */
public class RevisionFutureBugs {

	private Long revision;

	/**
	 * Issue codes; starts empty so callers can add to it.
	 */
	private List<String> issues = new ArrayList<String>();

	private BigDecimal percent;

	public Long getRevision() {
		return revision;
	}

	public void setRevision(Long revision) {
		this.revision = revision;
	}

	public List<String> getIssues() {
		return issues;
	}

	/**
	 * @return the size of getIssues()
	 */
	public int getNumberOfIssues() {
		return issues.size();
	}

	public BigDecimal getPercent() {
		return percent;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}
}
