/*
 * Assigns a target milestone to stored bugs by reading one semicolon-separated CSV per milestone.
 * performSetup takes the DAO and the milestone-to-path map from the parameters. performMining
 * loads every stored bug and matches each CSV row's first column against the loaded bugs by ID. It
 * then persists all matched bugs in a single transaction.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.BugInAReleaseDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugInARelease;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Transaction;

public class CsvExtractorMiner extends Miner {

	private BugInAReleaseDAO bugDao;
	
	/**
	 * Maps a milestone name to its CSV resource path, e.g. "3.4.1" to "/3.4.1.csv"; it is read
	 * from the "milestonePath" parameter, so parameters must be set before setup.
	 */
	private Map<String, String> milestonePath;
	
	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#performSetup()
	 * 	Performs any set up task required before executing the mining task
	 */
	@Override
	public void performSetup() throws Exception {
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getBugInAReleaseDAO();
		milestonePath = (Map<String, String>) parameters.get("milestonePath");
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#performMining()
	 * 	Execute a mining task
	 */
	@Override
	public void performMining() throws Exception {
		List<BugInARelease> bugsForUpdate = new ArrayList<BugInARelease>();
		List<BugInARelease> bugs = null;
			// Every stored bug is loaded once and then searched in memory for each CSV row.
			bugs = bugDao.loadAll();
			for (Map.Entry<String, String> entry : milestonePath.entrySet()) {
					String path = entry.getValue();
					// A path starting with "/" is resolved from the classpath root; without it,
					// Class.getResourceAsStream would look inside this class's package.
					InputStream csv = CsvExtractorMiner.class.getResourceAsStream(path);
					BufferedReader reader = new BufferedReader(new InputStreamReader(csv));
					try {
					boolean headerFound = false;
					while (reader.ready()) {
						String line = reader.readLine();
						if (headerFound) {
							// Only the first column, the bug ID, is used; the milestone comes from
							// the map key, not from the row.
							String[] tokens = line.split(";");
							String bug_id = tokens[0];
							String target_milestone = entry.getKey();
							// Rows whose ID matches no stored bug are skipped; a bug listed in
							// several CSVs is added once per list and keeps the milestone of the
							// list read last.
							BugInARelease bug = this.findBugByBugId(bug_id, bugs);
							if (bug != null) {
								bug.setTarget_milestone(target_milestone);
								bugsForUpdate.add(bug);
							}
						} else {
							// the first line is the CSV header
							headerFound = true;
						}
					}
					} finally {
						reader.close();
					}
			}
			// The updates are written only after every file has been read, all in one commit.
			Transaction tx = bugDao.beginTransaction();
			for (BugInARelease bug : bugsForUpdate) {
				bugDao.persist(bug);
			}
			tx.commit();
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#validateParameter()
	 */
	@Override
	public void validateParameter() throws Exception {
		
	}

	/**
	 * Linear scan with no early exit, so with duplicate IDs the last match wins and null comes
	 * back when none matches; cost grows with rows times stored bugs.
	 */
	private BugInARelease findBugByBugId (String bug_id, List<BugInARelease> bugs) {
		BugInARelease result = null; 
		for (BugInARelease bug : bugs) {
			if (bug.getBug_id().equals(bug_id)) {
				result = bug;
			}
		}
		return result;
	}
	
	/**
	 * Maps three milestones to CSVs at the classpath root and runs the extraction.
	 */
	public static void main(String[] args) {
		String path1 = "/3.4.1.csv";
		String path2 = "/4.0.0.csv";
		String path3 = "/4.0.1.csv";
		
		String milestone1 = "3.4.1";
		String milestone2 = "4.0.0";
		String milestone3 = "4.0.1";
		
		Map<String, String> milestonePath = new HashMap<String, String>();
		milestonePath.put(milestone1, path1);
		milestonePath.put(milestone2, path2);
		milestonePath.put(milestone3, path3);
		
		Map parameters = new HashMap<String, Object>();
		parameters.put("milestonePath",milestonePath);
			
		CsvExtractorMiner miner = new CsvExtractorMiner();
		miner.setParameters(parameters);
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
