/*
 * Exports, for one project, a CSV row per issue classed "branch" only when every one of its SZZ
 * bug codes has at least one of three branch flags set, and a second CSV with the share of such
 * issues. main maps the command-line arguments to parameters. performSetup must precede
 * performMining, since it sets the DAO, project, output prefix and persist flag. The rows also
 * become Bug objects, which are stored after the files close if the flag is on.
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

public class SzzResultBranchExporter extends Miner {

	private static final Logger log = Logger.getLogger(SzzResultBranchExporter.class);

	private LinkedIssueSvnDAO dao;

	private String project;

	private String output;

	private boolean persistBugs = false;

	public static void main(String[] args) {
		
		// Usage: [OutputDir] [ProjectName] [PersistBugs]
		String project = args[1];
		String output = args[0];
		boolean persistBugs = false;
		
		String teste = "";
		if(args.length > 2){
			 teste = args[2];
		}
		// Only "true", in any case, turns persistence on; a missing third argument stays empty and
		// gives false.
		persistBugs = Boolean.valueOf(teste);
		
		
		SzzResultBranchExporter miner = new SzzResultBranchExporter();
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
		
		// The prefix is joined without a separator; the second name differs only by the underscore
		// before ".csv".
		String szzOutputName = output + "RQ2_szz_result_branch_" +	project + ".csv";
		String szzOutputName2 = output + "RQ2_szz_result_branch_" + project + "_" +".csv";
		
		File results = new File(szzOutputName);
		File results2 = new File(szzOutputName2);
		
		// Append mode means repeated runs add a fresh header and another ratio line each time.
		BufferedWriter szzOutputBuffer = new BufferedWriter(new FileWriter(results, true));
		BufferedWriter szzOutputBufferBranches = null;
		try {
		szzOutputBufferBranches = new BufferedWriter(new FileWriter(results2, true));

		szzOutputBuffer.write("project,issuecode,class,quantity" + "\n");
		
		Date issueDate;
		String tempDate;
		int count = 1;
		
		
		double numberOfBranch = 0;
		// Decremented for each issue without bug codes, so the ratio covers only issues that were
		// classified.
		double sizeIssues = issues.size();
		
		
		for (Object[] object : issues) {
			String bugClass = "branch";
			int bugQuantity = 0;

			issueDate = (Date) object[1];
			tempDate = (String) object[2];
			issueDate = DateUtils.parseDateWithFormat("EEE, dd MMM yyyy HH:mm:ss zzzzz", tempDate, null);


			// buscar bugcodes da issue
			String issueCode = (String) object[0];
			
			List<Object[]> bugcodes = dao.getBugcodes(issueCode);

			

			// A skipped issue still advances the progress count but writes no row and creates no
			// Bug.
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

				// One code with no flag makes the issue "right", while quantity still counts the
				// flagged codes. Example: (F,F,F), (T,F,F), (F,F,T) give "right" with quantity 2;
				// (T,F,F), (F,T,F) give "branch" with quantity 2.
				if (!rightBranch && !preBranch && !postBranch) {
					// nao eh branch naquele bugcode
					bugClass = "right";
					continue;
				} else {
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
		// Example: 2 branch issues of 5 classified give 0.4, written as 0.40 after setScale.
		BigDecimal calculate = new BigDecimal(numberOfBranch/sizeIssues);
		szzOutputBufferBranches.write(project + "," + calculate.setScale(2, BigDecimal.ROUND_HALF_UP)+"\n");
		} finally {
			// The second writer is closed even if closing the first throws, and is skipped when
			// its file never opened.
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
		// One transaction covers every insert; an exception before commit leaves it uncommitted.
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
