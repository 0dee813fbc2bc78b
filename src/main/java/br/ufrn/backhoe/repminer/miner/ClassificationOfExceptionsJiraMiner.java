/*
 * Downloads a project's Jira bugs in pages of 100 through a JQL search, fetches each issue in full
 * with its comments, stores them, and then classifies the stored bugs by exception. performSetup
 * assigns the issue DAO that performMining reads, so it must run first; when the host does not
 * answer, only issues already stored are mined. Mining keeps bugs that are neither invalid nor
 * duplicate, scans each one's summary and description with the configured regex, links one
 * exception record per name and logs the counts. Issues that fail to load are logged and left out
 * instead of stopping the download.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateExceptionDAO;
import br.ufrn.backhoe.persistence.HibernateJiraIssueDao;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.JiraConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.JiraIssue;
import br.ufrn.backhoe.repminer.model.JiraIssueComment;
import br.ufrn.backhoe.repminer.utils.NetworkUtil;

import com.atlassian.jira.rest.client.domain.BasicIssue;
import com.atlassian.jira.rest.client.domain.Comment;
import com.atlassian.jira.rest.client.domain.Issue;
import com.atlassian.jira.rest.client.domain.SearchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Transaction;

/**
 * Classe de mineração para extração de excessões do Jira.
 */
public class ClassificationOfExceptionsJiraMiner extends ClassificationOfExceptionsMiner {

	/**
	 * Assigned only when the host answers; it stays null in offline mode.
	 */
	private JiraConnector jiraConnector;
	private HibernateJiraIssueDao jiraIssueDao;

	@Override
	public void validateParameter() {

		String parametersExpecteds[] = { "jira_project",
				"regexp_exception" };

		// Every missing parameter and the connector check are logged before exiting, so one run
		// lists all problems.
		boolean fail = Boolean.FALSE;
		for (String param : parametersExpecteds) {
			if (!parameters.containsKey(param)) {
				logger.error("Insufficient parameters for execution of mining.");
				fail = Boolean.TRUE;
			}
		}

		if (!connectors.containsKey(ConnectorType.JIRA)) {
			logger.error("Connectors insufficient for execution of mining.");
			fail = Boolean.TRUE;
		}

		if (fail) {
			System.exit(1);
		}
	}

	@Override
	public void performSetup() throws Exception {
		logger.info("Starting the method performSetup()...");

		// Assigned before the connection check, so performMining can still read stored issues
		// offline.
		jiraIssueDao = ((HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE))
				.getJiraIssueDao();

		// A missing jira_host becomes the text "null" through String.valueOf.
		if (NetworkUtil.verifyConectionWithServer(String.valueOf(parameters
				.get("jira_host")))) {

			jiraConnector = (JiraConnector) connectors.get(ConnectorType.JIRA);

			extractBugsFromIssueTracker();
		} else {
			logger.warn("The server is not accessible, for so we will work in offline mode.");
		}
		logger.info("The method performSetup() has completed.");
	}

