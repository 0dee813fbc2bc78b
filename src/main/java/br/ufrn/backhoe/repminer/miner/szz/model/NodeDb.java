package br.ufrn.backhoe.repminer.miner.szz.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of a file at one revision, the relational counterpart of a line node of the annotation
 * graph. Stored in the nodedb table, and its evolving relationships in the evolution table, by
 * LinkedIssueSvnDAO.insertNodeDb and insertEvolution.
 */
public class NodeDb {

	private String path;

	private int number;

	private long revision;

	private String content;

	private String project;

	private String fileName;

	/**
	 * Ids of the nodes this line evolved into; starts empty so evolving relationships can be added.
	 */
	private List<String> evolutions = new ArrayList<String>();

	public NodeDb(String path, int number, long revision, String content, String project, String fileName) {
		this.path = path;
		this.number = number;
		this.revision = revision;
		this.content = content;
		this.project = project;
		this.fileName = fileName;
	}

	/**
	 * @return fileName#revision#number, e.g. "Foo.java#1200#42"
	 */
	public String getId() {
		return fileName + "#" + revision + "#" + number;
	}

	public String getPath() {
		return path;
	}

	public int getNumber() {
		return number;
	}

	public long getRevision() {
		return revision;
	}

	public String getContent() {
		return content;
	}

	public String getProject() {
		return project;
	}

	public String getFileName() {
		return fileName;
	}

	public List<String> getEvolutions() {
		return evolutions;
	}
}
