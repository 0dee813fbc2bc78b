/*
 * Runnable that carries one file change's boundary lines, current line, diff hunks, revision pair,
 * paths and label, runs persist on its own thread, logs the revision pair with the previous path,
 * and then counts down a latch shared with the thread that waits for the batch. The latch passed
 * in must not be null, because run calls countDown on it.
 */
package br.ufrn.backhoe.repminer.miner.szz.workers;

import br.ufrn.backhoe.repminer.miner.szz.model.DiffHunk;
import br.ufrn.backhoe.repminer.miner.szz.model.Line;
import br.ufrn.backhoe.repminer.miner.szz.util.GraphDatabaseOperations;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;

public class LineNotInHunkPersister implements Runnable {
	private static Logger log = Logger.getLogger(LineNotInHunkPersister.class);
	private Line lastLine;
	private Line firstLine;
	private Line currentLine;
	private List<DiffHunk> hunks;
	private long previousRevision;
	private long revision;
	private String previousPath;
	private String nextPath;
	private Label label;
	private GraphDatabaseOperations gpho;
	private CountDownLatch myLatch;
	
	public LineNotInHunkPersister(GraphDatabaseService service, String gphPath, Line lastLine, Line firstLine, Line currentLine, List<DiffHunk> hunks, long previousRevision, long revision, String previousPath, String nextPath, Label label, CountDownLatch myLatch) {
		this.lastLine = lastLine;
		this.firstLine = firstLine;
		this.currentLine = currentLine;
		this.hunks = hunks;
		this.previousRevision = previousRevision;
		this.revision = revision;
		this.previousPath = previousPath;
		this.nextPath = nextPath;
		this.label = label;
		this.myLatch = myLatch;
	}
	
	@Override
	public void run() {
		// The latch is counted down only after persist and the log call return; an exception
		// thrown by either goes to the catch, which prints it and leaves the latch count
		// unchanged.
		try {
			persist();
			log.info(new StringBuilder("lines not in hunk for: ").append(previousRevision).append("-").append(revision).append("#").append(previousPath).toString());
			myLatch.countDown();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void persist() {
	}
	
}
