/*
 * Runnable meant to persist line additions from diff hunks for one revision and path. Its
 * constructor throws an Error unconditionally, so no instance can be created, and persist throws
 * an Error as well.
 */
package br.ufrn.backhoe.repminer.miner.szz.workers;

import br.ufrn.backhoe.repminer.miner.szz.model.DiffHunk;
import br.ufrn.backhoe.repminer.miner.szz.util.GraphDatabaseOperations;

import java.util.List;

import org.apache.log4j.Logger;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;

public class LineAdditionPersister implements Runnable {

	private static final Logger log = Logger.getLogger(LineAdditionPersister.class);
	
	private List<DiffHunk> hunks;
	private int lineNumber;
	private String lineContent;
	private String nextPath;
	private long revision;
	private Label label;
	private GraphDatabaseOperations gpho;
	
	public LineAdditionPersister(GraphDatabaseService gphService,String project, List<DiffHunk> hunks, int lineNumber,String lineContent,
			String nextPath, long revision, Label label){
		throw new Error("Unresolved compilation problems: \n\tThe constructor GraphDatabaseOperations(GraphDatabaseService, String, Label) is undefined\n\tThe method createLineNode(Line, String, int, long, String, String) in the type GraphDatabaseOperations is not applicable for the arguments (Line, String, int, long, String)\n");
	}

	@Override
	public void run() {
		try {
			this.persist();
			log.info("lines additions for: "+this.revision+"#"+this.nextPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void persist() {
		throw new Error("Unresolved compilation problem: \n\tThe method createLineNode(Line, String, int, long, String, String) in the type GraphDatabaseOperations is not applicable for the arguments (Line, String, int, long, String)\n");
	}

}
