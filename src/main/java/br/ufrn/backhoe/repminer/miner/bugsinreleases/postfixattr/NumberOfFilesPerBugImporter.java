/*
 * Loads a comma separated file of bug-to-file rows into the bugfile table. performImport reads
 * every line after the first into BugToFile objects and closes the file. Only then does it open
 * one transaction, run one insert per row and commit. importDirectory names the file itself, and
 * performSetup must run first to set bugDao.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugToFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Transaction;

public class NumberOfFilesPerBugImporter extends Importer{

	private SevereBugDAO bugDao;
	
	/**
	 * This imports LOC information about Files and Bugs.
	 */
	public static void main(String... args){
		String directory = "C:\\researcher-workspace\\prenoticed-bugs\\svn\\relese-prediction-project\\argouml\\csv\\bugs-to-files.csv";
		NumberOfFilesPerBugImporter imp = new NumberOfFilesPerBugImporter();
		imp.setImportDirectory(directory);
		try{
			imp.executeImport();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void performSetup() throws Exception {
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		List<BugToFile> bugFileList = new ArrayList<BugToFile>();
		File fileToImport = new File(importDirectory);
		BufferedReader br = new BufferedReader(new FileReader(fileToImport));
		
		boolean headerFound = false;
		try{
			while(br.ready()){
				String line = br.readLine();
				// The first line is taken as a header and dropped, whatever it holds.
				if(headerFound){
					// Each row needs at least six comma separated fields: bug id, date, file, loc,
					// additions and deletions. A shorter row or a non-numeric count throws.
					// Because nothing is inserted until reading ends, the import then writes no
					// rows.
					String[] tokens = line.split(",");
					String bug_id = tokens[0];
					String date = tokens[1];
					String file = tokens[2];
					long loc = Long.valueOf(tokens[3]);
					long additions = Long.valueOf(tokens[4]);
					long deletions = Long.valueOf(tokens[5]);
					BugToFile bugFile = new BugToFile();
					bugFile.setBug_id(bug_id);
					bugFile.setDate(date);
					bugFile.setFile(file);
					bugFile.setLoc(loc);
					bugFile.setAdditions(additions);
					bugFile.setDeletions(deletions);
					bugFileList.add(bugFile);
				}else{
					headerFound = true;
					continue;
				}
			}
		}finally{
			br.close();
		}
		
		Transaction tx = bugDao.beginTransaction();
		for(BugToFile bugFile : bugFileList){
			StringBuilder sb = new StringBuilder();
			sb.append("insert into bugfile values(");
			sb.append(new StringBuilder("'").append(String.valueOf(bugFile.getBug_id()).replace("'", "''")).append("',").toString());
			// The date is inlined as an SQL date literal, so a field d becomes date 'd'. Text
			// values have their single quotes doubled, and the three counts are written as plain
			// numbers.
			sb.append(new StringBuilder("date '").append(String.valueOf(bugFile.getDate()).replace("'", "''")).append("',").toString());
			sb.append(new StringBuilder("'").append(String.valueOf(bugFile.getFile()).replace("'", "''")).append("',").toString());
			sb.append(new StringBuilder(String.valueOf(bugFile.getLoc())).append(",").toString());
			sb.append(new StringBuilder(String.valueOf(bugFile.getAdditions())).append(",").toString());
			sb.append(new StringBuilder(String.valueOf(bugFile.getDeletions())).append(")").toString());
			sb.append(";");
			bugDao.executeSQL(sb.toString());
		}
		tx.commit();
	}

	@Override
	public void validateParameter() throws Exception {
		
	}

}
