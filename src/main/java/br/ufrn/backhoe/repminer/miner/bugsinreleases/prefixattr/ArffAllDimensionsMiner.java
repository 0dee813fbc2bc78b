/*
 * Builds one record per issue and writes an ARFF-like file from them. Issues come from the DAO
 * query with a null argument and are sorted by id. Each record gets a code flag and the number of
 * bugs open when the issue was created. performSetup must run before performMining, because it
 * sets both the DAO and the output directory that the mining step reads.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.Arff;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.rank.Median;

public class ArffAllDimensionsMiner extends Miner {

	private SevereBugDAO bugDao;
	private String directory;

	public static void main(String[] args) {
		try {

			Map parameters = new HashMap();
			parameters
					.put("directory",
							"C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\discussion\\");
			ArffAllDimensionsMiner miner = new ArffAllDimensionsMiner();
			miner.setParameters(parameters);
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception {
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		// The directory is joined straight onto the file name, so it must end with a path
		// separator, as the value in main does.
		directory = (String) parameters.get("directory");
	}

	@Override
	public void performMining() throws Exception {
		List<IssueContents> issues = ((HibernateSevereBugDAO) bugDao)
				.issuesReleasesInsidePredictionObjs(null);
		// Sorting by id makes the output lines follow issue id order; a null id would throw
		// NullPointerException in compareTo.
		Collections.sort(issues, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				IssueContents i1 = (IssueContents) o1;
				IssueContents i2 = (IssueContents) o2;
				Long long1 = i1.getId();
				Long long2 = i2.getId();
				return long1.compareTo(long2);
			}
		});

		List<Arff> arffs = new ArrayList<Arff>();
		for (IssueContents issue : issues) {
			Arff arff = new Arff();

			// check if the issue has code
			// looks for the } and ; characters
			if (issue.getDescription().contains("}")
					&& issue.getDescription().contains(";")) {
				arff.setHasCode(true);
			} else {
				arff.setHasCode(false);
			}

			// Issues the count query once per issue, using that issue's creation date as the point
			// in time.
			int openedBugs = ((HibernateSevereBugDAO) bugDao)
					.loadOpenedBugs(issue.getCreationDate()).intValue();
			arff.setBugsOpenInTheProject(openedBugs);
			
			arffs.add(arff);
		}

		
		produceArffFile(arffs);
	}

	@Override
	public void validateParameter() throws Exception {

	}

	/**
	 * Maps the release delay to a class label: 0 gives "next", 1 gives "after-1", 2 gives
	 * "after-2", and 5 gives "after-3-or-more"; a negative delay falls through every check and
	 * returns null.
	 */
	private String getClazz(IssueContents issue) {

		if (issue.getReleaseDelay() == 0) {
			return "next";
		}
		if (issue.getReleaseDelay() == 1) {
			return "after-1";
		}
		if (issue.getReleaseDelay() == 2) {
			return "after-2";
		}
		if (issue.getReleaseDelay() >= 3) {
			return "after-3-or-more";
		}

		return null;
	}

	/**
	 * Writes the relation line, the "open_bugs" line, then one open-bug count per issue, in the
	 * sorted id order. An IOException is printed and rethrown to the caller.
	 */
	private void produceArffFile(List<Arff> arffs) throws IOException {
		// produce arff file
		File file = new File(directory + "firefox2.arff");

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file));

			file.createNewFile();

			bw.write("@relation release_time" + "\n");
			bw.write("open_bugs" + "\n");

			for (Arff arff : arffs) {
				bw.write(arff.getBugsOpenInTheProject()+"\n");

			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (bw != null)
				bw.close();
		}
	}

	/**
	 * Delegates to the commons-math Median statistic, creating a new instance on each call; the
	 * input array is passed through as given.
	 */
	public double getMedian(double[] values) {
		Median median = new Median();
		double medianValue = median.evaluate(values);

		return medianValue;
	}
}
