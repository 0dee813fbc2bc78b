/*
 * Prints each distinct file extension found among the file paths that the DAO returns, one per
 * line, in the order each is first seen. Nothing is written back. performSetup must run before
 * performImport so that the DAO is set.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;

import java.util.ArrayList;
import java.util.List;

public class FirefoxPrintFileExtensions extends Importer {

	private HibernateSevereBugDAO dao;

	@Override
	public void performSetup() throws Exception {
		dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		List<String> files = dao.loadAllFilesFromIssueContentsInsidePrediction();
		List<String> extensions = new ArrayList<String>();
		for(String path : files){
			if(path.trim().length() > 0){
				// The extension is the text after the last dot of the file name, so "a.b/c.test.js"
				// gives "js". Blank paths and file names without a dot are skipped.
				String[] tokens = path.substring(path.lastIndexOf('/') + 1).split("\\.");
				if(tokens.length>1){
					String extension = tokens[tokens.length - 1];
					// The list keeps first-seen order, and the contains check drops repeats.
					if(!extensions.contains(extension))
						extensions.add(extension);
				}
			}
		}
		
		for(String str : extensions)
			System.out.println(str);
	}

	public static void main(String[] args) {
		FirefoxPrintFileExtensions im = new FirefoxPrintFileExtensions();
		try{
			im.executeImport();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void validateParameter() throws Exception {}
}
