/*
 * For one project, writes the project name and then, for each issue with at least one SZZ date,
 * the fraction of those dates that fall on or before the issue's affected-version date. The output
 * file is rq1_<project>.csv in the working directory. performSetup stores the DAO and project
 * name, and performMining needs both.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SzzMissAndRightResultExporter extends Miner {

	private static final Logger log = Logger.getLogger(SzzMissAndRightResultExporter.class);
	private LinkedIssueSvnDAO dao;

	private String project;

	public static void main(String[] args) {

		String project = args[0];
		SzzMissAndRightResultExporter io = new SzzMissAndRightResultExporter();
		
		Map<String, Object> param = new HashMap<>();

		param.put("project", project);
		
		io.setParameters(param);
		try {

			io.executeMining();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void validateParameter() {


	}

	@Override
	public void performSetup() {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		this.project = (String)this.parameters.get("project");
	}

	@Override
	public void performMining() throws IOException {
		List pair = this.dao.getIssuesWithAffectedVersion(this.project);

		String path = "rq1_" + this.project;

		File file = new File(path + ".csv");
		// Opening without append overwrites the file from any earlier run.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));

		bw.write(this.project + "\n");

		file.createNewFile();

		log.info(this.project);
		
		for (Object o : pair) {
			
			double count_less = 0;

			Date av = (Date)((Object[]) o)[1];
			
			String project_issue = (String) ((Object[]) o)[0];

			List dates = this.dao.getSzzDates(project_issue);
			
			// Holding the count as a double makes the ratio below a floating-point division.
			double countAll = dates.size();
			
			// Issues with no SZZ dates write no line, which avoids a 0/0 ratio.
			if(!dates.isEmpty()){
				
				for (Object date : dates) {
					Date szz = (Date) date;
		
					// With three SZZ dates of which two are on or before the affected version,
					// 0.6666666666666666 is written unrounded.
					if (szz.compareTo(av) <= 0) {
						count_less++;
					}
				}
				
				double ratio = count_less/countAll;
				
				log.info(ratio);
				bw.write(ratio + "\n");
			}
		}

		bw.close();

	}



}
