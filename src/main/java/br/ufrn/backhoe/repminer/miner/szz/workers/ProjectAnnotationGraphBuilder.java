/*
 * Builds a line-evolution graph in Neo4j for one project from its SVN history. It asks a shared
 * DAO for the project's revisions linked to issues and checks the project's eligibility. For every
 * changed .java file in those revisions it loads the file's whole history and sorts it by revision
 * number. Each consecutive pair of file revisions is diffed and both contents are fetched with
 * SVNKit. The unified diff is split into hunks whose lines carry old and new numbers and
 * origin/evolution links, and GraphDatabaseOperations turns these into line nodes and
 * relationships. A revision-path node records each processed older revision and path, so that pair
 * is skipped later, and an empty marker file is written when the project is finished.
 */
package br.ufrn.backhoe.repminer.miner.szz.workers;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.repminer.miner.szz.model.DiffHunk;
import br.ufrn.backhoe.repminer.miner.szz.model.Line;
import br.ufrn.backhoe.repminer.miner.szz.model.LineType;
import br.ufrn.backhoe.repminer.miner.szz.model.Project;
import br.ufrn.backhoe.repminer.miner.szz.util.GraphDatabaseOperations;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Transaction;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnCat;
import org.tmatesoft.svn.core.wc2.SvnDiff;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class ProjectAnnotationGraphBuilder implements Runnable {

	private static final Logger log = Logger
			.getLogger(ProjectAnnotationGraphBuilder.class);
	/**
	 * Static and shared by every builder, so setDao must be called before any run; persist also
	 * locks on this object.
	 */
	private static LinkedIssueSvnDAO liDao;
	private SVNRepository repository;
	private Label label;
	private Label labelRevisionPath;
	private GraphDatabaseOperations gpho;
	private Project project;
	private String repoUrl;
	private String gphpath;

	/**
	 * Sorts by revision number in ascending order, so after sorting, the element at index i + 1 is
	 * the next newer revision of the file.
	 */
	private Comparator<SVNFileRevision> revisionComp = new Comparator<SVNFileRevision>() {
		@Override
		public int compare(SVNFileRevision arg0, SVNFileRevision arg1) {
			if (arg0.getRevision() > arg1.getRevision()) {
				return 1;
			} else if (arg0.getRevision() < arg1.getRevision()) {
				return -1;
			}
			return 0;
		}
	};

	/**
	 * The path is handed to GraphDatabaseOperations together with both labels, and it is also kept
	 * in gphpath.
	 */
	public ProjectAnnotationGraphBuilder(String path,
			SVNRepository repository, GraphDatabaseService gph, Label label,
			Project project, String repoUrl, Label labelRevisionPath) {
		this.repository = repository;

		this.gpho = new GraphDatabaseOperations(gph, path, label,
				labelRevisionPath);

		this.label = label;

		this.labelRevisionPath = labelRevisionPath;

		this.project = project;

		this.repoUrl = repoUrl;

		this.gphpath = path;

	}

	public static void setDao(LinkedIssueSvnDAO dao) {
		liDao = dao;
	}

	@Override
	public void run() {
		try {
			log.info(Thread.currentThread().getName() + "-"
					+ project.getProject() + " is running.");
			persist();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean persist() throws Exception {
		LinkedList<SVNFileRevision> fileRevisions = new LinkedList<SVNFileRevision>();
		List<Long> revisions = null;
		// Calls to the shared DAO are serialized because several builder threads may use it at
		// once.
		synchronized (liDao) {
			revisions = liDao.getLinkedRevisionWAffectedVersions(project
					.getProject());
		}
		// A project passes if its name matches an entry in the fixed list or if it has at least
		// 500 linked revisions; otherwise nothing is mined.
		if (!isEligibleProject(project.getProject(), revisions.size())) {
			return false;
		}
		log.info("Project " + project.getProject() + " starting...");
		int processedRevisions = 1;
		for (long revisionNumber : revisions) {
			List<SVNLogEntry> revisionsPerFile = new ArrayList<SVNLogEntry>();
			try {
				// Asks for the log of exactly one revision, with changed paths filled in. If SVN
				// fails, only this revision is skipped.
				repository.log(new String[] { "" }, revisionsPerFile,
						revisionNumber, revisionNumber, true, false);
			} catch (SVNException e) {
				e.printStackTrace();
				continue;
			}
			// The entry's changed-path map supplies every path touched in this revision.
			SVNLogEntry entry = revisionsPerFile.get(0);
			revisionsPerFile.clear();
			for (SVNLogEntryPath path : entry.getChangedPaths().values()) {
				String filePath = path.getPath();
				// Only changed paths of kind "file" are mined; directories are skipped.
				if (!path.getKind().toString().equals("file"))
					continue;
				String[] tokens = filePath.split("/");
				String fileName = tokens[tokens.length - 1];
				// A path is kept only if its last segment contains ".java" and contains none of
				// the listed names or ".xml". For example "Foo.java" is kept, while "pom.xml" and
				// "Foo.java.xml" are skipped.
				if (tokens.length > 0
						&& (!fileName.contains(".java")
								|| fileName.contains("CHANGELOG")
								|| fileName.contains("pom.xml")
								|| fileName.contains("project.xml") || fileName
									.contains(".xml")))
					continue;
				try {
					// Appends every revision of the file from 0 up to this log entry's revision
					// into fileRevisions. A path that is not a file at that revision is skipped;
					// any other SVN error ends persist.
					repository.getFileRevisions(filePath, fileRevisions, 0,
							entry.getRevision());
				} catch (SVNException e) {
					if (e.getMessage().contains("is not a file in revision")) {
						continue;
					} else {
						throw e;
					}
				}
				log.info("number of revision-files: " + fileRevisions.size());
				Collections.sort(fileRevisions, revisionComp);
				for (SVNFileRevision revision : fileRevisions) {
					// Skips a pair whose older revision and path already have a revision-path node
					// from an earlier pass.
					if (isInBufferAlready(revision.getPath(),
							revision.getRevision())) {
						continue;
					}
					// The newest revision has no successor to diff against, so the walk over this
					// file ends there.
					if (fileRevisions.indexOf(revision) == fileRevisions.size() - 1) {
						break;
					}
					SVNFileRevision nextRevision = fileRevisions
							.get(fileRevisions.indexOf(revision) + 1);
					ByteArrayOutputStream diffs = diffOperation(repoUrl,
							revision, nextRevision);
					// catOperation rethrows its failures, so a failed fetch ends persist instead
					// of producing an empty file.
					ByteArrayOutputStream previousContent = catOperation(
							repoUrl, revision);
					ByteArrayOutputStream nextContent = catOperation(repoUrl,
							nextRevision);
					try {
						if (nextContent != null) {
							persistNodes(diffs, previousContent, nextContent,
									revision.getRevision(),
									nextRevision.getRevision(),
									revision.getPath(), nextRevision.getPath(),
									project.getProject());
						}
					} finally {
						// Closing ByteArrayOutputStreams releases nothing; this only ends their
						// use for this pair.
						diffs.close();
						previousContent.close();
						nextContent.close();
					}
				}
				// The same list is filled again by the next path, so it is emptied here.
				fileRevisions.clear();
			}
			log.info(processedRevisions + " processed revisions of "
					+ revisions.size() + " for project "
					+ project.getProject());
			processedRevisions++;
		}
        (new File("./finished_projects/" + project.getProject() + ".log")).createNewFile();
		return true;
	}

	/**
	 * The name is matched by substring, so for example "Apache Nutch" with 10 revisions passes,
	 * while "Foo" passes only when l is 500 or more.
	 */
	private boolean isEligibleProject(String project, long l) {
		boolean result = false;
		List<String> eligible = new ArrayList<String>();
		eligible.add("C++");
		eligible.add("Cayenne");
		eligible.add("ActiveMQ");
		eligible.add("Geronimo");
		eligible.add("Hive");
		eligible.add("Ivy");
		eligible.add("Karaf");
		eligible.add("Lucene");
		eligible.add("MyFaces");
		eligible.add("Nutch");
		eligible.add("OpenEJB");
		eligible.add("OpenWebBeans");
		eligible.add("PDFBox");
		eligible.add("ServiceMix");
		for (String p : eligible) {
			if (project.contains(p)) {
				result = true;
			}
		}
		if (l >= 500) {
			result = true;
		}
		eligible.clear();
		return result;
	}

	@SuppressWarnings("unused")
	private boolean projectAlreadyDone(String projectName) {
		List<String> projects = new ArrayList<String>();
		projects.add("ActiveMQ C++ Client");
		projects.add("ActiveMQ .Net");
		projects.add("Cayenne");
		projects.add("C++ Standard Library");
		projects.add("Geronimo-Devtools");
		projects.add("HiveMind");
		projects.add("IvyDE");
		projects.add("Ivy");
		projects.add("Karaf");
		projects.add("Lucene.Net");
		projects.add("MyFaces Test");
		projects.add("Nutch");
		projects.add("OpenEJB");
		projects.add("OpenWebBeans");
		projects.add("PDFBox");
		projects.add("ServiceMix Components");
		projects.add("ServiceMix");
		if (projects.contains(projectName)) {
			projects.clear();
			return true;
		}
		projects.clear();
		return false;
	}

	/**
	 * When the diff has no hunk headers, including when the diff is empty, every line is mapped
	 * one to one. Otherwise the hunk-aware mapping is used.
	 */
	private void persistNodes(ByteArrayOutputStream diffBytes,
			ByteArrayOutputStream content,
			ByteArrayOutputStream contentNextRevision, long previousRevision,
			long revision, String previousPath, String path, String projectName)
			throws IOException {
		// Both steps read the diff again from its bytes: toByteArray gives a new array each time,
		// so every pass starts from the first line.
		List<String> headers = getHeaders(diffBytes);
		List<DiffHunk> hunks = getHunks(diffBytes, headers, previousRevision,
				revision);
		if (!hunks.isEmpty()) {
			persistNodes(hunks, content, contentNextRevision, previousRevision,
					revision, previousPath, path, projectName);
		} else {
			persistNodesWithoutDiff(content, contentNextRevision,
					previousRevision, revision, previousPath, path, projectName);
		}
		headers.clear();
		hunks.clear();
	}

	/**
	 * Reads only the older content. Each line gets the same number in both revisions and becomes
	 * two nodes, one per revision and path, joined by an evolving relationship. All of this, plus
	 * the revision-path marker, commits in one transaction.
	 */
	private void persistNodesWithoutDiff(ByteArrayOutputStream content,
			ByteArrayOutputStream contentNextRevision, long previousRevision,
			long revision, String previousPath, String path, String projectName)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(content.toByteArray())));
		String fileLine;
		int line = 1;
		List<Line> fileLines = new ArrayList<Line>();
		try {
			// For an in-memory stream, ready stays true while unread bytes remain, so the loop
			// reads every line.
			while (reader.ready()) {
				fileLine = reader.readLine();
				Line dl = new Line();
				dl.setContent(fileLine);
				dl.setPreviousNumber(line);
				dl.setPreviousRevision(previousRevision);
				dl.setRevision(revision);
				dl.setNumber(line);
				fileLines.add(dl);
				line++;
			}
		} finally {
			reader.close();
		}
		Transaction tx = gpho.getGph().beginTx();
		try {
			for (Line l : fileLines) {
				Node previousLineNode = gpho.createLineNode(l, previousPath,
						l.getPreviousNumber(), previousRevision,
						l.getContent(), projectName);
				Node nextLineNode = gpho.createLineNode(l, path, l.getNumber(),
						revision, l.getContent(), projectName);
				gpho.createEvolvingRelationship(previousLineNode, nextLineNode);
			}
			updatePathRevisionsBuffer(previousPath, previousRevision);
			tx.success();
			log.info(fileLines.size() + " no-hunk lines persisted!");
		} finally {
			tx.close();
			fileLines.clear();
		}

	}

	/**
	 * Walks the older content line by line and, for each line number, asks the hunks for a
	 * matching diff line. buffer1 caches older-revision nodes by old line number and buffer2
	 * caches newer-revision nodes by new line number. This lets a deleted line with several
	 * additions, or an addition with several origins, reuse one node.
	 */
	private void persistNodes(List<DiffHunk> hunks,
			ByteArrayOutputStream content,
			ByteArrayOutputStream contentNextRevision, long previousRevision,
			long revision, String previousPath, String path, String projectName)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(content.toByteArray())));
		String fileLine;
		int line = 1;
		Map<Integer, Node> buffer1 = new HashMap<Integer, Node>();
		Map<Integer, Node> buffer2 = new HashMap<Integer, Node>();
		Transaction tx = gpho.getGph().beginTx();
		try {
			while (reader.ready()) {
				fileLine = reader.readLine();
				Line dl = null;
				for (DiffHunk hunk : hunks) {
					// The first hunk that returns a line for this number wins, and the later hunks
					// are not asked.
					dl = hunk.isLinePreviousRevisionInvolved(line);
					if (dl != null) {
						break;
					}
				}
				if (dl != null) {
					Node previousLineNode = buffer1.get(line);
					// A node already created as the origin of an earlier addition is reused
					// instead of being duplicated.
					if (previousLineNode == null) {
						previousLineNode = gpho.createLineNode(dl, previousPath,
								line, previousRevision, fileLine, projectName);
					}
					// Only deletions that are directly followed by additions have evolutions, as
					// built in getHunks.
					if (!dl.getEvolutions().isEmpty()) {
						if (!buffer1.containsKey(line))
							buffer1.put(dl.getPreviousNumber(),
									previousLineNode);
						for (Line evolution : dl.getEvolutions()) {
							Line evolvedLine = evolution;
							Node evolvedLineNode = buffer2.get(evolvedLine
									.getNumber());
							if (evolvedLineNode == null) {
								// On first sight the evolved line's node is created with its first
								// "+" stripped and linked from this deleted line. It is then
								// linked to every origin, and an origin node not yet in buffer1 is
								// created with its first "-" stripped.
								evolvedLineNode = gpho.createLineNode(
										evolvedLine,
										path,
										evolvedLine.getNumber(),
										revision,
										evolvedLine.getContent().replaceFirst(
												"\\+", ""), projectName);
								
								buffer2.put(evolvedLine.getNumber(),
										evolvedLineNode);
								gpho.createEvolvingRelationship(
										previousLineNode, evolvedLineNode);
								if (!evolvedLine.getOrigins().isEmpty()) {
									for (Line prevLine : evolvedLine
											.getOrigins()) {
										Node prevLineNode = buffer1.get(prevLine
												.getPreviousNumber());
										if (prevLineNode != null) {
											gpho.createOriginatesRelationship(
													evolvedLineNode,
													prevLineNode);
										} else {
											prevLineNode = gpho
													.createLineNode(prevLine,
															previousPath,
															prevLine.getPreviousNumber(),
															previousRevision,
															prevLine.getContent()
																	.replaceFirst(
																			"-",
																			""),
															projectName);
											gpho.createOriginatesRelationship(
													evolvedLineNode,
													prevLineNode);
											buffer1.put(
													prevLine.getPreviousNumber(),
													prevLineNode);
										}
									}
								}
							} else {
								// The addition was already created from an earlier deleted line,
								// so only the extra evolving link from this line is added.
								gpho.createEvolvingRelationship(
										previousLineNode, evolvedLineNode);
							}
						}
					} else if (dl.getNumber() != -1 && dl.getPreviousNumber() != -1) {
						// A context line with both numbers set is linked to its copy in the newer
						// revision, and its text comes from the older file. Both caches are then
						// emptied, so groups after this line create fresh nodes.
						Node nextLineNode = gpho.createLineNode(dl, path,
								dl.getNumber(), revision, fileLine,
								projectName);
						gpho.createEvolvingRelationship(previousLineNode,
								nextLineNode);
						buffer1.clear();
						buffer2.clear();
					}
				}
				line++;
			}
			// The marker is written inside the open transaction, so it commits together with the
			// line nodes.
			updatePathRevisionsBuffer(previousPath, previousRevision);
			log.info("lines hunk-involved: " + previousRevision + "-"
					+ revision + "#" + previousPath);
			tx.success();
		} finally {
			reader.close();
			tx.close();
			buffer1.clear();
			buffer2.clear();
		}
	}

	/**
	 * Returns the trimmed hunk header lines in the order they appear in the diff.
	 */
	private List<String> getHeaders(ByteArrayOutputStream diffs)
			throws IOException {
		List<String> headers = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(diffs.toByteArray())));

		try {
			while (reader.ready()) {
				String diffLine = reader.readLine().trim();
				if (isHunkHeader(diffLine)) {
					headers.add(diffLine);
				}
			}
		} finally {
			reader.close();
		}
		return headers;
	}

	/**
	 * Builds one hunk per header by reading the whole diff again, skipping to the first line equal
	 * to that header and collecting lines until the next header. If two headers have the same
	 * text, both hunks are built from the first occurrence. Every collected line is added to the
	 * hunk, whatever its type.
	 */
	private List<DiffHunk> getHunks(ByteArrayOutputStream diffs,
			List<String> headers, long previousRevision, long revision)
			throws IOException {
		List<DiffHunk> result = new ArrayList<DiffHunk>();
		for (String header : headers) {
			List<Line> diffLines = new ArrayList<Line>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(diffs.toByteArray())));
			boolean hunkBeforeSeenDeletion = false;
			LineType lastTypeSeen = LineType.CONTEXT;
			boolean canStartHunk = false;
			boolean hasDeletions = false;
			boolean hasAdditions = false;
			boolean onlyContexts = true;
			int contextLineCount = 0;
			int deletionCount = 0;
			int additionCount = 0;
			// The counters start at -1 so that the first increment gives offset 0, and the first
			// deleted or added line gets exactly the starting number.
			int deletionLineCount = -1;
			int additionLineCount = -1;
			// For "@@ -10,7 +12,8 @@" the deletion start is 13 and the addition start is 15.
			int deletionStartingLineNumber = getDeletionStartingLineNumber(header);
			int additionStartingLineNumber = getAdditionStartingLineNumber(header);
			DiffHunk hunk = new DiffHunk();
			hunk.setHeader(header);
			try {
				while (reader.ready()) {
					String diffLine = reader.readLine();
					if ((canStartHunk == false)
							&& diffLine.trim().equals(header)) {
						canStartHunk = true;
					} else if (canStartHunk == true) {
						Line dl = new Line();
						dl.setContent(diffLine);
						if (isHunkHeader(diffLine)) {
							break;
						}
						if (isDeletion(diffLine)) {
							onlyContexts = false;
							// A deletion after a deletion-then-addition run starts a new group, so
							// the earlier deleted lines stop being origins.
							if (hunkBeforeSeenDeletion)
								diffLines.clear();
							hasDeletions = true;
							dl.setType(LineType.DELETION);
							deletionLineCount++;
							deletionCount++;
							dl.setPreviousNumber(deletionStartingLineNumber
									+ deletionLineCount);
							dl.setPreviousRevision(previousRevision);
							lastTypeSeen = LineType.DELETION;
							diffLines.add(dl);
							hunkBeforeSeenDeletion = false;
						} else if (isAddition(diffLine)) {
							onlyContexts = false;
							if (lastTypeSeen == LineType.DELETION)
								hunkBeforeSeenDeletion = true;
							hasAdditions = true;
							dl.setType(LineType.ADDITION);
							additionLineCount++;
							additionCount++;
							dl.setNumber(additionStartingLineNumber
									+ additionLineCount);
							dl.setRevision(revision);
							lastTypeSeen = LineType.ADDITION;
							// Additions right after deletions are linked to the deleted lines
							if (hunkBeforeSeenDeletion) {
								// Each addition in a run that follows deletions gets all of those
								// deletions as origins, and each deletion gets the addition as an
								// evolution. For example, "-a", "-b", "+c", "+d" gives c and d the
								// origins a and b.
								dl.getOrigins().addAll(diffLines);
								for (Line line : diffLines) {
									line.getEvolutions().add(dl);
								}
							}
						} else {
							// For the starts 13 and 15, the adjustment is 2.
							int contextAdjustment = getContextPositionAdjustment(
									additionStartingLineNumber,
									deletionStartingLineNumber);
							dl.setType(LineType.CONTEXT);
							dl.setPreviousRevision(previousRevision);
							dl.setRevision(revision);
							// With only deletions seen, the old number continues the deletion
							// count, and the new number is derived from it. After one deletion
							// starting at 13 with an adjustment of 2, the next context line gets
							// old 14 and new 14 - 1 - 2 = 11.
							if (hasDeletions && !hasAdditions) {
								deletionLineCount++;
								dl.setPreviousNumber(deletionStartingLineNumber
										+ deletionLineCount);
								dl.setNumber(dl.getPreviousNumber()
										- deletionCount - contextAdjustment);
							}
							// This mirrors the deletion-only case: with only additions seen, the
							// new number continues the addition count and the old number is
							// derived from it.
							if (hasAdditions && !hasDeletions) {
								additionLineCount++;
								dl.setNumber(additionStartingLineNumber
										+ additionLineCount);
								dl.setPreviousNumber(dl.getNumber()
										- additionCount - contextAdjustment);
							}
							if (hasDeletions && hasAdditions) {
								additionLineCount++;
								deletionLineCount++;
								dl.setPreviousNumber(deletionStartingLineNumber
										+ deletionLineCount);
								dl.setNumber(additionStartingLineNumber
										+ additionLineCount);
							}
							// The flags are still false when no change has been seen, so only this
							// branch numbers the line. With a deletion start of 13 and an
							// adjustment of 2, the first context line gets 13 + 0 + 2 - 3 = 12 on
							// both sides.
							if(onlyContexts) {
								dl.setPreviousNumber(deletionStartingLineNumber + contextLineCount + contextAdjustment - 3);
								dl.setNumber(deletionStartingLineNumber + contextLineCount + contextAdjustment - 3);
								contextLineCount++;
							}
							lastTypeSeen = LineType.CONTEXT;
							hunkBeforeSeenDeletion = false;
							// Clearing here keeps additions after a context line from linking to
							// deletions before it.
							diffLines.clear();
						}
						hunk.getContent().add(dl);
					}
				}
				result.add(hunk);
			} finally {
				reader.close();
			}
		}
		return result;
	}

	private int getDeletionStartingLineNumber(String header) {
		// Takes the second space-separated token, such as "-10,7", drops the count and the "-",
		// and adds 3.
		return Integer.valueOf(header.split(" ")[1].split(",")[0].replace("-",
				"")) + 3;
	}

	private int getAdditionStartingLineNumber(String header) {
		// Same as the deletion start, but uses the third token, such as "+12,8".
		return Integer.valueOf(header.split(" ")[2].split(",")[0].replace("+",
				"")) + 3;
	}

	/**
	 * A range may leave out its count, so a header like "@@ -1 +1 @@" is matched too. find()
	 * also accepts trailing text after the second "@@".
	 */
	private boolean isHunkHeader(String line) {
		return Pattern.compile("@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@")
				.matcher(line).find();
	}

	/**
	 * Opens its own transaction to look up the revision-path node for this revision and path, and
	 * returns true when the node exists.
	 */
	public boolean isInBufferAlready(String path, Long l) {
		boolean result = false;
		Transaction tx = gpho.getGph().beginTx();
		try {
			Node node = gpho.getRevisionPathNode(l, path);
			if (node != null) {
				result = true;
			}
			tx.success();
		} finally {
			tx.close();
		}
		return result;
	}

	/**
	 * This opens no transaction; both callers call it while their own transaction is open.
	 */
	public void updatePathRevisionsBuffer(String path, Long l) {
		gpho.createRevisionPathNode(l, path);
	}

	private int getContextPositionAdjustment(int additionStarting,
			int deletionStarting) {
		return additionStarting - deletionStarting;
	}

	/**
	 * Diffs the file at its path in each revision, so paths that differ between the two revisions
	 * are still compared. The loop retries without limit, sleeping 15 seconds after each failure,
	 * and only returns once a diff succeeds.
	 */
	private ByteArrayOutputStream diffOperation(String url,
			SVNFileRevision revision, SVNFileRevision nextRevision) {
		ByteArrayOutputStream diffs = new ByteArrayOutputStream();
		SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
		boolean successful = false;
		// Retries until the diff succeeds, waiting between attempts
		while (!successful) {
			try {
				// Any partial output from a failed attempt is discarded before the next attempt.
				diffs.reset();
				SVNURL svnUrl = SVNURL
						.parseURIEncoded(url + revision.getPath());
				SVNURL svnUrl2 = SVNURL.parseURIEncoded(url
						+ nextRevision.getPath());
				SVNRevision startRevision = SVNRevision.create(revision
						.getRevision());
				SVNRevision endRevision = SVNRevision.create(nextRevision
						.getRevision());
				SvnDiff svnDiff = svnOperationFactory.createDiff();
				svnDiff.setSources(SvnTarget.fromURL(svnUrl, startRevision),
						SvnTarget.fromURL(svnUrl2, endRevision));
				svnDiff.setOutput(diffs);
				svnDiff.run();
				successful = true;
			} catch (Exception e) {
				try {
					// If the sleep is interrupted, the interruption is printed and the retry loop
					// continues.
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} finally {
					svnOperationFactory.dispose();
				}
				log.info(Thread.currentThread().getName() + " waited...");
			} finally {
				svnOperationFactory.dispose();
			}
		}
		return diffs;
	}

	/**
	 * On failure, the error is passed to the caller instead of returning empty content. Closing a
	 * ByteArrayOutputStream has no effect, so it stays readable.
	 */
	private ByteArrayOutputStream catOperation(String url,
			SVNFileRevision nextRevision) throws Exception {
		// Fetches the file content of the given file revision at that revision number.
		ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
		SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
		try {
			SVNURL svnUrl = SVNURL.parseURIEncoded(url
					+ nextRevision.getPath());
			SVNRevision revisionToGet = SVNRevision.create(nextRevision
					.getRevision());
			SvnCat svnCat = svnOperationFactory.createCat();
			svnCat.setSingleTarget(SvnTarget.fromURL(svnUrl, revisionToGet));
			svnCat.setOutput(fileContent);
			svnCat.run();
		} catch (Exception e) {
			e.printStackTrace();
			fileContent.close();
			throw e;
		} finally {
			svnOperationFactory.dispose();
		}

		return fileContent;
	}

	/**
	 * Tests the first character of the diff line, so an indented "+" is a context line.
	 */
	private boolean isAddition(String line) {
		// Only the first character is tested, which also makes "+++" count as an addition; those
		// lines come before the first hunk header and are never collected.
		return Pattern.compile("^(\\+)").matcher(line).find();
	}

	private boolean isDeletion(String line) {
		// Like isAddition, this tests only the first character, so an indented "-" is a context
		// line.
		return Pattern.compile("^(\\-)").matcher(line).find();
	}
}