	@Override
	public void performMining() throws Exception {
		logger.info("Starting the method performMining()...");

		String project = String.valueOf(parameters
				.get("jira_project"));

		Set<JiraIssue> issuesInvalid = null;
		Set<JiraIssue> issuesDuplicate = null;
		Set<JiraIssue> allIssuesBug = null;
		Set<JiraIssue> issuesValid = null;

		// Read from the store, so issues from earlier runs are mined too.
		allIssuesBug = new HashSet<>(
				jiraIssueDao.findAllBugIssuesByProject(project));

		issuesInvalid = new HashSet<>(
				jiraIssueDao
						.findInvalidIssuesByProject(project));

		issuesDuplicate = new HashSet<>(
				jiraIssueDao
						.findDuplicateIssuesByProject(project));

		// HashSet removal depends on JiraIssue's equals and hashCode.
		issuesValid = new HashSet<>(allIssuesBug);
		issuesValid.removeAll(issuesInvalid);
		issuesValid.removeAll(issuesDuplicate);

		HibernateExceptionDAO exceptionDAO = ((HibernateFactoryDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE)).getExceptionDAO();

		int countIssuesByExceptionFromJavaEnvironment = 0;

		for (JiraIssue jiraIssue : issuesValid) {
			// Lets each issue add at most one to the count, however many of its names appear among
			// prop's values.
			boolean hasRecorded = false;

			Set<String> exceptionsDetected = findExceptions(jiraIssue);

			// One transaction per issue for its new exception records and its link updates.
			Transaction tx = exceptionDAO.beginTransaction();
			for (final String ex : exceptionsDetected) {
				if (!hasRecorded && prop.containsValue(ex)) {
					hasRecorded = true;
					countIssuesByExceptionFromJavaEnvironment++;
				}
				// Reusing the record found by full name keeps one record per exception text across
				// issues.
				br.ufrn.backhoe.repminer.model.Exception exception = exceptionDAO.searchByFullName(ex);
				if (exception == null) {
					exception = new br.ufrn.backhoe.repminer.model.Exception(ex);
					exceptionDAO.persist(exception);
				}

				// Avoids linking again an exception the issue already has from an earlier run.
				if (!jiraIssue.getExceptions().contains(exception)) {
					jiraIssue.getExceptions().add(exception);
					jiraIssueDao.update(jiraIssue);
				}
			}
			exceptionDAO.commit(tx);
		}

		// Counted from the store after linking, so it can differ from the in-memory count.
		int qtdIssuesByException = jiraIssueDao
				.findIssuesCausedByExceptionByProject(project).size();

		logger.info("The method performMining() has completed.");

		printSummary(allIssuesBug.size(), issuesDuplicate.size(),
				issuesInvalid.size(), issuesValid.size(),
				qtdIssuesByException,
				countIssuesByExceptionFromJavaEnvironment);
	}

	private void extractBugsFromIssueTracker() {
		logger.info("Starting the method extractBugsFromIssueTracker()...");
		String project = String.valueOf(parameters
				.get("jira_project"));

		// The stored count is the resume offset: with 230 issues saved, the first search starts at
		// 230.
		Long rows = jiraIssueDao.countRegisters(project);
		int counterOffSet = 0;
		if (rows > 0) {
			counterOffSet = rows.intValue();
		}

		final int limitIssues = 100;
		// Ordering by creation date ascending keeps earlier bugs at the same offsets as new ones
		// are filed, which the resume offset relies on.
		String queryJQL = new StringBuilder("project = ").append(project)
				.append(" and type = Bug order by created asc").toString();
		System.out.println(new StringBuilder(">>>>>>> ").append(queryJQL)
				.toString());
		while (counterOffSet >= 0) {
			// The search yields basic issues whose keys are used to fetch each full issue below.
			SearchResult searchResult = jiraConnector.getEncapsulation()
					.getSearchClient().searchJql(queryJQL, limitIssues,
							counterOffSet, null);

			int countIssues = 0;
			Iterator<BasicIssue> it = searchResult.getIssues().iterator();

			logger.info(new StringBuilder("Retrieve of ").append(
					counterOffSet + 1).append(" at ").append(
					counterOffSet + limitIssues).append(" issues, of total ")
					.append(searchResult.getTotal()).append(".").toString());

			List<JiraIssue> issues = new ArrayList<>(limitIssues);

			while (it.hasNext()) {
				Issue issue = null;
				String key = it.next().getKey();
				try {
					// Counted before the fetch, so issues that fail to load still count toward the
					// page size and do not end the loop early.
					countIssues++;
					issue = jiraConnector.getEncapsulation().getIssueClient()
							.getIssue(key, null);
					issues.add(convertIssueToEntity(issue));
				} catch (final Exception exception) {
					logger.error(new StringBuilder(
							"An exception occurred while retrieving the issue of id")
							.append(key).append(": ")
							.append(exception.getMessage()).toString(),
							exception);
				}

			}
			persistIssues(issues);
			logger.info("Commits persisted");
			// Fewer than 100 keys marks the last page; a full page moves on by 100, and an exact
			// multiple of 100 ends on one empty page.
			if (countIssues < 100) {
				counterOffSet = -1;
			} else {
				counterOffSet += 100;
			}
		}

		logger.info("The method extractBugsFromIssueTracker() has finalized.");

	}

