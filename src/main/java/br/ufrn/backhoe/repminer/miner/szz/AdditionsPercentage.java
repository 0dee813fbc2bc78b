/*
 * Writes a CSV that gives, for each project, the count of distinct bug ids having some bug_path
 * row whose action matches 'A', paired with the count of distinct bug ids in bug_path overall.
 * performSetup gets the DAO. performMining then runs both grouped queries, joins their rows by
 * project name in memory and writes one line per project to outputFile.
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

public class AdditionsPercentage extends Miner{
	
	/**
	 * Runs the miner once with a fixed output path. Exceptions are only printed, so a failed run
	 * still lets main return normally.
	 */
	public static void main(String[] args) {
		AdditionsPercentage miner = new AdditionsPercentage();
		miner.setOutputFile("C:\\jdoe-work\\szz-project\\svn\\csv\\ratio-additions.csv");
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
		String sql1 = "select project, count(distinct(bug_id)) from bug_path where action like 'A' group by project;";
		String sql2 = "select project, count(distinct(bug_id)) from bug_path group by project;";
		
		List<Object[]> result1 = dao.executeSQLQuery(sql1);

		List<Object[]> result2 = dao.executeSQLQuery(sql2);
		
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] proj : result1) {
			String project = (String)proj[0];
			
			Object[] projOf = null;
			// Linear search of the overall counts for the same project. A project missing there
			// produces no CSV row, and if a name appears twice, the last match wins.
			for (Object[] obj : result2) {
				String projectOf = (String)obj[0];
				if (project.equals(projectOf)) {
					projOf = obj;
				}
			}
			if (projOf != null) {
				// project, number additions, number_paths
				int numberOfAdditions = ((BigInteger)proj[1]).intValue();
				// Both counts are expected as BigInteger, as the casts require, and are narrowed
				// with intValue.
				int numberOfPaths = ((BigInteger)projOf[1]).intValue();
				Object[] row = new Object[3];
				row[0] = project;
				row[1] = numberOfAdditions;
				row[2] = numberOfPaths;
				
				rows.add(row);
			}
		}
		
		File output = new File(outputFile);
		output.createNewFile();
		// FileWriter without the append flag truncates any existing file, so each run replaces the
		// previous output. createNewFile above only creates the file when it is absent.
		BufferedWriter bw = new BufferedWriter(new FileWriter(output));
		try {
			bw.write("project, number_additions, number_paths\n");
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
