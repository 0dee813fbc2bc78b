/*
 * Replays a fixed SQL file one line per statement against the database. Before executing each
 * statement, it renames the `linkedissues_svn_paths` table to bug_path. Statements are committed
 * in batches of 300, with a final commit for the remainder.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.hibernate.Transaction;

public class IssuePathTxtImporter extends Importer 
{
	private AbstractDAO dao;
	
	@Override
	public void performSetup() throws Exception 
	{
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();					
	}
	
	public static void main(String[] args) 
	{
		IssuePathTxtImporter issuePathImp = new IssuePathTxtImporter();
		try {
			issuePathImp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performImport() throws Exception 
	{		
		File sqlFile = new File("C:\\research-data\\szz-project\\svn\\data\\bugs-to-files.sql");
		BufferedReader reader = new BufferedReader(new FileReader(sqlFile));
		
		int batchCounter = 0;
		int batchSize = 300;
		try
		{
			Transaction tx = this.dao.beginTransaction();
			// Each line is executed as a whole statement, so a statement that spans several lines
			// is sent in pieces.
			while(reader.ready())
			{
				String line = reader.readLine();				
				String sql = line.replace("`linkedissues_svn_paths`", "bug_path");					
				this.dao.executeSQL(sql);
				
				batchCounter++;
				// After 300 statements the transaction is committed and a new one opened. For
				// example, 700 lines commit at 300 and at 600, and the last 100 at the final
				// commit.
				if (batchCounter == batchSize)
				{
					tx.commit();
					tx = this.dao.beginTransaction();					
					batchCounter = 0;
				}				
			}					
			tx.commit();
		}
		finally
		{
			reader.close();
		}				
	}

	@Override
	public void validateParameter() throws Exception {
	}
}