	/**
	 * Persists the list of issues in blocks according with the defined batch.
	 * 
	 * @param issues
	 *            list of issues
	 */
	private void persistIssues(List<JiraIssue> issues) {
		Transaction tx = jiraIssueDao.beginTransaction();
		for (int i = 0; i < issues.size(); i++) {
			JiraIssue issue = issues.get(i);
			jiraIssueDao.persist(issue);
			// The first commit follows the first issue because 0 % 100 is 0, then one after every
			// 100 more; the last commit takes the remainder.
			if (i % BATCH_SIZE == 0) {
				jiraIssueDao.commit(tx);
				tx = jiraIssueDao.beginTransaction();
			}
		}
		jiraIssueDao.commit(tx);
	}

	private JiraIssue convertIssueToEntity(Issue issue) {
		Iterator<Comment> iteratorComments = issue.getComments().iterator();
		List<JiraIssueComment> comments = new ArrayList<>();
		while (iteratorComments.hasNext()) {
			Comment comment = iteratorComments.next();
			// Comment dates come as Joda values and are converted with toDate; comments are stored
			// although findExceptions does not scan them.
			comments.add(new JiraIssueComment(comment.getBody(), comment
					.getCreationDate().toDate()));
		}

		JiraIssue jiraIssue = createJiraIssueFromIssue(issue);
		// Unresolved issues have no resolution, so the field keeps whatever the constructor set.
		if (issue.getResolution() != null) {
			jiraIssue.setResolution(issue.getResolution().getName());
		}
		jiraIssue.setListOfComment(comments);
		return jiraIssue;
	}

	private JiraIssue createJiraIssueFromIssue(Issue issue) {
		// Copies key, summary, project key and name, description, creation date, and the type,
		// priority and status names.
		return new JiraIssue(issue.getKey(), issue.getSummary(), issue
				.getProject().getKey(), issue.getProject().getName(),
				issue.getDescription(), issue.getCreationDate().toDate(),
				issue.getIssueType().getName(), issue.getPriority().getName(),
				issue.getStatus().getName());
	}

	/**
	 * Unites the names from summary and description; null from a missing or empty text is skipped,
	 * so no match gives an empty set.
	 */
	private Set<String> findExceptions(JiraIssue issue) {
		Set<String> exceptions = new HashSet<>();
		Set<String> exceptionsSummary = identifyPotentialExceptionsInTheText(issue
				.getSummary());
		Set<String> exceptionsDescription = identifyPotentialExceptionsInTheText(issue
				.getDescription());
		if (exceptionsSummary != null && !exceptionsSummary.isEmpty()) {
			exceptions.addAll(exceptionsSummary);
		}
		if (exceptionsDescription != null && !exceptionsDescription.isEmpty()) {
			exceptions.addAll(exceptionsDescription);
		}
		return exceptions;
	}

	/**
	 * Writes only to the log; duplicates come before invalid issues in the argument order, as the
	 * caller passes them.
	 */
	private void printSummary(int qtdBugs, int qtdIssuesDuplicate,
			int qtdIssuesInvalids, int qtdBugsValid,
			int qtdIssuesByException, int qtdIssuesByExceptionFromJavaEnvironment) {

		logger.info("***************************************************************");
		logger.info("*************************** SUMMARY ***************************");
		logger.info("***************************************************************");
		logger.info(new StringBuilder("PROJECT: ").append(
				String.valueOf(parameters.get("jira_project"))).toString());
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
