/*
 * Downloads a project's bug reports from Bugzilla in pages of 100, turns each bug and its comments
 * into an issue entity and stores it, then classifies the stored bugs by exception. performSetup
 * assigns the issue DAO that performMining also reads, so setup must run first; when the host does
 * not answer, the download is skipped and mining works on what is already stored. Mining drops
 * invalid and duplicate issues, scans each remaining issue's summary and comments with the
 * configured regex, links one exception record per name found and logs the counts. Parameters,
 * connectors, the logger, the regex and the exception names in prop come from the superclass.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateBugzillaIssueDAO;
import br.ufrn.backhoe.persistence.HibernateExceptionDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.Bugzilla2Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.BugzillaIssue;
import br.ufrn.backhoe.repminer.model.BugzillaIssueComment;
import br.ufrn.backhoe.repminer.utils.NetworkUtil;

import com.j2bugzilla.base.Bug;
import com.j2bugzilla.base.BugzillaException;
import com.j2bugzilla.base.Comment;
import com.j2bugzilla.rpc.BugComments;
import com.j2bugzilla.rpc.BugSearch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Transaction;

/**
 * Classe de mineração para extração de excessões do Bugzilla.
 */
public class ClassificationOfExceptionsBugzillaMiner extends ClassificationOfExceptionsMiner {

	/**
	 * Assigned in performSetup only when the host answers; it stays null in offline mode, where
	 * nothing reads it.
	 */
	private Bugzilla2Connector bugzillaConnector;
	/**
	 * Shared by the download and by performMining, and assigned before the connection check, so
	 * mining also works offline.
	 */
	private HibernateBugzillaIssueDAO bugzillaIssueDAO;

	@Override
	public void validateParameter() {
		String[] expectedParameters = {
				"bugzilla_project",
				"regexp_exception" };

		// Every missing parameter and the connector check are logged before exiting, so one run
		// reports all problems at once.
		boolean fail = Boolean.FALSE;
		for (String param : expectedParameters) {
			if (!parameters.containsKey(param)) {
				logger.error("Insufficient parameters for execution of mining.");
				fail = Boolean.TRUE;
			}
		}

		if (!connectors.containsKey(ConnectorType.BUGZILLA)) {
			logger.error("Connectors insufficient for execution of mining.");
			fail = Boolean.TRUE;
		}

		if (fail) {
			// Ends the JVM with status 1 instead of throwing, so no later step runs.
			System.exit(1);
		}
	}

	@Override
	public void performSetup() throws Exception {

		logger.info("Starting the method performSetup()...");

		bugzillaIssueDAO = ((HibernateFactoryDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE)).getBugzillaIssueDAO();

		// A missing bugzilla_host becomes the text "null" through String.valueOf instead of
		// failing here.
		if (NetworkUtil.verifyConectionWithServer(String.valueOf(parameters
				.get("bugzilla_host")))) {
			logger.info("Starting the conector to Bugzilla");
			bugzillaConnector = (Bugzilla2Connector) connectors
					.get(ConnectorType.BUGZILLA);

			logger.info("Creating Hibernate Factory");
			logger.warn("Extracing Bugs from issue Tracking");
			extractBugsFromIssueTracker();
		} else {
			logger.warn("The server is not accessible, for so we will work in offline mode.");
		}
		logger.info("The method performSetup() has finalized.");
	}

	/***
	 * Method that retrieve the bugs of Bugzilla
	 */
	private void extractBugsFromIssueTracker() {
		logger.info("Starting the method extractBugsFromIssueTracker()...");
		String project = String.valueOf(parameters
				.get("bugzilla_project"));
		logger.info(new StringBuilder(
				"Starting the conection with DAO for project:").append(
				project).toString());
		// The stored count is the resume point: with 250 issues saved for the project, the first
		// request uses offset 250 and asks for issues 251 to 350.
		Long rows = bugzillaIssueDAO.countRegisters(project);
		long counterOffSet = 0;
		if (rows > 0) {
			counterOffSet = rows.intValue();
		}

		// Each pass fetches, converts and stores one page; setting the offset to -1 ends the loop.
		while (counterOffSet >= 0) {
			logger.info(new StringBuilder("Retrieve 100 issues: ").append(
					counterOffSet + 1).append(" at ").append(
					counterOffSet + 100).toString());
			BugSearch query = new BugSearch(new BugSearch.SearchQuery[] {
					new BugSearch.SearchQuery(BugSearch.SearchLimiter.PRODUCT, project),
					new BugSearch.SearchQuery(BugSearch.SearchLimiter.LIMIT, String.valueOf(100)),
					new BugSearch.SearchQuery(BugSearch.SearchLimiter.OFFSET,
							String.valueOf(counterOffSet)) });
			// A failed search is logged and ends the extraction, so it is never taken for the last
			// page.
			try {
				// executeMethod fills the query object, whose results are read just below.
				bugzillaConnector.getEncapsulation().executeMethod(query);
			} catch (BugzillaException exception) {
				logger.warn(new StringBuilder(
						"An exception occurred while extracting the issues: ")
						.append(exception.getMessage()).toString());
				exception.printStackTrace();
				throw new IllegalStateException("Search for issues failed at offset "
						+ counterOffSet, exception);
			}
			List<Bug> searchResult = query.getSearchResults();

			List<BugzillaIssue> issues = null;

			// Each bug costs one more request for its comments, so a full page makes 101 calls.
			issues = bugsToBugContents(bugzillaConnector, searchResult);

			// The page is stored before deciding whether to go on, so a short last page is still
			// saved.
			persistIssues(issues);

			// A page of fewer than 100 bugs is taken as the last: pages of 100, 100 and 37 end
			// after the third request at offset 200, and when the total is an exact multiple of
			// 100 one more request returns an empty page that ends the loop.
			if (searchResult == null || searchResult.isEmpty()
					|| searchResult.size() < 100) {
				counterOffSet = -1;
			} else {
				counterOffSet += 100;
			}
		}

		logger.info("The method extractBugsFromIssueTracker() has finalized.");
	}

