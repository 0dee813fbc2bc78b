/*
 * Counts, for one project, the SZZ dates that fall on or before each issue's fix date, split by
 * whether they come after the issue's affected-version date or not, and appends one CSV row to
 * rq1.csv. main passes the output prefix and project name in as parameters. performSetup stores
 * the DAO and those parameters, and performMining needs them.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SimpleSzzResultExporter extends Miner {

	private static final Logger log = Logger.getLogger(SimpleSzzResultExporter.class);
	private LinkedIssueSvnDAO dao;

	private String project;
	private String output;

	public static void main(String[] args) {

		// The project is the second argument and the output prefix the first. The prefix is joined
		// directly to "rq1.csv", so it needs a trailing separator to name a directory.
		String project = args[1];
		
		String output = args[0];
		SimpleSzzResultExporter io = new SimpleSzzResultExporter();
		try {

			Map<String, Object> param = new HashMap<>();

			param.put("project", project);
			param.put("output", output);

			io.setParameters(param);
			io.executeMining();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void validateParameter() {


	}

	@Override
	public void performMining() throws Exception {
		// Each row is an Object[] holding the issue key, the affected-version Date, and the fix
		// date as a String in the pattern parsed below.
		List pair = this.dao.getIssuesWithAffectedVersion(this.project);

		String path = this.output + "rq1.csv";

		File file = new File(path);
		// The file is opened in append mode, so each run adds one line and several projects can
		// share the file.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
		try {

		file.createNewFile();

		int szz_f_t_av = 0;

		int szz_before_av = 0;
		
		for (Object o : pair) {

			Date av = (Date)((Object[]) o)[1];
			Date f = br.ufrn.backhoe.repminer.utils.DateUtils.parseDateWithFormat("EEE, dd MMM yyyy HH:mm:ss zzzzz", (String) ((Object[]) o)[2], null);
			
			String project_issue = (String) ((Object[]) o)[0];

			List dates = this.dao.getSzzDates(project_issue);

			for (Object date : dates) {
				Date szz = (Date) date;

				// SZZ dates after the fix date are skipped. With an affected version of Jan 1 and
				// a fix on Mar 1, an SZZ date of Feb 1 counts in szz_f_t_av, one of Dec 1 or
				// exactly Jan 1 counts in szz_before_av, and one of Apr 1 counts in neither.
				if(f.compareTo(szz) >= 0){
					if (szz.compareTo(av) > 0) {
						szz_f_t_av++;
					}else {
						szz_before_av++;
					}
				}
			}
		}

		bw.write(this.project + "," + szz_f_t_av + "," + szz_before_av + "\n");

		} finally {
			bw.close();
		}

	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		this.project = (String)this.parameters.get("project");
		this.output = (String)this.parameters.get("output");
	}

}
