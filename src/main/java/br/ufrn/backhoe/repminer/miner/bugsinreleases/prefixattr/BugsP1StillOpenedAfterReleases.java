/*
 * For every release, counts the P1 bugs open from the release date to three months later and
 * writes one CSV row per release. Each row holds the version with "0-" in front, both dates and
 * the count. performSetup creates the DAOs, so it must run before performImport. outputDirectory
 * is used as the full path of the file.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.Release;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BugsP1StillOpenedAfterReleases extends Importer {
	
	private HibernateSevereBugDAO dao;
	private ReleaseDAO rDao;
	
	public static void main(String[] args) {
		String dir = "C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\openbugs_p1_releases.csv";
		BugsP1StillOpenedAfterReleases imp = new BugsP1StillOpenedAfterReleases();
		imp.setOutputDirectory(dir);
		try{
			imp.executeImport();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void performSetup() throws Exception {
		this.dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		this.rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
	}

	@Override
	public void performImport() throws Exception {
		
		List<Object[]> rows = new ArrayList<Object[]>();
		List<Release> releases = this.rDao.getAllReleases();
		
		for(Release release : releases){
			String version = release.getVersion();
			
			Date initialdate = release.getReleaseDate();
			// finaldate first points at the same Date object, but the Calendar computes a new
			// Date, so initialdate is never changed.
			Date finaldate = initialdate;
			
			Calendar cal = Calendar.getInstance();
			
			// moves the date three months ahead
			cal.setTime(finaldate);
			// Calendar.add clamps to the end of the month when the day does not exist, so the 30th
			// of November moves to the last day of February.
			cal.add(Calendar.MONTH, 3);
			
			finaldate = cal.getTime();
			
			// The window covers the release date up to that date plus three months, and the Number
			// the query returns is narrowed to an int.
			int openBugsP1 = this.dao.loadOpenBugsP1AfterReleaseIssueZilla(initialdate, finaldate).intValue();
			
			// Both dates are later written with Date.toString, which uses the default time zone.
			rows.add(new Object[]{"0-"+version, initialdate, finaldate, openBugsP1});
			
		}
		
		
		
		File file = new File(this.outputDirectory);
		file.createNewFile();
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		
		try{
			bw.write("release,release_date,final_date,number_of_open_p1_bugs" +"\n");
			
			for(Object[] row : rows){
				StringBuilder sb = new StringBuilder("");
				
				sb.append(row[0] + ",");
				sb.append(row[1] + ",");
				sb.append(row[2] + ",");
				sb.append(row[3] + "\n");
				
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
