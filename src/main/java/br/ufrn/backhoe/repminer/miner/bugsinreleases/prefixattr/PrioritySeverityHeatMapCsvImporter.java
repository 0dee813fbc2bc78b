/*
 * Runs one SQL aggregate through the DAO and folds its rows into a table of six priorities by four
 * delay labels, then writes that table as CSV. Delay values are mapped to labels with getClazz, so
 * several delays can add into one column. performSetup must have set the DAO before performImport
 * runs.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Queries priority counts per release delay for issues inside the prediction and writes them as
 * one row per priority, one column per delay label of FixedToMissedReleaseImporter.getClazz.
 */
public class PrioritySeverityHeatMapCsvImporter extends Importer {

	private AbstractDAO dao;
	
	public static void main(String[] args) {
		String dir = "C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\priority.csv";
		PrioritySeverityHeatMapCsvImporter imp = new PrioritySeverityHeatMapCsvImporter();
		imp.setOutputDirectory(dir);
		
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		
	}

	@Override
	public void performImport() throws Exception {
		// Each result row holds the delay followed by six counts in the same order as the
		// priorities array below. That order is what lets column k of a row add into totals[k-1].
		String sql = "select ic.releasedelay,  " +
				"sum(case ic.priority when 'P5' then 1 else 0 end) as P5, " +
				"sum(case ic.priority when 'P4' then 1 else 0 end) as P4, " +
				"sum(case ic.priority when 'P3' then 1 else 0 end) as P3, " +
				"sum(case ic.priority when 'P2' then 1 else 0 end) as P2, " +
				"sum(case ic.priority when 'P1' then 1 else 0 end) as P1, " +
				"sum(case ic.priority when '--' then 1 else 0 end) as nothing " +
				"from issuecontents ic " +
				"where ic.insideprediction = true group by ic.releasedelay order by ic.releasedelay;";
		
		List<String> lines = new ArrayList<String>();
		
		
		
		// Header columns follow the order of the classes list, which fixes the column index of
		// each label.
		lines.add("priority,next,after-1,after-2,after-3-or-more");
		
		@SuppressWarnings("unchecked")
		List<Object[]> categories = dao.executeSQLQuery(sql);
		
		
		// computando todas as prioridades em todos os grupos: one row of counts per priority
		// column of the query, one column per delay class; a null delay is of no class
		String[] priorities = { "P5", "P4", "P3", "P2", "P1", "--" };
		int[][] totals = new int[priorities.length][4];
		List<String> classes = Arrays.asList("next", "after-1", "after-2", "after-3-or-more");
		// Only getClazz is called on this instance, and it reads no fields, so the object needs no
		// setup.
		FixedToMissedReleaseImporter delays = new FixedToMissedReleaseImporter();
		for (Object [] category : categories) {
			// A null delay, or a negative one that getClazz labels null, gives -1 and the row is
			// skipped. Example: rows for delays 3 and 5 both map to index 3, so their counts add
			// up in the after-3-or-more column.
			int clazz = category[0] == null ? -1 : classes.indexOf(delays.getClazz(((Number) category[0]).intValue()));
			int counter = 0;
			
			for (Object obj : category) {
				if (counter == 0){
					counter++;
				} else if (clazz >= 0) {
					// Counts are read through Number, so any numeric type the driver returns for
					// the sums is accepted.
					totals[counter - 1][clazz] += ((Number) obj).intValue();
					counter++;
				}
			}
		}
		
		for (int i = 0; i < priorities.length; i++) {
			lines.add(priorities[i] + "," + totals[i][0] + "," + totals[i][1] + "," + totals[i][2] + "," + totals[i][3]);
		}
		
		// The writer overwrites the output file; a write failure propagates after the finally
		// block closes it.
		BufferedWriter bw = new BufferedWriter(new FileWriter(this.outputDirectory));
		try {
			for (String line : lines) {
				bw.write(line + "\n");
			}
		} finally {
			bw.close();
		}
	}

	@Override
	public void validateParameter() throws Exception {}

}
