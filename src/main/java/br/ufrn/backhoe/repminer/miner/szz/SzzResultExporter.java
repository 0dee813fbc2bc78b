package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * For each threshold, counts issues where the share of SZZ dates after the affected-version date
 * reaches that threshold.
 */
public class SzzResultExporter extends Miner {

	private static final Logger log = Logger.getLogger(SzzResultExporter.class);

	private LinkedIssueSvnDAO dao;

	private String project;

	private List<Double> thresholds;

	public static void main(String[] args) {

		// Usage: [ProjectName] [Thresholds...]
		String project = args[0];

		List<Double> thresholds = new ArrayList<Double>();

		boolean isQuantity = true;

		
		/*É necessário passar os argumentos relacionados 
		as porcentagens em formato decimal na linha de comando, exemplo: "0.90" é igual a 90%*/
		for (String t : args) {
			// The first argument is the project name, so thresholds are read from args[1] on, as
			// decimals like 0.90.
			if (isQuantity) {
				isQuantity = false;
				continue;
			}
			thresholds.add(Double.valueOf(t));
		}

		SzzResultExporter miner = new SzzResultExporter();

		try {

			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("project", project);
			parameters.put("thresholds", thresholds);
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

		// Written to the working directory. The writer does not append, so each run replaces the
		// file.
		String csvFilePath = "rq1_" + project;

		File csv = new File(csvFilePath + ".csv");
		BufferedWriter bw = new BufferedWriter(new FileWriter(csv));

		bw.write("project, issues, truecases, threshold" + "\n");

		for (Double threshold : this.thresholds) {

			int trueCases = 0;

			for (Object[] object : issues) {
				// buscar issue e szz_dates
				Date avd = (Date) object[1];
				String issueCode = (String) object[0]; // issue code
				List<Date> szzDates = dao.getSzzDates(issueCode);

				Date date;

				csv.createNewFile();

				// Example: 10 SZZ dates at threshold 0.9 need count >= 9. With no dates both
				// values are 0, so such an issue is a true case for every threshold.
				double overThreshold = szzDates.size() * threshold;
				double count = 0;

				log.info("number of dates: " + szzDates.size());
				//pega cada data que o SZZ achou para uma determinada issue
				for (Iterator<Date> iterator = szzDates.iterator(); iterator.hasNext();) {
					date = iterator.next();
					// se a data do szz for maior que a data de release, entao
					// aumenta a quantidade -- bug injetado apos o release
					if (date.compareTo(avd) > 0)
						count++;

				}
				log.info("issue : " + issueCode);
				log.info("to get over : " + overThreshold);
				log.info("count : " + count);

				// se a quantidade de datas depois do release é maior que o % do total,
				// entao é false positive
				if (count >= overThreshold) {
					log.info("yeah!! ");
					trueCases++;
				}

			}
			log.info("true cases: " + trueCases);
			// The issues column is the total fetched, including issues with no SZZ dates.
			bw.write(project + "," + issues.size() + "," + trueCases + "," + threshold + "\n");
		}
		bw.close();

	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		this.project = (String) parameters.get("project");
		this.thresholds = (List<Double>) parameters.get("thresholds");
	}

}
