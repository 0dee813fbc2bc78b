/*
 * Marks every SZZ bug code dated after its issue's parsed date as missed in the database, for the
 * issues of one project. performSetup supplies the DAO and project that performMining uses, so it
 * has to run first. main only builds the parameter map from the single project argument.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;

public class SzzResultBranchClassExporter extends Miner {

	private static final Logger log = Logger.getLogger(SzzResultBranchClassExporter.class);

	private LinkedIssueSvnDAO dao;

	private String project;

	public static void main(String[] args) {

		// Usage: [ProjectName]
		String project = args[0];

		SzzResultBranchClassExporter miner = new SzzResultBranchClassExporter();
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("project", project);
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

		List<Object[]> issues = dao.getIssuesWithAffectedVersion(project);
		for (Object[] object : issues) {
			// buscar bugcodes da issue
			String issueCode = (String) object[0];
			Date issueDate;
			String tempDate;
			// The comparison date is the text at index 2, parsed with the pattern below.
			tempDate = (String) object[2];
			issueDate = DateUtils.parseDateWithFormat("EEE, dd MMM yyyy HH:mm:ss zzzzz", tempDate, null);
			
			List<Object[]> bugcodes = dao.getBugcodes(issueCode);
			// count restarts at 1 for each issue, so progress lines number bug codes within the
			// current issue.
			int count = 1;
			
			log.info(bugcodes.size() + " bugintroducingcodes found for issue " + issueCode);
			
			
			for (Object[] bugcode : bugcodes) {
				Date date = (Date) bugcode[0];
				// Bug-code rows carry the date at index 0, ids as BigInteger at 4 and 5, and path
				// and file-change text at 6 and 7; the last four together name the row to update.
				long revisionid = ((BigInteger) bugcode[4]).longValue();
				long filevisionid = ((BigInteger) bugcode[5]).longValue();
				String path = (String) bugcode[6];
				String filechange = (String) bugcode[7];
				
				// Only dates strictly after the issue date are marked, so an equal date is left
				// alone. Each update commits separately, so earlier marks persist if a later one
				// fails.
				if (date.compareTo(issueDate) > 0) {
					Transaction t = dao.beginTransaction();
					dao.updateBugCodeAsMissed(revisionid, filevisionid, path, filechange );
					t.commit();
				}
				log.info(count + " bugcodes processed of " + bugcodes.size());
				count = count + 1;
			}
		}

	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		this.project = (String) parameters.get("project");
	}

}
