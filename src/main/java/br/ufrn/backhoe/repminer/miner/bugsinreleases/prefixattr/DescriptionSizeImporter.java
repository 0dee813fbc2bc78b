/*
 * Counts the words in each issue's description and writes a CSV row per issue with its id, its bug
 * id and that count. Issues come from the DAO's no-argument query and are sorted by ascending id.
 * performSetup must run first, because it sets the DAO. outputDirectory holds the full path of the
 * file.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DescriptionSizeImporter extends Importer {
	
	private HibernateSevereBugDAO dao;
	private Comparator idComp = new Comparator(){
		@Override
		public int compare(Object o1, Object o2) {
			IssueContents i1 = (IssueContents)o1;
			IssueContents i2 = (IssueContents)o2;
			
			Long long1 = i1.getId();
			Long long2 = i2.getId();
			
			return long1.compareTo(long2);
		}
	};
	
	public static void main(String[] args) {
		DescriptionSizeImporter imp = new DescriptionSizeImporter();
		imp.setOutputDirectory("C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\descriptionsize.csv");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void performSetup() throws Exception {
		this.dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}
	
	@Override
	public void performImport() throws Exception {
		List<IssueContents> issues = dao.issuesReleasesInsidePrediction();
		Collections.sort(issues, idComp);
		
		List<Object[]> rows = new ArrayList<Object[]>();
		
		for(IssueContents issue : issues){
			int descriptionSize = 0;
			
			List<String> wordsToCount = new ArrayList<String>();
			
			// The pattern splits on each single whitespace character, and "\r\n" as one unit. Runs
			// of spaces therefore leave empty tokens, which the trim check drops. For example, "a
			// b\r\nc" splits into "a", "", "b" and "c" and is counted as 3 words. A null
			// description throws NullPointerException.
			String[] words = issue.getDescription().split("(\n)|(\r\n)|(\\s)");
			for(String word : words){
				if(word.trim().length() > 0){
					wordsToCount.add(word);
				}
			}
			
			String issue_id = String.valueOf(issue.getId());
			String bug_id = issue.getBug_id();
			descriptionSize = wordsToCount.size();
			
			rows.add(new Object[]{issue_id,bug_id,descriptionSize});
		}
		
		File file = new File(this.outputDirectory);
		file.createNewFile();
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		
		try{
			bw.write("issue_id,bug_id,description_size"+"\n");
			
			for(Object[] row : rows){
				StringBuilder sb = new StringBuilder("");
				
				// Each row is written in the same order as the header: issue_id, bug_id and then
				// description_size.
				sb.append(row[0] + ",");
				sb.append(row[1] + ",");
				sb.append(row[2] + "\n");
				
				bw.write(sb.toString());
			}
		}finally{
			bw.close();
		}
	}

	@Override
	public void validateParameter() throws Exception {
		
	}

}
