package br.ufrn.backhoe.repminer.miner.szz.workers;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.repminer.miner.szz.model.BugIntroducingCode;
import br.ufrn.backhoe.repminer.miner.szz.model.DiffHunk;
import br.ufrn.backhoe.repminer.miner.szz.model.Line;
import br.ufrn.backhoe.repminer.miner.szz.model.LineType;
import br.ufrn.backhoe.repminer.miner.szz.model.Project;
import br.ufrn.backhoe.repminer.miner.szz.util.GraphDatabaseOperations;
import br.ufrn.backhoe.repminer.utils.svnutils.SvnOperationsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.neo4j.graphdb.Direction;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNRevisionProperty;
import org.tmatesoft.svn.core.internal.util.SVNDate;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Finds the bug-introducing code of one project in its annotation graph, the store that
 * ProjectAnnotationGraphBuilder built. For each fix revision linked to the project's bugs, every
 * non-blank line that the fix deleted or changed in a Java file is followed back to the revision
 * that wrote it, and that revision, the line's path, number and content there and the revision's
 * date are stored as BugIntroducingCode, one transaction per fix revision.
 *
 * A line goes back through the EVOLVES relationships that come from a line with the same content.
 * Where the graph has no older line (the builder stores only the lines of diff hunks, so an
 * unchanged stretch of a file has no nodes), the diff of the file revision with the one before it
 * tells whether the line was added there or at which number it was before.
 */
public class FindBugIntroCodeWorker {

	private static final Logger log = Logger.getLogger(FindBugIntroCodeWorker.class);

	private LinkedIssueSvnDAO liDao;

	private SVNRepository repository;

	private GraphDatabaseOperations gpho;

	private Project project;

	private String repoUrl;

	public FindBugIntroCodeWorker(String dbPath, LinkedIssueSvnDAO liDao, SVNRepository repository,
			GraphDatabaseService gph, Label label, Project project, String repoUrl) {
		this.liDao = liDao;
		this.repository = repository;
		// only line nodes are read, never the path-revision markers
		this.gpho = new GraphDatabaseOperations(gph, dbPath, label, null);
		this.project = project;
		this.repoUrl = repoUrl;
	}

	public void persist() throws Exception {
		List<Long> fixRevisions = liDao.getLinkedRevisionWAffectedVersions(project.getProject());
		for (long fixRevision : fixRevisions) {
			List<BugIntroducingCode> codes = new ArrayList<BugIntroducingCode>();
			Collection<SVNLogEntry> entries = repository.log(new String[] { "" }, null, fixRevision, fixRevision,
					true, false);
			for (SVNLogEntryPath changed : entries.iterator().next().getChangedPaths().values()) {
				String fileName = SvnOperationsUtil.getSvnFileName(changed.getPath());
				if (changed.getKind() != SVNNodeKind.FILE || changed.getType() == SVNLogEntryPath.TYPE_DELETED
						|| fileName == null || !fileName.contains(".java")) {
					continue;
				}
				List<SVNFileRevision> history = new ArrayList<SVNFileRevision>();
				repository.getFileRevisions(changed.getPath(), history, 0, fixRevision);
				history.sort(Comparator.comparingLong(SVNFileRevision::getRevision));
				// a file the fix added has no line to follow
				if (history.size() < 2) {
					continue;
				}
				for (DiffHunk hunk : getHunks(history, history.size() - 1)) {
					for (Line line : hunk.getContent()) {
						// the deleted line without its "-"
						String content = line.getType() == LineType.DELETION ? line.getContent().substring(1) : "";
						if (content.trim().length() > 0) {
							codes.add(findIntroduction(history, history.size() - 2, line.getPreviousNumber(), content,
									fixRevision));
						}
					}
				}
			}
			Transaction tx = liDao.beginTransaction();
			for (BugIntroducingCode code : codes) {
				liDao.insertBugIntroducingCode(code);
			}
			tx.commit();
			log.info(codes.size() + " bug-introducing lines for fix revision " + fixRevision + " of "
					+ project.getProject());
		}
	}

	/**
	 * @return the code of the line with this content at the number of history[index], as the
	 *         revision that wrote it had it
	 */
	private BugIntroducingCode findIntroduction(List<SVNFileRevision> history, int index, int number,
			String content, long fixRevision) throws IOException {
		org.neo4j.graphdb.Transaction tx = gpho.getGph().beginTx();
		try {
			while (true) {
				Node node = gpho.getLineNode(history.get(index).getPath(), history.get(index).getRevision(), number);
				boolean written = false;
				while (node != null && content.equals(node.getProperty("content"))) {
					index = indexOf(history, (Long) node.getProperty("revision"));
					number = (Integer) node.getProperty("number");
					Node before = null;
					written = false;
					for (Relationship evolves : node.getRelationships(Direction.INCOMING, GraphDatabaseOperations.EVOLVES)) {
						if (content.equals(evolves.getStartNode().getProperty("content"))
								&& indexOf(history, (Long) evolves.getStartNode().getProperty("revision")) >= 0) {
							before = evolves.getStartNode();
						} else {
							written = true;
						}
					}
					node = before;
				}
				int previousNumber = written || index == 0 ? -1 : getPreviousNumber(getHunks(history, index), number);
				if (previousNumber == -1) {
					tx.success();
					return createCode(history.get(index), number, content, fixRevision);
				}
				index--;
				number = previousNumber;
			}
		} finally {
			tx.close();
		}
	}

	private int indexOf(List<SVNFileRevision> history, long revision) {
		for (int i = 0; i < history.size(); i++) {
			if (history.get(i).getRevision() == revision) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the hunks of the diff of history[index - 1] with history[index]
	 */
	private List<DiffHunk> getHunks(List<SVNFileRevision> history, int index) throws IOException {
		SVNFileRevision previous = history.get(index - 1);
		SVNFileRevision next = history.get(index);
		ByteArrayOutputStream diff = SvnOperationsUtil.diffOperation(repoUrl, previous, next);
		List<String> headers = new ArrayList<String>();
		for (String line : diff.toString().split("\n")) {
			if (SvnOperationsUtil.isHunkHeader(line.trim())) {
				headers.add(line.trim());
			}
		}
		return SvnOperationsUtil.getHunks(diff, headers, previous.getPath(), next.getPath(), previous.getRevision(),
				next.getRevision());
	}

	/**
	 * @return the number before the diff of the line at this number after it, or -1 when the diff
	 *         added the line; a line out of the hunks moves as the last unchanged line above it
	 */
	private int getPreviousNumber(List<DiffHunk> hunks, int number) {
		int shift = 0;
		for (DiffHunk hunk : hunks) {
			for (Line line : hunk.getContent()) {
				if (line.getNumber() == number) {
					return line.getType() == LineType.ADDITION ? -1 : line.getPreviousNumber();
				}
				if (line.getType() == LineType.CONTEXT && line.getNumber() < number) {
					shift = line.getNumber() - line.getPreviousNumber();
				}
			}
		}
		return number - shift;
	}

	private BugIntroducingCode createCode(SVNFileRevision revision, int number, String content, long fixRevision) {
		BugIntroducingCode code = new BugIntroducingCode();
		code.setProject(project.getProject());
		code.setPath(revision.getPath());
		code.setRevision(revision.getRevision());
		code.setFixRevision(fixRevision);
		code.setLinenumber(number);
		code.setContent(content);
		code.setSzzDate(SVNDate.parseDate(revision.getRevisionProperties().getStringValue(SVNRevisionProperty.DATE)));
		return code;
	}
}
