/*
 * Computes, for one project, the share of issues classified as wrong, based on whether the blamed
 * revisions dated before the issue date are branch, merge or property-change revisions.
 * performSetup reads project, output prefix and mode from parameters and gets the DAO.
 * performMining walks the issues with their dates, fetches each issue's bug code rows and
 * classifies them with entirelyMode or atleastoneMode. It then appends the project and ratio to a
 * CSV. The blamed field is shared state: the mode methods set it, and performMining reads and
 * resets it for every issue.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BranchOrMergeOrProperty extends Miner {
	private static final Logger log = Logger.getLogger(BranchOrMergeOrProperty.class);

	private LinkedIssueSvnDAO dao;
	private String project;
	private String output;
	private String mode;
	
	/**
	 * True once a mode method has seen a row dated before the issue date; an issue leaving it
	 * false is dropped from the ratio.
	 */
	private boolean blamed = false; 
	
	/**
	 * Arguments are read in the order output prefix, mode, project. With fewer than three, an
	 * ArrayIndexOutOfBoundsException is thrown before the try block.
	 */
	public static void main(String[] args) {
		String project = args[2];
		String output = args[0];
		String mode = args[1];
		BranchOrMergeOrProperty property = new BranchOrMergeOrProperty();
		try {
			Map map = new HashMap();
			map.put("project",project);
			map.put("output",output);
			map.put("mode",mode);
			property.setParameters(map);
			property.executeMining();
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	
	@Override
	public void validateParameter() {

	}

	@Override
	public void performMining() throws Exception {
		
		List projectIssuesWithDate = dao.getProjectIssuesWithDate(project);
		// The prefix is concatenated without a separator, e.g. prefix out/ and project ActiveMQ
		// give out/RQ1_branch_or_merge_or_propertyActiveMQ.csv.
		String outputPath = output+"RQ1_branch_or_merge_or_property"+project+".csv";
		File file = new File(outputPath);
		// Opened in append mode, so each run adds another header and ratio line to an existing
		// file.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file,true));		
		
		try {
		writer.write("project,issuecode,class,quantity\n");
		int processed = 1;
		double wrongCount = 0;		
		// Denominator of the final ratio, decremented for every skipped issue so only classified
		// issues count. E.g. 10 issues with 2 skipped and 4 wrong give 4/8 = 0.50.
		double total = projectIssuesWithDate.size();		

		for (Object object : projectIssuesWithDate) {
			Object[] issuedata = (Object[])object;
			// Each row holds the issue code at index 0 and a date string at index 1, parsed with
			// this fixed pattern.
			Date date = DateUtils.parseDateWithFormat("EEE, dd MMM yyyy HH:mm:ss zzzzz", (String)issuedata[1], null);
			String issuecode = (String)issuedata[0];
			
			List bugcodes = dao.getBugcodes(issuecode);						
			if (bugcodes == null || bugcodes.isEmpty()) {
				log.info(issuecode + " has no szz_dates.. skipping");
				processed++;
				total--;
				continue;
			}
			
			String result = "";
			// Any mode other than these two names aborts the run after the header has already been
			// written.
			if (this.mode.equals("entirely")) {
				result = entirelyMode(bugcodes, date);
			} else if (this.mode.equals("atleastone")) {
				result = atleastoneMode(bugcodes, date);
			} else { 
				throw new Exception("the provided mode is invalid");
			}
			
			if (!blamed) {
				log.info(issuecode + " misses everything... skipping");
				processed++;
				total--;
				blamed = false;
				continue;
			}
			
			if (result.equals("wrong")) {
				wrongCount++;
			} 
			log.info(processed+" issues of "+projectIssuesWithDate.size()+" were processed ");
			processed++;		
			blamed = false;			
		}
		 
		// ratio of the considered issues classified as wrong
		writer.write(project + "," + new BigDecimal(wrongCount/total).setScale(2, BigDecimal.ROUND_HALF_UP) + "\n");			
		} finally {
			writer.close();
		}
	}

	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		project = (String) parameters.get("project");
		output = (String) parameters.get("output");
		mode = (String) parameters.get("mode");
	}
	
	/** 
	 * The result is right when at least one blamed revision before the date
	 * is neither a branch, a merge nor a property change.
	 * Otherwise the result is wrong.
	 */	 
	public String atleastoneMode(List<Object[]> list, Date date) {
		// Each row holds a Date at index 0 and Boolean branch, merge and property flags at indexes
		// 1 to 3. The result starts as wrong and becomes right on the first earlier row with no
		// flag set; later rows cannot turn it back. Rows not before the date are ignored.
		String result = "wrong"; 

		for (Object[] data : list) {						
			if (((Date)data[0]).compareTo(date) < 0) {
				blamed = true;
				boolean branchrev = (Boolean)data[1];
				boolean mergerev = (Boolean)data[2];
				boolean changeproperty = (Boolean)data[3];					
				if (branchrev || mergerev || changeproperty) {
					continue;
				} else {
					result = "right";					
				}
			}			
		}	
		
		return result;
	}
	
	/**
	 * The result is wrong when any blamed revision before the date
	 * is a branch, a merge or a property change.
	 * Otherwise the result is right.
	 */
	public String entirelyMode(List<Object[]> list, Date date) {
		// Starts as right and becomes wrong on any earlier flagged row. E.g. earlier rows (branch)
		// and (plain) give wrong here but right in atleastoneMode.
		String result = "right"; 

		for (Object[] data : list) {					
			if (((Date)data[0]).compareTo(date) < 0) {
				blamed = true;
				boolean branchrev = (Boolean)data[1];
				boolean mergerev = (Boolean)data[2];
				boolean changeproperty = (Boolean)data[3];
				if (branchrev || mergerev || changeproperty) {
					result = "wrong";
					continue;
				} else {
					continue;
				}
			}			
		}	
		
		return result;
	}	
	
}
