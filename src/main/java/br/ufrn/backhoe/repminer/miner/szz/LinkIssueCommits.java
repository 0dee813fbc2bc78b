/*
 * Reads a comma-separated file of issue-to-path records and inserts each record as a bug_path row.
 * The row's project is looked up in linkedissuessvn by issue code. All inserts run in one
 * transaction that is committed after the last line, so a failure discards them all.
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

public class LinkIssueCommits extends Importer
{
	private AbstractDAO dao;
	
	public static void main(String[] args)
	{
		String dir = "C:\\research-data\\szz-project\\svn\\data\\qpid-issues-files.csv";
		LinkIssueCommits imp = new LinkIssueCommits();
		imp.setImportDirectory(dir);
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();	
	}

	@Override
	public void performImport() throws Exception 
	{
		// Here importDirectory holds the path of a single CSV file, not a directory.
		File file = new File(this.importDirectory);
		BufferedReader reader = new BufferedReader(new FileReader(file));
				
		try
		{
			Transaction tx = this.dao.beginTransaction();
			while(reader.ready())
			{
				String line = reader.readLine();
				
				// Split is on every comma with no quote handling, and at least six columns are
				// required. Columns 0, 3, 4 and 5 are used; columns 1 and 2 are ignored.
				String [] tokens = line.split(",");
				
				// single quotes are doubled so values cannot break out of the SQL literals
				String bug_id = tokens[0].replace("\"", "").replace("'", "''");
				String type = tokens[3].replace("\"", "").replace("'", "''");
				String action = tokens[4].replace("\"", "").replace("'", "''");
				String path = tokens[5].replace("\"", "").replace("'", "''");
				
				// the project is the one the issue is linked under in linkedissuessvn
				String sql = "insert into bug_path values ('" + bug_id + "','" + 
						type + "','" + action + "','" + path + "', (select max(projectname) from linkedissuessvn where issuecode = :param1));";				
				
				// The issue code bound to :param1 is the first column with only double quotes
				// stripped. Its single quotes are not doubled, because a bound parameter needs no
				// escaping.
				this.dao.executeSQLWithParams(sql, tokens[0].replace("\"", ""));				
			}					
			tx.commit();
		}
		finally
		{
			reader.close();
		}				
	}

	@Override
	public void validateParameter() throws Exception
	{
	}
}