	/**
	 * Method to persist the issues in the base in blocks according with the
	 * defined batch.
	 * 
	 * @param issues
	 *            list of issues
	 */
	private void persistIssues(List<BugzillaIssue> issues) {
		Transaction tx = bugzillaIssueDAO.beginTransaction();
		for (int i = 0; i < issues.size(); i++) {
			BugzillaIssue issue = issues.get(i);
			bugzillaIssueDAO.persist(issue);
			// The first commit comes right after the first issue, since 0 % 100 is 0, then after
			// indices 100, 200 and so on; the final commit covers the remainder, and an empty list
			// just commits an empty transaction.
			if (i % BATCH_SIZE == 0) {
				bugzillaIssueDAO.commit(tx);
				tx = bugzillaIssueDAO.beginTransaction();
			}
		}
		bugzillaIssueDAO.commit(tx);
	}

	@Override
	public void performMining() throws Exception {

		logger.info("Starting the method performMining()...");
		String project = String.valueOf(parameters
				.get("bugzilla_project"));

		Set<BugzillaIssue> issuesInvalid = null;
		Set<BugzillaIssue> issuesDuplicate = null;
		Set<BugzillaIssue> issuesValid = null;
		Set<BugzillaIssue> allIssuesBug = null;

		// Loaded from the store rather than from the download, so issues saved by earlier runs are
		// mined too.
		allIssuesBug = new HashSet<>(
				bugzillaIssueDAO.findAllBugIssuesByProject(project));

		issuesInvalid = new HashSet<>(
				bugzillaIssueDAO.findInvalidIssuesByProject(project));

		issuesDuplicate = new HashSet<>(
				bugzillaIssueDAO.findDuplicateIssuesByProject(project));

		// Valid means all bugs minus the invalid and duplicate ones; HashSet removal depends on
		// BugzillaIssue's equals and hashCode.
		issuesValid = new HashSet<>(allIssuesBug);
		issuesValid.removeAll(issuesInvalid);
		issuesValid.removeAll(issuesDuplicate);

		HibernateExceptionDAO exceptionDAO = ((HibernateFactoryDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE)).getExceptionDAO();

		// Counts issues, not names: hasRecorded lets each issue add at most one, however many of
		// its names are values in prop.
		int countIssuesByExceptionFromJavaEnvironment = 0;

		for (BugzillaIssue issue : issuesValid) {
			boolean hasRecorded = false;
			Set<String> exceptionsDetectadas = findExceptions(issue);
			// One transaction per issue covers its new exception records and its link updates,
			// committed after its last name.
			Transaction tx = exceptionDAO.beginTransaction();
			for (String ex : exceptionsDetectadas) {
				if (!hasRecorded && prop.containsValue(ex)) {
					hasRecorded = true;
					countIssuesByExceptionFromJavaEnvironment++;
				}
				// Looked up by full name first, so the same exception text found in many issues
				// maps to a single record.
				br.ufrn.backhoe.repminer.model.Exception exception = exceptionDAO.searchByFullName(ex);
				if (exception == null) {
					exception = new br.ufrn.backhoe.repminer.model.Exception(ex);
					exceptionDAO.persist(exception);
				}

				// Skips a link the issue already has, for example from an earlier run, so reruns
				// do not add it twice.
				if (!issue.getExceptions().contains(exception)) {
					issue.getExceptions().add(exception);
					bugzillaIssueDAO.update(issue);
				}
			}
			exceptionDAO.commit(tx);
		}

		// Taken from the store after linking, so it can differ from the in-memory count above.
		int qtdIssuesByException = bugzillaIssueDAO
				.findIssuesCausedByExceptionByProject(project).size();

		logger.info("The method performMining() has finalized.");
		// Duplicates are passed before invalid issues to match printSummary's parameter order.
		printSummary(allIssuesBug.size(), issuesDuplicate.size(),
				issuesInvalid.size(), issuesValid.size(),
				qtdIssuesByException,
				countIssuesByExceptionFromJavaEnvironment);
	}

