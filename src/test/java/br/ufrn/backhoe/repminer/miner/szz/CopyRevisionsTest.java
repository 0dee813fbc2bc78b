/*
 * Commits the copy history once for the class and links its revision 7 as the fix. One test runs
 * the separate identification test class through JUnit's runner on that same data. The other
 * fetches every revision of the trunk file from 0 to 7, wraps each one and lets the no-branch
 * graph builder fill a line model keyed by revision. It then checks the branch, merge and property
 * flags the builder set on each revision.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.ufrn.backhoe.Subversion;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.szz.model.SzzFileRevision;
import br.ufrn.backhoe.repminer.miner.szz.workers.ProjectAnnotationGraphBuilderRdbNoBranch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * J53: the branch, merge and property-change revisions in the history of a linked fix of ActiveMQ,
 * and CopyRevisionsIdentificationTest run with JUnit's runner on it.
 */
public class CopyRevisionsTest {

	private static final String URL = "svn://svn-mirror.example/scratch2/Apache/apache-svn-mirror";

	@BeforeClass
	public static void commitHistory() throws Exception {
		SzzInput.commitCopyHistory(new Subversion("scratch2/Apache/apache-svn-mirror"));
		SzzInput.clear("ActiveMQ", "AMQ-");
		SzzInput.link("ActiveMQ", "AMQ-9002", 7);
	}

	@Test
	public void copyRevisionsIdentificationTestPasses() {
		// runClasses runs the other class in the same process, so it sees the history and links
		// committed in this class's setup. Exactly one test must run and none may fail; the
		// failures serve as the message.
		Result result = JUnitCore.runClasses(CopyRevisionsIdentificationTest.class);
		assertEquals(1, result.getRunCount());
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
	}

	@Test
	public void flagsTheBranchTheMergeAndThePropertyChange() throws Exception {
		SVNRepository svn = new SubversionConnectorFactory().createConnector("", "", URL).getEncapsulation();
		List<SVNFileRevision> history = new ArrayList<SVNFileRevision>();
		// Asking for revisions 0 to 7 of the trunk path also returns the file's revisions on the
		// branch path it was copied through.
		svn.getFileRevisions("/trunk/" + SzzInput.QUEUE, history, 0, 7);
		List<SzzFileRevision> revisions = new ArrayList<SzzFileRevision>();
		for (SVNFileRevision revision : history) {
			revisions.add(new SzzFileRevision(revision));
		}
		Map<SzzFileRevision, List<?>> lines = new HashMap<SzzFileRevision, List<?>>();

		new ProjectAnnotationGraphBuilderRdbNoBranch(URL, svn).buildLinesModel(lines, revisions);

		StringBuilder flags = new StringBuilder();
		for (SzzFileRevision revision : revisions) {
			flags.append(revision.getRevision()).append(revision.getPath().startsWith("/trunk") ? " trunk" : " branch")
					.append(revision.getBranchrev() ? " branch" : "").append(revision.getMergerev() ? " merge" : "")
					.append(revision.getChangeproperty() ? " property" : "").append("\n");
		}
		// Revision 3 lies on the branch path and is flagged as the branch copy, and 4 is a plain
		// edit there. Revision 5 is flagged as a merge and 6 as a property change; 1, 2 and 7
		// carry no flag.
		assertEquals("1 trunk\n2 trunk\n3 branch branch\n4 branch\n5 trunk merge\n6 trunk property\n7 trunk\n",
				flags.toString());
		// The builder stores a line entry for every revision but one.
		assertEquals(revisions.size() - 1, lines.size());
	}
}
