package br.ufrn.backhoe.repminer.miner.szz.util;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.repminer.miner.szz.model.NodeDb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation graph operations of GraphDatabaseOperations for the relational store: line nodes
 * are NodeDb objects (id fileName#revision#number) and an evolving relationship is the id of the
 * newer node in the older node's evolutions. Nothing is written here: the nodes made since this
 * object was created are handed out by getNodesToPersist, and the caller stores them, with their
 * evolutions, through LinkedIssueSvnDAO in the transaction of its choice.
 */
public class GraphDatabaseOperationsRdb {

	/**
	 * The DAO the nodes of every tracer are stored through.
	 */
	private static LinkedIssueSvnDAO dao;

	private Map<String, NodeDb> nodes = new LinkedHashMap<String, NodeDb>();

	public static void setDao(LinkedIssueSvnDAO dao) {
		GraphDatabaseOperationsRdb.dao = dao;
	}

	/**
	 * @return the node of the line at that number of the file in that revision, the one made
	 *         before when there is one, else a new one with this content
	 */
	public NodeDb createLineNode(String path, int number, long revision, String content, String project, String fileName) {
		NodeDb node = new NodeDb(path, number, revision, content, project, fileName);
		if (nodes.containsKey(node.getId())) {
			return nodes.get(node.getId());
		}
		nodes.put(node.getId(), node);
		return node;
	}

	public void createEvolvingRelationship(NodeDb older, NodeDb newer) {
		older.getEvolutions().add(newer.getId());
	}

	/**
	 * @return the nodes made, in the order they were first made
	 */
	public List<NodeDb> getNodesToPersist() {
		return new ArrayList<NodeDb>(nodes.values());
	}
}