	/**
	 * Copies id, product, component, status, resolution and summary from each bug, attaches its
	 * comments and keeps the search order.
	 */
	private List<BugzillaIssue> bugsToBugContents(
			Bugzilla2Connector bugzillaConnector, List<Bug> bugsBugzilla) {
		List<BugzillaIssue> bugContents = new ArrayList<>(bugsBugzilla.size());
		for (Bug bug : bugsBugzilla) {
			BugzillaIssue bugContent = new BugzillaIssue(Integer.valueOf(bug
					.getID()), bug.getProduct(), bug.getComponent(),
					bug.getStatus(), bug.getResolution(), bug.getSummary());
			List<BugzillaIssueComment> comments = recoverCommentsFromBug(
					bugzillaConnector, bugContent);
			bugContent.setListOfComment(comments);
			bugContents.add(bugContent);
		}
		return bugContents;
	}

	/**
	 * A failed comments request is logged and stops the extraction, so no issue is stored without
	 * its comments.
	 */
	private List<BugzillaIssueComment> recoverCommentsFromBug(
			Bugzilla2Connector bugzillaConnector, BugzillaIssue bugContent) {
		BugComments bugComments = new BugComments(bugContent.getBugId());
		try {
			bugzillaConnector.getEncapsulation().executeMethod(bugComments);
		} catch (BugzillaException exception) {
			logger.warn(new StringBuilder(
					"An exception occurred while extracting comments from the issue ")
					.append(bugContent.getBugId()).append(": ").append(
							exception.getMessage()).toString());
			throw new IllegalStateException("Comments request failed for issue "
					+ bugContent.getBugId(), exception);
		}

		// Only each comment's id and text are copied, in the order the request returned them.
		List<Comment> comments = bugComments.getComments();
		List<BugzillaIssueComment> bugzillaIssueComments = new ArrayList<>(
				comments.size());
		for (Comment comment : comments) {
			bugzillaIssueComments.add(new BugzillaIssueComment(comment.getID(),
					comment.getText()));
		}
		return bugzillaIssueComments;
	}

	/**
	 * Unites the names found in the summary and in every comment; a null or empty text gives null
	 * from the scan and is skipped, so an issue with no match returns an empty set.
	 */
	private Set<String> findExceptions(BugzillaIssue issue) {
		Set<String> exceptions = new HashSet<>();
		Set<String> exceptionsFromSummary = identifyPotentialExceptionsInTheText(issue
				.getSummary());
		if (exceptionsFromSummary != null && !exceptionsFromSummary.isEmpty()) {
			exceptions.addAll(exceptionsFromSummary);
		}
		for (BugzillaIssueComment comment : issue.getListOfComment()) {
			Set<String> exceptionsFromDescription = identifyPotentialExceptionsInTheText(comment
					.getText());
			if (exceptionsFromDescription != null
					&& !exceptionsFromDescription.isEmpty()) {
				exceptions.addAll(exceptionsFromDescription);
			}
		}
		return exceptions;
	}

	/**
	 * Writes only to the log; the project name is read again from the parameters.
	 */
	private void printSummary(int qtdBugs, int qtdIssuesDuplicate,
			int qtdIssuesInvalids, int qtdBugsValid,
			int qtdIssuesByException, int qtdIssuesByExceptionFromJavaEnvironment) {

		logger.info("***************************************************************");
		logger.info("*************************** SUMMARY ***************************");
		logger.info("***************************************************************");
		logger.info(new StringBuilder("PROJECT: ").append(
				String.valueOf(parameters.get("bugzilla_project"))).toString());
		logger.info(new StringBuilder("QTD. ISSUES BUG: ")
				.append(qtdBugs).toString());
		logger.info(new StringBuilder("QTD. ISSUES DUPLICATED: ")
				.append(qtdIssuesDuplicate).toString());
		logger.info(new StringBuilder("QTD. ISSUES REJECTED/INVALID: ")
				.append(qtdIssuesInvalids).toString());
		logger.info(new StringBuilder("QTD. ISSUES VALID: ").append(
				qtdBugsValid).toString());
		logger.info(new StringBuilder("QTD. ISSUES CAUSED BY EXCEPTION: ")
				.append(qtdIssuesByException).toString());
		logger.info(new StringBuilder("QTD. ISSUES CAUSED BY EXCEPTION FROM JAVA ENVIRONMENT: ").append(
				qtdIssuesByExceptionFromJavaEnvironment).toString());
	}
}
