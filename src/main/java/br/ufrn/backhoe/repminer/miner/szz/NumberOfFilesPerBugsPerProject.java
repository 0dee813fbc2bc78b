/*
 * Writes one CSV row per bug with a project name and the number of distinct file paths recorded
 * for that bug, all taken from a single SQL query on bug_path. performSetup must have obtained the
 * DAO before performMining runs the query and writes the file named by outputFile.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class NumberOfFilesPerBugsPerProject extends Miner{

	private AbstractDAO dao;
	
	public static void main(String[] args) {
		NumberOfFilesPerBugsPerProject miner = new NumberOfFilesPerBugsPerProject();
		
		try {
			miner.setOutputFile("C:\\example-user\\szz-project\\svn\\csv\\number-of-files-changed-per-bug.csv");
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performMining() throws Exception {
		// Only rows whose type matches 'file' are counted, and a repeated path counts once per
		// bug; max(project) yields a single project name even when a bug's rows carry several.
		String sql = "select bug_id, max(project), count(distinct(path)) from bug_path where type like 'file' group by bug_id;";
		List<Object[]> rows = dao.executeSQLQuery(sql);
		
		File file = new File(outputFile);
		// The writer is not in append mode, so any existing file at outputFile is replaced.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		
		try{
			
			bw.write("bug_id,project,number_of_paths\n");
			
			for(Object[] row : rows){
				StringBuilder rowStr = new StringBuilder();
				// The three query columns are joined with commas as they are, without quoting or
				// escaping.
				rowStr.append(row[0]+",");
				rowStr.append(row[1]+",");
				rowStr.append(row[2]+"\n");
				
				bw.write(rowStr.toString());
			}
			
		} finally{
			bw.close();
		}
	}	
	
	@Override
	public void validateParameter() throws Exception {
		
	}

}
