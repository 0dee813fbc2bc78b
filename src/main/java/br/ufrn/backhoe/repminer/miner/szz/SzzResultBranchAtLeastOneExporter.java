/*
 * Exports, for one project, a CSV row per issue marking it "branch" when at least one of its SZZ
 * bug codes has any of three branch flags set, and a second CSV holding the share of such issues.
 * main turns the command-line arguments into a parameter map. performSetup must run before
 * performMining, because it sets the DAO, project, output prefix and persist flag that
 * performMining reads. The Bug list is built while writing rows and is stored only after both
 * files are closed.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.szz.model.Bug;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;

public class SzzResultBranchAtLeastOneExporter extends Miner {

	private static final Logger log = Logger.getLogger(SzzResultBranchAtLeastOneExporter.class);

	private LinkedIssueSvnDAO dao;

	private String project;

	private String output;

	private boolean persistBugs = false;

	public static void main(String[] args) {
		
		// Usage: [OutputDir] [ProjectName] [PersistBugs]
		String project = args[1];
		// Fewer than two arguments throw ArrayIndexOutOfBoundsException here, before the try
		// block.
		String output = args[0];
		boolean persistBugs = false;
		
		String teste = "";
		if(args.length > 2){
			 teste = args[2];
		}
		// Boolean.valueOf gives true only for "true", ignoring case, so an absent or other third
		// argument leaves persistence off.
		persistBugs = Boolean.valueOf(teste);
		
		
		SzzResultBranchAtLeastOneExporter miner = new SzzResultBranchAtLeastOneExporter();
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("project", project);
			parameters.put("output", output);
			parameters.put("persistbugs", persistBugs);
			
			miner.setParameters(parameters);
			miner.executeMining();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void validateParameter() {
	}

	@Override
	public void performMining() throws Exception {

		List<Bug> bugs = new ArrayList<Bug>();
		List<Object[]> issues = dao.getIssuesWithAffectedVersion(project);
		
		// The prefix is joined without a separator, so a directory prefix needs its own trailing
		// slash.
		String szzOutputName = output + "RQ2_szz_result_branch_atleastone" + project + ".csv";
		String szzOutputName2 = output + "RQ2_szz_result_branch_atleastone" + project + "_" +".csv";
		
		File results = new File(szzOutputName);
		File results2 = new File(szzOutputName2);
		
		
		// Both files are opened for append, so every run adds another header to the first file and
		// another ratio line to the second.
		BufferedWriter szzOutputBuffer = new BufferedWriter(new FileWriter(results, true));
		BufferedWriter szzOutputBufferBranches = null;
		try {
		szzOutputBufferBranches = new BufferedWriter(new FileWriter(results2, true));

		szzOutputBuffer.write("project,issuecode,class,quantity" + "\n");
		
		Date issueDate;
		String tempDate;
		int count = 1;
		
		
		double numberOfBranch = 0;
		// The denominator loses one for each issue skipped for lacking bug codes, so skipped
		// issues count in neither part of the ratio.
		double sizeIssues = issues.size();
		
		//caso existe ao menos um branch para uma determinada issue, ela inteira será considerada branch
		//No Final, será exportado quantas issues desse projeto foram classificadas como branch
		
		
		for (Object[] object : issues) {
			String bugClass = "right";
			int bugQuantity = 0;
			
			issueDate = (Date) object[1];
			tempDate = (String) object[2];
			issueDate = DateUtils.parseDateWithFormat("EEE, dd MMM yyyy HH:mm:ss zzzzz", tempDate, null);


			// buscar bugcodes da issue
			String issueCode = (String) object[0];
			
			List<Object[]> bugcodes = dao.getBugcodes(issueCode);

			

			// Skipped issues still advance count, so progress stays numbered against
			// issues.size(), but they get no row and no Bug.
			if (bugcodes == null || bugcodes.isEmpty()) {
				log.info(issueCode + " has no szz_dates.. skipping");
				count += 1;
				sizeIssues -= 1;
				continue;
			}

			for (Object[] bugcode : bugcodes) {	
				Date date = (Date) bugcode[0];
				boolean rightBranch = (Boolean) bugcode[1];
				boolean preBranch = (Boolean) bugcode[2];
				boolean postBranch = (Boolean) bugcode[3];

				// Example: flags (F,F,F), (T,F,F), (F,F,T) give "branch" with quantity 2; only
				// codes with no flag set are passed over.
				if (!rightBranch && !preBranch && !postBranch) {
					// nao eh branch naquele bugcode
					continue;
				} else {
					bugClass = "branch";
					bugQuantity++;
				}

			}

			//bugclass recebe branch
			if(bugClass.equals("branch")){
				numberOfBranch++;
			}
			
			
			szzOutputBuffer.write(project + "," + issueCode + "," + bugClass +"," + bugQuantity+"\n");
			log.info(count + " issues of " + issues.size() + " were processed ");
			count = count + 1;
			
			
			Bug bug = new Bug();
			bug.setCode(issueCode);
			bug.setClazz(bugClass);	
			bugs.add(bug);
		}
		// Example: 3 branch issues out of 8 counted give 0.375, written as 0.38 after HALF_UP
		// rounding to two places.
		BigDecimal calculate = new BigDecimal(numberOfBranch/sizeIssues);
		szzOutputBufferBranches.write(project + "," + calculate.setScale(2, BigDecimal.ROUND_HALF_UP)+"\n");
		} finally {
			// The nested finally closes the second writer even if closing the first throws; that
			// writer is still null when opening its file failed.
			try {
				szzOutputBuffer.close();
			} finally {
				if (szzOutputBufferBranches != null) {
					szzOutputBufferBranches.close();
				}
			}
		}

		// the bugs are stored only when the third argument asks for it
		if (!persistBugs) {
			return;
		}
		// All bugs share one transaction, so a failing insert leaves commit unreached.
		Transaction transaction = dao.beginTransaction();
		for (Bug bug : bugs) {
			dao.insertBug(bug);
		}
		transaction.commit();

	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		this.project = (String) parameters.get("project");
		this.output = (String) parameters.get("output");
		this.persistBugs = (Boolean) parameters.get("persistbugs");
	}

}
