package br.ufrn.backhoe.repminer.miner.szz.util;

import br.ufrn.backhoe.repminer.miner.szz.model.Line;

import org.neo4j.graphdb.DynamicRelationshipType;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.RelationshipType;

/**
 * The annotation graph in an embedded Neo4j store. A line of a file at a revision is a node with
 * the line label, identified by its property "id" = path#revision#number and holding path,
 * number, revision, content and project. An "EVOLVES" relationship goes from a line to the line
 * it became in the next revision of the file, an "ORIGINATES" relationship from an added line to
 * a deleted line it replaced. A node with the path-revision label (id = path#revision) marks a
 * file revision whose diff with the next one is stored.
 *
 * Every call must run inside a transaction the caller opened on getGph().
 */
public class GraphDatabaseOperations {

	public static final RelationshipType EVOLVES = DynamicRelationshipType.withName("EVOLVES");

	public static final RelationshipType ORIGINATES = DynamicRelationshipType.withName("ORIGINATES");

	private GraphDatabaseService gph;

	private Label label;

	private Label labelRevisionPath;

	/**
	 * @param dbPath
	 *            the folder of the store gph was opened on
	 */
	public GraphDatabaseOperations(GraphDatabaseService gph, String dbPath, Label label, Label labelRevisionPath) {
		this.gph = gph;
		this.label = label;
		this.labelRevisionPath = labelRevisionPath;
	}

	public GraphDatabaseService getGph() {
		return gph;
	}

	/**
	 * @param line
	 *            the diff line the node stands for; its numbers and revisions are given apart,
	 *            as the side of the diff the node is on decides them
	 * @return the node of the line at that number of the path in that revision, the one already
	 *         stored when there is one, else a new one with this content
	 */
	public Node createLineNode(Line line, String path, int number, long revision, String content, String project) {
		Node node = getLineNode(path, revision, number);
		if (node == null) {
			node = gph.createNode(label);
			node.setProperty("id", path + "#" + revision + "#" + number);
			node.setProperty("path", path);
			node.setProperty("number", number);
			node.setProperty("revision", revision);
			node.setProperty("content", content);
			node.setProperty("project", project);
		}
		return node;
	}

	/**
	 * @return the node of the line at that number of the path in that revision, or null
	 */
	public Node getLineNode(String path, long revision, int number) {
		return gph.findNode(label, "id", path + "#" + revision + "#" + number);
	}

	public void createEvolvingRelationship(Node older, Node newer) {
		older.createRelationshipTo(newer, EVOLVES);
	}

	public void createOriginatesRelationship(Node added, Node origin) {
		added.createRelationshipTo(origin, ORIGINATES);
	}

	/**
	 * @return the marker of the path in that revision, or null when there is none
	 */
	public Node getRevisionPathNode(Long revision, String path) {
		return gph.findNode(labelRevisionPath, "id", path + "#" + revision);
	}

	public void createRevisionPathNode(Long revision, String path) {
		Node node = gph.createNode(labelRevisionPath);
		node.setProperty("id", path + "#" + revision);
		node.setProperty("path", path);
		node.setProperty("revision", revision);
	}
}
