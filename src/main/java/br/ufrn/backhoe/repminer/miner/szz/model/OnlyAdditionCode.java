package br.ufrn.backhoe.repminer.miner.szz.model;

import java.util.Date;

/**
 * A line added by a fix of an issue whose fixes only add code. Stored in the onlyadditioncode
 * table by LinkedIssueSvnDAO.insertOnlyAdditionCode.
 */
public class OnlyAdditionCode {

	private String issuecode;

	private String path;

	/**
	 * Revision before the fix, the one the fix was diffed against.
	 */
	private long revision;

	private long fixrevision;

	/**
	 * Content of the added line.
	 */
	private String code;

	private Date date;

	public String getIssuecode() {
		return issuecode;
	}

	public void setIssuecode(String issuecode) {
		this.issuecode = issuecode;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public long getFixrevision() {
		return fixrevision;
	}

	public void setFixrevision(long fixrevision) {
		this.fixrevision = fixrevision;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
