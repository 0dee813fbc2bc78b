/*
 * Runs the SQL read from every file in the import directory. Each line is split on semicolons, and
 * its statements are executed and committed in one transaction, so a line is the unit of
 * atomicity. performSetup must run first to supply the DAO.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.hibernate.Transaction;

/**
 * The Class WordOccurrenceImporter. Executes the SQL statements read from every
 * file in the import directory, one transaction per line.
 */
public class WordOccurrenceImporter extends Importer {
	
	/** The dao. */
	private AbstractDAO dao;
	
	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.importer.Importer#performSetup()
	 */
	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)
				.getSevereBugDao();

	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.importer.Importer#performImport()
	 */
	@Override
	public void performImport() throws Exception {
		File file = new File(this.importDirectory);
		// listFiles returns null when importDirectory is not a readable directory, and it does not
		// guarantee any file order.
		for (File sqlFile : file.listFiles()) {
			BufferedReader br = new BufferedReader(new FileReader(sqlFile));
			Transaction tx = null;
			try {
				while (br.ready()) {
					String line = br.readLine();
					// A semicolon inside a quoted value would also split a statement; split drops
					// trailing empty pieces.
					String[] inserts = line.split(";");
					tx = this.dao.beginTransaction();
					for (String insert : inserts) {
						this.dao.executeSQL(insert);
					}
					tx.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only the failing line is rolled back; lines committed before it stay, and
				// rethrowing skips the remaining files.
				if (tx != null && tx.isActive()) {
					tx.rollback();
				}
				throw e;
			} finally {
				br.close();
			}
		}
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.importer.Importer#validateParameter()
	 */
	@Override
	public void validateParameter() throws Exception {
	}
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		WordOccurrenceImporter imp = new WordOccurrenceImporter();
		imp.setImportDirectory("C:\\research-data\\prenoticed-bugs\\sqls");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
