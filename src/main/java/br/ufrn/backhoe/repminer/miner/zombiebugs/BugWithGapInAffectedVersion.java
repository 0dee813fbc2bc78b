/*
 * Finds gaps in an issue's affected versions for one project. For each issue the DAO reports as
 * having several affected versions, the issue's affected versions and the project's releases are
 * sorted by date. Each affected version is then matched to the release with the same date. When
 * the release right after that match is dated differently from the next affected version, a
 * ZombieBug naming the affected version and the skipped release is collected. All collected bugs
 * are inserted in one transaction at the end, and performSetup must have set zDao and project
 * before performMining runs.
 */
package br.ufrn.backhoe.repminer.miner.zombiebugs;

import br.ufrn.backhoe.persistence.ZombieBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.zombiebugs.model.ZombieBug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;

public class BugWithGapInAffectedVersion extends Miner {
	
	private static final Logger log = Logger
			.getLogger(BugWithGapInAffectedVersion.class);
	
	private ZombieBugDAO zDao;

	private String project;
	
	/**
	 * Orders rows by the Date at index 1, ascending; both DAO row shapes carry the name at index 0
	 * and the date at index 1, and a null date throws.
	 */
	private Comparator<Object[]> dateComp = new Comparator<Object[]>() {
		@Override
		public int compare(Object[] o1, Object[] o2) {
			Date date1 = (Date)o1[1];
			Date date2 = (Date)o2[1];
			return date1.compareTo(date2);
		}
	}; 

	public static void main(String[] args) {
		try {
			String project = args[0];
			BugWithGapInAffectedVersion version = new BugWithGapInAffectedVersion();
			Map parameters = new HashMap();
			parameters.put("project", project);
			version.setParameters(parameters);
			version.executeMining();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() {
		zDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getZombieBugDAO();
		project = (String) parameters.get("project");
	}

	@Override
	public void performMining() {
		List<String> issuesWithSeveralAffectedVersion = zDao.getIssuesWithSeveralAffectedVersion(project);
		List<ZombieBug> bugs = new ArrayList<ZombieBug>();
		log.info("issues found: " + issuesWithSeveralAffectedVersion.size());
		
		// for each issue
		int processed = 1;
		for (String issueCode : issuesWithSeveralAffectedVersion) {
			List<Object[]> affectedVersionDate = zDao.getAffectedVersionDate(issueCode, project);
			// The release list is queried again for every issue and sorted in place, so the DAO
			// must hand back mutable lists.
			List<Object[]> releaseOfProject = zDao.getReleaseOfProject(project);
			
			//sort by date
			Collections.sort(affectedVersionDate, dateComp); // ascending order
			Collections.sort(releaseOfProject, dateComp);
			
			//for each affected version
			for (Object[] affected : affectedVersionDate) {
				
				// The last affected version has no successor to compare with, so the loop stops
				// there; indexOf finds rows by identity, since arrays keep Object's equals.
				if(affectedVersionDate.indexOf(affected) == affectedVersionDate.size() - 1){
					break;
				}
				Object[] nextAffected = affectedVersionDate.get(affectedVersionDate.indexOf(affected) + 1);
				
				// The sublist starting at the current row makes the helper look up the current
				// affected version's date, not the issue's earliest one.
				int releaseIndex = releaseOfProject.indexOf(getReleaseOfFirstAffectedVersion(affectedVersionDate.subList(affectedVersionDate.indexOf(affected), affectedVersionDate.size()), releaseOfProject));
				// No matching release, or no release after it, leaves nothing to compare with.
				if(releaseIndex < 0 || releaseIndex == releaseOfProject.size() - 1){
					continue;
				}
				Object[] releaseAfter = releaseOfProject.get(releaseIndex + 1);
				// Example: releases 1.0 (Jan), 1.1 (Mar), 1.2 (May), affected 1.0 and 1.2; for 1.0
				// the release after is 1.1, whose date differs from 1.2's, so 1.1 is recorded as
				// missing.
				if(((Date)nextAffected[1]).compareTo((Date) releaseAfter[1]) != 0 ){
					// gap in the affected versions
					ZombieBug bug = new ZombieBug();
					bug.setIssuecode(issueCode);
					bug.setAffectedVersion((String) affected[0]);
					bug.setMissingVersion((String) releaseAfter[0]);
					bug.setProject(project);
					bugs.add(bug);
				}

			}
			log.info( processed + " of " + issuesWithSeveralAffectedVersion.size() + " processed");
			processed++;
		}

		//insert bugs
		Transaction transaction = zDao.beginTransaction();
		for (ZombieBug g : bugs) {
			zDao.insertZombieBug(g);
		}
		transaction.commit();
	}
	
	@Override
	public void validateParameter() {

	}
	
	/**
	 * Returns the first release whose date equals the list's first element's date, or null, which
	 * indexOf then turns into -1.
	 */
	public Object[] getReleaseOfFirstAffectedVersion(List<Object[]> affectedVersion, List<Object[]> releasesOfProject){
		Object[] affectedVersionDate = affectedVersion.get(0);
		
		for (Object[] release : releasesOfProject) {
			if(((Date)release[1]).compareTo((Date)affectedVersionDate[1]) == 0){
				return release;
			}
		}
		return null;
	}

}
