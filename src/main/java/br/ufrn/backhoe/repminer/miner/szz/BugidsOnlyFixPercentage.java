/*
 * Writes a CSV that pairs, for each project, the number of distinct bug ids in bug_path with the
 * number in onlyfixpaths. Setup obtains the DAO. Mining runs both grouped queries, matches rows by
 * project name in memory, and writes the header plus one line for each matched project to
 * outputFile.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class BugidsOnlyFixPercentage extends Miner{
	
	public static void main(String[] args) {
		BugidsOnlyFixPercentage miner = new BugidsOnlyFixPercentage();
		// Fixed output path; exceptions from the run are printed and main returns normally.
		miner.setOutputFile("C:\\jdoe-work\\szz-project\\svn\\csv\\ratio-bug_id.csv");
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AbstractDAO dao;
	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performMining() throws Exception {
		// this is obtaining from BUG_PATH table
		String sql1 = "select project, count(distinct(bug_id)) from bug_path group by project;";
		
		// this is obtaining from ONLYFIXPATHS table
		String sql2 = "select project, count(distinct(bug_id)) from onlyfixpaths group by project;";
		
		List<Object[]> result1 = dao.executeSQLQuery(sql1);

		List<Object[]> result2 = dao.executeSQLQuery(sql2);
		
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] proj : result1) {
			
			String project = (String)proj[0];
			
			Object[] projOf = null;
			// Projects found in bug_path but not in onlyfixpaths get no row. If a name repeats,
			// the last match is used.
			for (Object[] obj : result2) {
				String projectOf = (String)obj[0];
				if (project.equals(projectOf)) {
					projOf = obj;
				}
			}
			if (projOf != null) {
				// project, bug_ids, bug_ids_onlyfix
				int numberOfAdditions = ((BigInteger)proj[1]).intValue();
				// Despite the names, numberOfAdditions holds the bug_path count and numberOfPaths
				// the onlyfixpaths count, e.g. 40 and 12 become the line project,40,12.
				int numberOfPaths = ((BigInteger)projOf[1]).intValue();
				Object[] row = new Object[3];
				row[0] = project;
				row[1] = numberOfAdditions;
				row[2] = numberOfPaths;
				
				rows.add(row);
			}
		}
		
		File output = new File(this.outputFile);
		output.createNewFile();
		// Opened without append, so the file is overwritten; createNewFile above only creates it
		// when absent.
		BufferedWriter bw = new BufferedWriter(new FileWriter(output));
		try {
			bw.write("project, bug_ids, bug_ids_onlyfix\n");
			for (Object[] row : rows) {
				StringBuilder rowCsv = new StringBuilder();
				
				rowCsv.append(row[0] + ",");
				rowCsv.append(row[1] + ",");
				rowCsv.append(row[2] + "\n");
				
				bw.write(rowCsv.toString());
			}
		} finally {
			bw.close();
		}
	}

	@Override
	public void validateParameter() throws Exception {
		
	}

}
