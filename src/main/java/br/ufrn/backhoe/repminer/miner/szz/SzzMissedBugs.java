/*
 * For one project, marks each issue that has SZZ dates as "missed" when none of those dates is
 * strictly earlier than the issue's fix date. It appends one line per such issue to a detail CSV
 * and a single overall ratio to a second CSV. main takes the output prefix from the first argument
 * and the project from the second. performSetup stores the DAO and parameters that performMining
 * needs.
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
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SzzMissedBugs extends Miner {

	private static final Logger log = Logger.getLogger(SzzMissedBugs.class);
	private LinkedIssueSvnDAO dao;

	private String project;
	private String output;

	public static void main(String[] args) {

		String project = args[1];

		String output = args[0];
		SzzMissedBugs io = new SzzMissedBugs();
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
		List issuesAndFixedDates = this.dao.getProjectIssuesWithDate(this.project);
		String pathMissed = this.output + "RQ1_szz_result_missedbugs_" + this.project + ".csv";
		// The ratio file's name differs from the detail file's name only by an extra "_" before
		// ".csv".
		String pathMissedRatio = this.output + "RQ1_szz_result_missedbugs_" + this.project + "_" + ".csv";

		File missedFile = new File(pathMissed);
		File missedRatioFile = new File(pathMissedRatio);

		// Both files are opened in append mode, so repeated runs add lines, and the header below
		// is repeated each time.
		BufferedWriter bw = new BufferedWriter(new FileWriter(missedFile, true));
		BufferedWriter bwRatio = null;
		try {
		bwRatio = new BufferedWriter(new FileWriter(missedRatioFile, true));

		bw.write("project,issuecode,class,ratio\n");

		missedFile.createNewFile();

		// Despite its name, this is a 1-based progress counter used only for logging.
		int szz_f_t_av = 1;
		double count_misssing = 0;
		// The denominator counts every issue, including those without SZZ dates. With four issues
		// and the first one missed, the first line shows 0.25.
		double issuesQuantity = issuesAndFixedDates.size();
		
		for (Object o : issuesAndFixedDates) {

			Date issue_date_fixed = DateUtils.parseDateWithFormat("EEE, dd MMM yyyy HH:mm:ss zzzzz",
					(String) ((Object[]) o)[1], null);
			String issue = (String) ((Object[]) o)[0];

			List szz_date_v = this.dao.getSzzDates(issue);

			// Issues with a null or empty SZZ list only produce log lines, but they still count in
			// the denominator.
			if (szz_date_v != null && !szz_date_v.isEmpty()) {

				String result = "missed";

				// the issue counts as missed unless some SZZ date precedes its fix date
				for (Object date : szz_date_v) {

					Date szz = (Date) date;

					// An SZZ date equal to the fix date does not count as earlier, so such an
					// issue stays missed.
					if (issue_date_fixed.compareTo(szz) > 0) {
						result = "not_missed";
					}
				}

				if (result.equals("missed")) {
					count_misssing++;
				}

				// This is a running ratio of the misses so far over all issues, rounded to two
				// places. issuesQuantity is non-zero here because the loop body is running.
				BigDecimal bd = new BigDecimal((count_misssing / issuesQuantity)).setScale(2, RoundingMode.HALF_UP);

				bw.write(this.project + "," + issue + ","+ result + "," + bd.setScale(2, RoundingMode.HALF_UP) + "\n");

				log.info(szz_f_t_av + " issues of " + issuesAndFixedDates.size() + " were processed ");
				szz_f_t_av++;
			} else {
				log.info("issue " + issue + " has no szz date");
				log.info(szz_f_t_av + " issues of " + issuesAndFixedDates.size() + " were processed ");
				szz_f_t_av++;
			}
		}

		// 1 missed out of 3 rounds to 0.33. With no issues nothing is missed, so the ratio is
		// written as zero.
		BigDecimal missdedRatio = issuesQuantity == 0 ? BigDecimal.ZERO : new BigDecimal(count_misssing / issuesQuantity);
		missdedRatio = missdedRatio.setScale(2, RoundingMode.HALF_UP);

		bwRatio.write(this.project + "," + missdedRatio + "\n");

		} finally {
		bw.close();
		// bwRatio stays null if opening the ratio file failed, so only the detail writer needs
		// closing in that case.
		if (bwRatio != null) {
			bwRatio.close();
		}
		}

	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		this.project = (String) this.parameters.get("project");
		this.output = (String) this.parameters.get("output");
	}

}
