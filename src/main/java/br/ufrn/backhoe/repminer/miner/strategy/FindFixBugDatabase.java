/*
 * Flags a commit as a fix whenever its message yields any bug id, and records the commit's
 * revision on each preloaded issue with a matching id. The constructor loads the issue list from
 * the database once per instance. verifyIsFix then mutates that list across calls, and getIssues
 * hands the same list back with the revisions it has gathered.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.utils.RegularExpressionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindFixBugDatabase implements FindFixBug {

	private SevereBugDAO bugDao;

	public List<IssueContents> getIssues() {
		return issues;
	}

	private List<IssueContents> issues;

	public FindFixBugDatabase() {
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		if(issues == null)
			issues = ((HibernateSevereBugDAO)bugDao).issuesReleasesInsidePredictionObjs(null);
	}

	@Override
	public boolean verifyIsFix(Commit commit, Map<ConnectorType, Connector> connectors, Map<String, Object> parameters) {

		String message = commit.getComment();
		boolean isBug = false;

		List<String> ids = new ArrayList<>();
		if (message != null) {
			ids = RegularExpressionUtils.getBugIdFromCommitMessage(message);
		}
		// The result depends only on ids being found, not on whether any of them matches a loaded
		// issue; a null comment yields false.
		if (!ids.isEmpty()) {
			isBug = true;
		}
		// The issues whose ids the message names get the commit's revision.
		for (String id : ids) {
			findBugById(id, issues, commit.getRevision());
		}

		return isBug;
	}

	/**
	 * Compares ids as strings and visits every issue, so several issues sharing an id all get the
	 * revision; a revision already listed is not added twice.
	 */
	private boolean findBugById(String id,List<IssueContents> issues,Long revision){
		boolean bugFound = false;
		for (IssueContents issue : issues) {
			if(issue.getBug_id().equals(id)){
				if(!issue.getRevisions().contains(revision)){
					issue.getRevisions().add(revision);
				}
				bugFound = true;
			}
		}
		return bugFound;
	}

}
