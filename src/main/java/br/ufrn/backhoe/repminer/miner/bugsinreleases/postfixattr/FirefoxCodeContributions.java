/*
 * Reads one text file of concatenated diffs, counts the added and removed lines for each revision,
 * and writes those counts onto the matching commit records. Each line starting with diff names a
 * revision. The counts are saved on the commit when a different revision appears, and once more at
 * the end of the file. All updates are collected first and then written in one transaction.
 * performSetup must run first, since it sets mDao and the input file from importDirectory.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.MercurialCommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.MercurialCommit;
import br.ufrn.backhoe.repminer.utils.RegularExpressionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Transaction;

public class FirefoxCodeContributions extends Importer {

	private MercurialCommitDAO mDao;
	private File input;

	public static void main(String[] args) {
		FirefoxCodeContributions fcc = new FirefoxCodeContributions();
		fcc.setImportDirectory("C:\\researcher-workspace\\prenoticed-bugs\\data\\firefox-code\\mozilla-central\\patchdata\\aggregate.data");
		try{
			fcc.executeImport();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception {
		mDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getMercurialCommitDAO();
		input = new File(this.importDirectory);
	}

	@Override
	public void performImport() throws Exception {
		
		List<MercurialCommit> commitstoupdate = new ArrayList<MercurialCommit>();
		BufferedReader br = new BufferedReader(new FileReader(input));
		try{
			MercurialCommit commit=null;
			int additions = 0, deletions = 0;
			boolean inFileHeader = false;
			
			while(br.ready()){
				String line = br.readLine();
				if(line.contains("diff -r f5aea4c70feb -r 466970462253 browser/themes/gnomestripe/devtools/csshtmltree.css")){
					System.out.println("here");
				}
				if(RegularExpressionUtils.matches("^(diff)", line)){
					inFileHeader = true;
					String[] tokens = line.split("\\s");
					String revision = tokens[4];//the second "-r" revision of the diff header
					// A header such as diff -r a -r b path gives b at index 4. A repeated revision
					// keeps adding to the same counts. A new revision flushes the old commit and
					// loads the next one, so blocks of one revision that are not adjacent end in
					// separate entries, and the later entry starts again from zero.
					if(commit==null || !revision.equals(commit.getRevision())){
						/*Updates previous commit if exists*/
						if(commit!=null){
							commit.setAdditions(additions);
							commit.setDeletions(deletions);
							commitstoupdate.add(commit);
						}
						
						commit = mDao.loadCommitFromRevision(revision);
						additions=0;
						deletions=0;
					}else{
						continue;
					}
				}else{
					// The lines of a "diff" header up to its "+++" line name the files and are not
					// counted; every later line that starts with a sign is.
					if(inFileHeader){
						inFileHeader = !line.startsWith("+++");
					}else if(line.startsWith("+")){
						additions++;
					}else if(line.startsWith("-")){
						deletions++;
					}else{
						continue;
					}
				}
			}
			/*Updates the last commit of the file*/
			if(commit!=null){
				commit.setAdditions(additions);
				commit.setDeletions(deletions);
				commitstoupdate.add(commit);
			}
		}catch(Exception e){
			// A failure while reading is only printed. The commits gathered up to that point are
			// still updated below.
			e.printStackTrace();
		}finally{
			br.close();
		}
		
		Transaction tx = mDao.beginTransaction();
		for(MercurialCommit commit : commitstoupdate)
			mDao.update(commit);
		tx.commit();
	}

	@Override
	public void validateParameter() throws Exception {}

}
