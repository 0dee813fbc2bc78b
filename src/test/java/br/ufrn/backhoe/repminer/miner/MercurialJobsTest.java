/*
 * Runs three Mercurial jobs against the database: the linker that ties bugs to the commits naming
 * them, the hg log importer, and the counter of added and removed lines. Each test starts from
 * emptied Mercurial and issue tables. Issues are stored through the Hibernate severe-bug DAO, and
 * the log and diff inputs are written to the fixed paths the jobs read. The second test has to
 * import before counting, since the counter fills in the rows the importer created.
 */
package br.ufrn.backhoe.repminer.miner;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.FirefoxCodeContributions;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveDataMercurial;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.MercurialCommit;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.hibernate.Transaction;
import org.junit.Before;
import org.junit.Test;

/**
 * J05 and J06: Mercurial commits imported from an hg log, linked to the bugs they name, and their
 * line counts.
 */
public class MercurialJobsTest {

	@Before
	public void emptyTables() {
		// Join tables and activities are listed before mercurialcommit and issuecontents, so rows
		// are removed before the rows they refer to.
		for (String table : new String[] { "issuecontents_mercurialcommit", "mercurialcommit_files", "mercurialcommit",
				"issuecontents_affectedversions", "issuecontents_comments", "issuecontents_revisions", "issueactivity",
				"issuecontents" }) {
			sql("delete from " + table);
		}
	}

	/**
	 * Stores an issue inside the prediction window with the given release, which may be null. Its
	 * link flags are left unset, and the linking test reads an unlinked issue's flag back as
	 * false.
	 */
	private static void issue(String bugId, String release) {
		IssueContents issue = new IssueContents();
		issue.setBug_id(bugId);
		issue.setRelease(release);
		issue.setInsidePrediction(true);
		AbstractDAO dao = (AbstractDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		// The transaction is committed before returning, so the row is in the database when the
		// job under test queries it.
		Transaction tx = dao.beginTransaction();
		dao.persist(issue);
		tx.commit();
	}

	/**
	 * Writes text to the named file, replacing any earlier content.
	 */
	private static void write(String name, String text) throws Exception {
		FileWriter writer = new FileWriter(new File(name));
		writer.write(text);
		writer.close();
	}

	@Test
	public void linksEachBugToTheCommitsThatNameIt() throws Exception {
		issue("501", "3.6");
		issue("502", "3.6");
		// Bug 503 has no release, and its row stays unlinked.
		issue("503", null);
		MercurialCommit commit = new MercurialCommit();
		// The summary names bug 501 and also the number 5020, which starts with 502. Bug 502 must
		// still end unlinked, so the linker has to match whole numbers.
		commit.setSummary("Bug 501 - crash on start, as in bug 5020; r=dev");
		commit.setChangeset("10:aaa");
		AbstractDAO dao = (AbstractDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getMercurialCommitDAO();
		Transaction tx = dao.beginTransaction();
		dao.persist(commit);
		tx.commit();

		LinkBugsToCommitMiner.main(new String[0]);

		// The left join keeps bugs with no link, and the count of linked commit ids gives 0 for
		// those.
		List rows = query("select ic.bug_id, ic.commitmessagelinked, count(im.mercurialcommits_id) from issuecontents ic "
				+ "left join issuecontents_mercurialcommit im on ic.id = im.issuecontents_id group by ic.bug_id, ic.commitmessagelinked order by ic.bug_id");
		assertEquals("[501, true, 1]", java.util.Arrays.toString((Object[]) rows.get(0)));
		assertEquals("[502, false, 0]", java.util.Arrays.toString((Object[]) rows.get(1)));
		assertEquals("[503, false, 0]", java.util.Arrays.toString((Object[]) rows.get(2)));
	}

	@Test
	public void importsTheLogThenCountsTheLinesOfEachRevision() throws Exception {
		issue("601", "4.0");
		// Two changesets in hg log layout. Changeset 20 names bug 601 and lists two files;
		// changeset 21 names no bug and lists one.
		write("c:\\user-data\\prenoticed-bugs\\firefox-commit.log",
				"changeset:   20:abc123\nuser:        Dev One <one@mail.example>\ndate:        Tue Mar 02 10:00:00 2010\n"
						+ "files:       a/Foo.cpp a/Foo.h\ndescription:\nBug 601 - leak in Foo\nr=two\n\n"
						+ "changeset:   21:def456\nuser:        Dev Two <two@mail.example>\ndate:        Wed Mar 03 11:00:00 2010\n"
						+ "files:       b/Bar.js\ndescription:\nBackout of a change\n\n");
		RetrieveDataMercurial.main(new String[0]);

		List commits = query("select mc.changesetnumber, mc.revision, mc.isfix, mc.\"user\", count(mf.files) from mercurialcommit mc "
				+ "left join mercurialcommit_files mf on mc.id = mf.mercurialcommit_id group by mc.id order by mc.changesetnumber");
		// The "changeset: 20:abc123" header splits into changeset number 20 and revision abc123.
		// Only the changeset whose description names a bug is stored as a fix.
		assertEquals(2, commits.size());
		assertEquals("[20, abc123, true, Dev One <one@mail.example>, 2]", java.util.Arrays.toString((Object[]) commits.get(0)));
		assertEquals("[21, def456, false, Dev Two <two@mail.example>, 1]", java.util.Arrays.toString((Object[]) commits.get(1)));
		// Exactly one link, from issue 601 to changeset 20.
		assertEquals(1, query("select 1 from issuecontents_mercurialcommit").size());

		// Header lines starting with "+++" and "---" are not counted, but "++count;" is an added
		// line. Revision abc123 therefore gets 3 additions from Foo.cpp plus 1 from Foo.h, which
		// is 4, and 1 deletion. Revision def456 gets 0 additions and 2 deletions, credited to the
		// second revision of each diff header.
		write("C:\\researcher-workspace\\prenoticed-bugs\\data\\firefox-code\\mozilla-central\\patchdata\\aggregate.data",
				"diff -r 000000 -r abc123 a/Foo.cpp\n--- a/a/Foo.cpp\n+++ b/a/Foo.cpp\n@@ -1,2 +1,3 @@\n+new line\n+another\n++count;\n-old\n"
						+ "diff -r 000000 -r abc123 a/Foo.h\n--- a/a/Foo.h\n+++ b/a/Foo.h\n+x\n"
						+ "diff -r abc123 -r def456 b/Bar.js\n--- a/b/Bar.js\n+++ b/b/Bar.js\n-gone\n-gone too\n");
		FirefoxCodeContributions.main(new String[0]);

		assertEquals("[abc123, 4, 1]", java.util.Arrays.toString((Object[]) query(
				"select revision, additions, deletions from mercurialcommit where revision = 'abc123'").get(0)));
		assertEquals("[def456, 0, 2]", java.util.Arrays.toString((Object[]) query(
				"select revision, additions, deletions from mercurialcommit where revision = 'def456'").get(0)));
	}
}
