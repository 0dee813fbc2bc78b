package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries priority counts per release delay for issues inside the prediction. The header uses the
 * same delay labels as FixedToMissedReleaseImporter.getClazz.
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
		// Returns one row per releasedelay value in ascending order. Column 0 is the delay,
		// followed by counts of P5 down to P1 and then of '--'. Other priority values fall into no
		// column.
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
		
		
		
		// The header puts delays across the columns, while the query returns one row per delay.
		lines.add("priority,next,after-1,after-2,after-3-or-more");
		
		@SuppressWarnings("unchecked")
		List<Object[]> categories = dao.executeSQLQuery(sql);
		
		
		// computando todas as prioridades em todos os grupos
		for (Object [] category : categories) {
			int total = 0;
			int counter = 0;
			
			for (Object obj : category) {
				if (counter == 0){
					counter++;
				} else {
					total += 1;
				}
			}
		}
		
		
		
	}

	@Override
	public void validateParameter() throws Exception {}

}
