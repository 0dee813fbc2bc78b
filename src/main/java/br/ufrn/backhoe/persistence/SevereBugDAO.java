/*
 * Declares the IssueContents queries a concrete DAO must supply. These cover listing issues and
 * their ids, closed bugs, lookups by bug id, issues with or without release data, duplicates
 * across releases, blame bugs and issue comments, plus a bulk comment update keyed by id.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.IssueContents;

import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class SevereBugDAO extends AbstractDAO<IssueContents>{

  abstract public List<IssueContents> loadAllClosedBugs();

	abstract public List<IssueContents> loadAll();

	abstract public List<String> loadAllIds();

  /**
   * The result is a list, so one bug id may map to several IssueContents rows.
   */
  abstract public List<IssueContents> loadFromBugId(String bugId);

	abstract public List<IssueContents> loadNullReleasesIssueContents();

	abstract public List<IssueContents> loadNullReleasesIssueContentsBeforaDate(Date fromDate);

	abstract public List<IssueContents> loadReleasesIssueContents();

	abstract public List<IssueContents> loadDuplciatesThroughReleases();
	
	abstract public List<String> allBlameBugs();

	abstract public void updateIssueWithComments(Map<String, List<String>> idList);
	
	abstract public List<String> loadAllCommentsFromIssue(long issue_id);
	
}
