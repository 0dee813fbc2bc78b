/*
 * Parses a plain-text commit log made of "changeset:", "user:", "date:", "files:" and
 * "description:" lines into MercurialCommit objects. retrieveData works line by line: header lines
 * fill local fields, and the description flag gathers lines until the next changeset line, which
 * emits the record and resets the fields. main then links commits to the database issues their
 * summaries cite and splits each changeset into number and revision. It persists all commits in
 * one transaction.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.MercurialCommitDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.MercurialCommit;
import br.ufrn.backhoe.repminer.utils.DateUtils;
import br.ufrn.backhoe.repminer.utils.RegularExpressionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Transaction;

public class RetrieveDataMercurial implements RetrieveData<MercurialCommit> {

    @Override
    public Collection<MercurialCommit> retrieveData(Map<String, Object> parameters)
            throws IllegalArgumentException {

        // A missing "firefox-log" key makes the File constructor throw NullPointerException.
        File log = new File((String) parameters.get("firefox-log"));

        BufferedReader br1 = null;

        Collection<MercurialCommit> commits = new ArrayList<MercurialCommit>();

        try {

            br1 = new BufferedReader(new FileReader(log));

            String user = "";
            Date date = null;
            String changeset = "";
            String files = "";
            String description = "";
            String line;
            boolean bdescription = false;

            // Records are emitted only from description mode, so a record without a description
            // line is never added; the next record overwrites its fields.
            while (br1.ready() || bdescription) {

                // At the end of the log a changeset: line flushes the last commit.
                line = br1.ready() ? br1.readLine() : "changeset: end";

                if (bdescription) {
                    // Lines up to the next "changeset: " line join the summary with a leading
                    // space; "Bug 123 - fix" followed by an empty line gives " Bug 123 - fix ".
                    if (!line.matches("^(changeset: )(.)+")) {
                        description += " " + line;
                        continue;
                    } else {

                        MercurialCommit mc = new MercurialCommit();
                        mc.setChangeset(changeset);
                        mc.setUser(user);
                        mc.setDate(date);
                        mc.setSummary(description);
                        // Splitting on single spaces and dropping empty tokens means runs of
                        // spaces add no empty file names.
                        String[] tokens = files.split(" ");
                        for (String token : tokens) {
                            if (!token.isEmpty()) {
                                mc.getFiles().add(token);
                            }
                        }
                        commits.add(mc);
                        bdescription = false;
                        user = "";
                        date = null;
                        changeset = "";
                        description = "";
                        files = "";
                    }
                }

                // No continue after the flush, so the changeset line that ended the description is
                // read here as the start of the next record.
                if (line.matches("^(changeset: )(.)+")) {
                    changeset = line.replace("changeset:", "").trim();
                }

                if (line.contains("user: ")) {
                    user = line.replace("user:", "").trim();
                }

                if (line.contains("date: ")) {
                    String dateToParse = line.replace("date:", "").trim();
                    // DateFormat.parse ignores trailing text after the year; on failure the date
                    // keeps its earlier value, which is null after a reset.
                    SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("EEE MMM dd HH:mm:ss yyyy",null);
                    try {
                        date = (Date) sdf.parse(dateToParse);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                }

                // Any text after "description:" on this same line is not kept.
                if (line.contains("description:")) {
                    bdescription = true;
                    continue;
                }

                if (line.contains("files:")) {
                    files = line.replace("files:", "").trim();
                }

            }
        } catch (IOException ioe) {
            // Read errors are printed, and the commits parsed so far are still returned.
            ioe.printStackTrace();
        } finally {
            if (br1 != null) {
                try {
                    br1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return commits;

    }
    
    public static void main(String[] args){
    	MercurialCommitDAO mcDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getMercurialCommitDAO();
    	SevereBugDAO bDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
    	
        Map ps = new HashMap<String, Object>();        
        ps.put("firefox-log", "c:\\user-data\\prenoticed-bugs\\firefox-commit.log");
        
        RetrieveDataMercurial r = new RetrieveDataMercurial();
        
        List<IssueContents> bugs = ((HibernateSevereBugDAO)bDao).issuesReleasesInsidePrediction();
        // With duplicate bug ids, the last issue loaded wins.
        Map<String,IssueContents> bugIds = new HashMap<String, IssueContents>();
        for (IssueContents bug: bugs) {
        	bugIds.put(bug.getBug_id(), bug);
        }
        
        Collection<MercurialCommit> commits = r.retrieveData(ps);        
        for (MercurialCommit mcommit : commits) {        	        	
        	List<String> ids =RegularExpressionUtils.getBugIdFromCommitMessage(mcommit.getSummary());
        	for(String id: ids){
        		if(bugIds.containsKey(id)){
        			mcommit.setIsfix(true);
        			
        			IssueContents issue =  bugIds.get(id);
        			
        			issue.getMercurialCommits().add(mcommit);
        		}
        	}
        	
        	// Changesets must look like "1234:abcdef012345", which gives number "1234" and
        	// revision "abcdef012345"; a value without a colon fails here.
        	String[] tokens = mcommit.getChangeset().split("\\:");
        	String changesetNumber = tokens[0];
        	String revision = tokens[1];
        	
        	mcommit.setChangesetNumber(changesetNumber);
        	mcommit.setRevision(revision);
        	        	
        }
        
        Transaction tx = mcDao.beginTransaction();
		for (MercurialCommit commit : commits) {
			mcDao.persist(commit);
		}
        tx.commit();

        
    }
}
