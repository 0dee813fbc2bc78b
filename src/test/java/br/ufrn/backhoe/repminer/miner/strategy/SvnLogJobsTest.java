/*
 * Exercises the Subversion log miner and the data-retrieval strategies against a small repository
 * built before each test. The setup commits one file into each of three top-level folders and
 * keeps a connector to that repository. The first test mines the log into the database, then reads
 * it back filtered by one project path and by two. The second test expects mining to fail when the
 * URL's folder is gone at the head revision. The third imports commits through the batch strategy
 * and checks the stored rows. The first and third tests empty the tables they read before filling
 * them.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.ufrn.backhoe.Subversion;
import br.ufrn.backhoe.persistence.HibernateSVNLogDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.ExtractSVNLogMinerFactory;
import br.ufrn.backhoe.repminer.model.SVNLogEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Transaction;
import org.junit.Before;
import org.junit.Test;
import org.tmatesoft.svn.core.SVNException;

/**
 * J12: the Subversion log kept in the svnlog database and read back per project, and the commits
 * of the log imported in batches.
 */
public class SvnLogJobsTest {

	/**
	 * Connector to the repository built in setup, used by the first and third tests; the second
	 * test builds its own connector.
	 */
	private SubversionConnector svn;

	@Before
	public void history() throws Exception {
		// The three commits become revisions 1 to 3 with one folder each, so each folder path
		// matches exactly one revision.
		Subversion repository = new Subversion("repo-owner/asf-mirror/apache-svn-mirror");
		repository.write("tomcat/A.java", "class A {}").commit("alice", "first");
		repository.write("lenya/B.java", "class B {}").commit("bob", "Fix bug 42");
		repository.write("taglibs/C.java", "class C {}").commit("carol", "third");
		svn = new SubversionConnectorFactory().createConnector("svnuser", "", "svn://localhost/repo-owner/asf-mirror/apache-svn-mirror/");
	}

	@Test
	public void keepsTheLogAndReadsItBackPerProject() throws Exception {
		HibernateSVNLogDAO svnlog = new HibernateSVNLogDAO();
		Transaction tx = svnlog.beginTransaction();
		// Both log tables are emptied so the counts below see only the entries of this mining run.
		svnlog.executeSQL("delete from svnlogchangedpathentity");
		svnlog.executeSQL("delete from svnlog");
		tx.commit();
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svn);
		// The miner gets only the SVN connector and an empty parameter map; the retrievals below
		// read back what it stored.
		new ExtractSVNLogMinerFactory().createMiner(connectors, new HashMap(), MinerType.EXTRACT_SVN_MINER).executeMining();

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(RetrieveDataBDSVN.PARAM_PROJECT_PATH, "/lenya");
		List<SVNLogEntity> lenya = RetrieveDataFactory.createDataBDSVN().retrieveData(parameters);
		// the lenya commit, with its two paths: the folder and the file
		assertEquals(1, lenya.size());
		assertEquals(2, lenya.get(0).getChangedPaths().size());

		// The same map is reused, so the single-project key stays set. The two-project query
		// matches one folder and one file path, which gives the first and third commits.
		parameters.put(RetrieveDataBDSVN2Projects.PARAM_PROJECT_1, "/tomcat");
		parameters.put(RetrieveDataBDSVN2Projects.PARAM_PROJECT_2, "/taglibs/C.java");
		List<SVNLogEntity> both = RetrieveDataFactory.createDataBDSVN2Projects().retrieveData(parameters);
		assertEquals(2, both.size());
	}

	/**
	 * The test passes only if mining ends with the SVNException. The timeout fails it if mining
	 * hangs instead.
	 */
	@Test(timeout = 60000, expected = SVNException.class)
	public void aFolderGoneAtTheLatestRevisionEndsTheMiningWithItsError() throws Exception {
		Subversion repository = new Subversion("http/repos/asf");
		repository.write("lenya/B.java", "class B {}").commit("bob", "first");
		// Revision 2 deletes the folder that the connector URL below points into.
		repository.remove("lenya").commit("carol", "second");
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, new SubversionConnectorFactory().createConnector("", "", "http://localhost/repos/asf/lenya/"));
		new ExtractSVNLogMinerFactory().createMiner(connectors, new HashMap(), MinerType.EXTRACT_SVN_MINER).executeMining();
	}

	@Test
	public void importsTheCommitsOfTheLogInBatches() throws Exception {
		// The commit-related tables are emptied so the ids and the row count asserted below start
		// from an empty commit table.
		for (String table : new String[] { "complexcommit", "codecomplexity", "blame", "diffchild_additions",
				"diffchild_removals", "diffchild", "diff", "commitarchive", "commit", "path", "archive" }) {
			sql("delete from " + table);
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(RetrieveDataInBatchSVN.DAO, FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getCommitDao());
		// A batch size of 2 is smaller than the three revisions, so all three commits must be
		// stored across more than one batch.
		parameters.put(RetrieveDataInBatchSVN.BATCH_SIZE, 2L);
		parameters.put(RetrieveDataInBatchSVN.SVN_CONNECTOR, svn);
		// A single empty project path covers the whole repository, so all three revisions are
		// imported.
		parameters.put(RetrieveDataInBatchSVN.PROJECT_PATH, new String[] { "" });
		parameters.put(RetrieveDataInBatchSVN.EXISTING_DATA, false);

		// The strategy stores its results rather than returning them, so the expected return is
		// null.
		assertNull(RetrieveDataFactory.createInBatchDataSVN().retrieveData(parameters));

		List rows = query("select dtype, id, author, comment, fix, revision, project from commit order by revision");
		// Only the second message names a bug, and only its row has fix set to true. Every row
		// gets the project szz, whatever folder the commit touched.
		assertEquals("[Commit, 1, alice, first, false, 1, szz]", java.util.Arrays.toString((Object[]) rows.get(0)));
		assertEquals("[Commit, 2, bob, Fix bug 42, true, 2, szz]", java.util.Arrays.toString((Object[]) rows.get(1)));
		assertEquals(3, rows.size());
	}
}
