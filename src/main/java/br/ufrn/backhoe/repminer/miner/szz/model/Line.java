package br.ufrn.backhoe.repminer.miner.szz.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of a file between two revisions of it: its number and revision on the previous side and
 * on the next side of a diff. A number of -1 means the line is absent on that side (an added line
 * has no previous number, a deleted one no next number).
 */
public class Line {

	/**
	 * The text of the line; a line read from a diff keeps its "+", "-" or " " marker.
	 */
	private String content;

	private int number = -1;

	private int previousNumber = -1;

	private long revision;

	private long previousRevision;

	private LineType type;

	private String previousPath;

	private String nextPath;

	/**
	 * The added lines this deleted line was replaced by.
	 */
	private List<Line> evolutions = new ArrayList<Line>();

	/**
	 * The deleted lines this added line replaced.
	 */
	private List<Line> origins = new ArrayList<Line>();

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getPreviousNumber() {
		return previousNumber;
	}

	public void setPreviousNumber(int previousNumber) {
		this.previousNumber = previousNumber;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public long getPreviousRevision() {
		return previousRevision;
	}

	public void setPreviousRevision(long previousRevision) {
		this.previousRevision = previousRevision;
	}

	public LineType getType() {
		return type;
	}

	public void setType(LineType type) {
		this.type = type;
	}

	public String getPreviousPath() {
		return previousPath;
	}

	public void setPreviousPath(String previousPath) {
		this.previousPath = previousPath;
	}

	public void setNextPath(String nextPath) {
		this.nextPath = nextPath;
	}

	public List<Line> getEvolutions() {
		return evolutions;
	}

	public List<Line> getOrigins() {
		return origins;
	}
}
