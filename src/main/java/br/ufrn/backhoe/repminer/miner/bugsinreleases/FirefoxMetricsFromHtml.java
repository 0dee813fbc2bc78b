/*
 * Imports saved bug-tracker pages for one release into the database and, if asked, counts fixes
 * per author. performSetup reads the folder, release label, release date and DAOs from the
 * parameter map. performImport walks the HTML files: each "history" page starts a new
 * IssueContents through buildIssueActivities, and the next non-history page fills that same object
 * through populateIssueContents, so each history file must be listed before its bug page. The
 * issues are then persisted in batches, each alongside a copy without a release, and
 * calculateNumberOfFixesPerAuhor groups those release-less copies by the author of their latest
 * FIXED change.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.AuthorBugFixDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.constants.BugMetricsFromHtmlConsts;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.AuthorBugFixes;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.utils.DateUtils;
import br.ufrn.backhoe.repminer.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FirefoxMetricsFromHtml extends MetricsFromHtml {

	
	private static final Logger log=Logger.getLogger(FirefoxMetricsFromHtml.class);
	
	/**
	 * Set by performSetup from the parameter map; release and releaseDate are copied onto every
	 * issue that populateIssueContents fills.
	 */
	private String directory;
	private SevereBugDAO bugDao;
	private AuthorBugFixDAO abfDao;	
	private String release;	
	private Date releaseDate;	
	private boolean checkdatabasebugs;
	
	/**
	 * Runs one import per subfolder of the base folder. The folder name is split on "_": the first
	 * part is the release label and the second is parsed as yyyy-MM-dd, so a name like
	 * "R_yyyy-MM-dd" gives release "R" and that date.
	 */
	public static void main(String[] args){
		
		String directory_FIREFOX_RELEASES_BASE="C:\\sample-user\\prenoticed-bugs\\htmls\\firefox\\releases\\";
		
		
		FirefoxMetricsFromHtml importer=	null;
		
		for(File f : new File(directory_FIREFOX_RELEASES_BASE).listFiles()){
			if(f.isDirectory()){
				String[] releases=f.getName().split("\\_");	
				importer=new FirefoxMetricsFromHtml();
				Map<String, Object> parameters=new HashMap<String, Object>();
				parameters.put("directory",f.getPath());
				parameters.put("populateIssues",true);
				parameters.put("calculateMetrics",false);
				parameters.put("updateReporters",false);
				parameters.put("release",releases[0]);
				parameters.put("checkdatabase",true);
				SimpleDateFormat simpleDateFormat=DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);
				importer.setParameters(parameters);
	
				try {	
					// A folder name without "_" or with an unparsable date throws here; the catch
					// prints it and the loop goes on to the next folder.
					parameters.put("releaseDate",simpleDateFormat.parse(releases[1]));
					importer.executeImport();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Finds every table whose HTML contains "Who" and turns each data row into an IssueActivity
	 * appended to the issue. A five-cell row holds who, date, what, old value and new value. A
	 * shorter row holds only what, old and new, and takes its author and date from the last
	 * five-cell row, which is why who and date are kept outside the row loop.
	 */
	@Override
	protected void buildIssueActivities(IssueContents issueContents,Document document) throws ParseException {
		
		
		List<Element> tables=document.getElementsByTag("table");
		for(Element table : tables){
			if(table.toString().contains("Who")){
				Elements trs=table.getElementsByTag("tr");					
				
				String who=""; 
				String date="";
				
				for ( Element tr : trs){
					// Any row whose markup contains "Who" is treated as the header and skipped.
					if(tr.toString().contains("Who")){
						continue;
					}
					
					
					IssueActivity issueActivity = new IssueActivity();
					Elements tds=tr.getElementsByTag("td");
					if(tds.size()==5){
												
						who=tds.get(0).text();
						date=tds.get(1).text();
						
						String what=tds.get(2).text();
						String oldvalue=tds.get(3).text();
						String newvalue=tds.get(4).text();
						
						what= removePossibleInvalidCharacters(what) ;
						oldvalue=removePossibleInvalidCharacters(oldvalue);
						newvalue=removePossibleInvalidCharacters(newvalue);
						issueActivity.setAuthor(who);
						// A date that doesn't match DATE_PATTERN throws ParseException, which
						// leaves buildIssueActivities and ends the whole import.
						issueActivity.setDate(DateUtils.getSimpleDateFormat(BugMetricsFromHtmlConsts.DATE_PATTERN.getValue(), null).parse(date));
						issueActivity.setOldvalue(oldvalue);
						issueActivity.setNewvalue(newvalue);
						issueActivity.setWhat(what);
						
					}else{
						// rows without who/date cells continue the previous change
						issueActivity.setAuthor(who);
						issueActivity.setDate(DateUtils.getSimpleDateFormat(BugMetricsFromHtmlConsts.DATE_PATTERN.getValue(), null).parse(date));

						String what=tds.get(0).text();
						String oldvalue=tds.get(1).text();
						String newvalue=tds.get(2).text();
						
						what= removePossibleInvalidCharacters(what) ;
						oldvalue=removePossibleInvalidCharacters(oldvalue);
						newvalue=removePossibleInvalidCharacters(newvalue);
						issueActivity.setWhat(what);
						issueActivity.setOldvalue(oldvalue);
						issueActivity.setNewvalue(newvalue);
					}
					
					issueContents.getActivities().add(issueActivity);
					
				}
			}
		}		
	}


	/**
	 * Delegates with a null bug id, so the issue's bug_id is set to null.
	 */
	@Override
	protected void populateIssueContents(IssueContents issueContents,Document document) throws ParseException {
		populateIssueContents(issueContents,document,null);		
	}
	
	/**
	 * Reads the bug page by fixed child positions in the DOM, so a change in page layout shifts
	 * every index below. A missing summary or description is only logged and leaves an empty
	 * string. A missing element elsewhere throws and ends the import.
	 */
	protected void populateIssueContents(IssueContents issueContents,Document document,String bug_id) throws ParseException {
		
		String status="";	
		String resolution="";
		String short_desc="";
		
		try{
			short_desc=document.getElementById("summary").child(0).child(1).child(1).text();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		String description="";
		
		try{
			description= document.getElementsByClass("bz_first_comment").first().child(2).text();
		}catch (Exception e) {
			System.out.println("bug_id: "+bug_id+" does not have description.");
			
		}

		description=removePossibleInvalidCharacters(description);								
						
		
		

		Element tdLeft=document.getElementById("changeform").child(6);
		Element table= tdLeft.child(0).child(0).child(0);
		Element tableRight= tdLeft.child(0).child(0).child(2);
		
		// The status text is split on spaces after "Status: " is removed. "RESOLVED FIXED" gives
		// status RESOLVED and resolution FIXED. A single word such as "NEW" gives status NEW and a
		// null resolution. With three or more words, only the first is kept and the resolution is
		// null.
		String[] bug_status_resolution=table.child(0).child(0).child(0).text().replace("Status: ", "").split(" ");
		if(bug_status_resolution.length!=2){
			status=bug_status_resolution[0];
			resolution=null;
		}else if(bug_status_resolution.length==2){
			status=bug_status_resolution[0];
			resolution=bug_status_resolution[1];
		}
		
		String product=table.child(0).child(0).child(4).child(1).text();
		String component=table.child(0).child(0).child(6).child(1).text();
		String opSys=table.child(0).child(0).child(8).child(1).text();		
		// Priority and severity share one cell separated by a space, so "P2 normal" gives priority
		// P2 and severity normal.
		String[] prioritySeverity=table.child(0).child(0).child(10).child(1).text().split(" ");
		
		String priority=prioritySeverity[0];
		String severity=prioritySeverity[1];


		String milestone=table.child(0).child(0).child(11).child(1).text();
		String assignedTo= table.child(0).child(0).child(12).child(1).child(0).child(0).child(0).text();
		
		// Characters 10 to 29 of each of these texts are taken as the date and parsed below with
		// the pattern "yyyy-MM-dd HH:mm z".
		String creationDate_date=tableRight.child(0).child(0).child(0).text().substring(10,30);
		String updateDateGenerated=tableRight.child(0).child(0).child(1).text().substring(10,30);
		String reporter=tableRight.child(0).child(0).child(0).text();
		reporter=reporter.substring(34, reporter.length());

		// The reporter alias is the reporter link's href with the "mailto:" prefix removed.
		String reporterSplit =tableRight.child(0).child(0).child(0).child(1).child(0).child(0).attr("href").replace("mailto:", "");

		
		SimpleDateFormat simpleDateFormat= DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm z",null);
		Date creationDate=  simpleDateFormat.parse(creationDate_date);
		Date lastUpdateDate= simpleDateFormat.parse(updateDateGenerated);
		
		
	
		issueContents.setAssigned_to(assignedTo);
		issueContents.setBug_id(bug_id);
		issueContents.setBug_severity(severity);
		issueContents.setBug_status(status);
		issueContents.setComponent(component);
		issueContents.setCreationDate(creationDate);
		issueContents.setLastUpdateDate(lastUpdateDate);
		issueContents.setOp_sys(opSys);
		issueContents.setPriority(priority);
		issueContents.setProduct(product);
		issueContents.setResolution(resolution);
		issueContents.setShort_desc(short_desc);
		issueContents.setDescription(description);
		issueContents.setReporter(reporter);
		issueContents.setRelease(release);
		issueContents.setReleaseDate(releaseDate);
		issueContents.setTarget_milestone(milestone);
		issueContents.setReporteralias(reporterSplit);
		
	}



	/**
	 * Encodes the text as UTF-8 and turns each zero byte into a space (0x20). In UTF-8 a zero byte
	 * only ever encodes the NUL character, never part of a multibyte sequence, so only NULs
	 * change. On any exception, including null input, the argument is returned as it was.
	 */
	private String removePossibleInvalidCharacters(String string) {
		try{
			   
			byte[] b = string.getBytes("UTF-8");
			for (int i = 0; i<b.length; i++) {
			  if (b[i] == (byte)0x0) {
			    b[i] = (byte) 0x20;
			  }
			}
			
			string=new String(b, "UTF-8");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return string;
	}


	@Override
	public void validateParameter() throws Exception {		
	}

	/**
	 * Unboxing the "checkdatabase" entry throws if it is absent, so that key must be in the map.
	 */
	@Override
	public void performSetup() throws Exception {
		this.directory=(String) this.parameters.get("directory");			
		this.bugDao =FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao(); 
		this.abfDao =FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getAuthorBugFixDAO(); 
		this.release=(String)parameters.get("release");
		this.releaseDate=(Date)parameters.get("releaseDate");
		this.checkdatabasebugs=(Boolean) parameters.get("checkdatabase");
	}

	@Override
	public void performImport() throws Exception {
		// The "populateIssues" key is required: a missing entry throws on unboxing.
		boolean populateIssues=((Boolean) parameters.get("populateIssues")).booleanValue();
		
		if(populateIssues){
			

			List<File> htmlfiles=FileUtils.listFilesFromDirectory(new File(this.directory));
			log.info(htmlfiles.size()+"files to process");
			
			int count=1;
			List<IssueContents> issueContentsList=new ArrayList<IssueContents>();
			IssueContents issueContents = null;
			Document document;
			for(File file : htmlfiles){
				if(!file.isDirectory()){
					document = Jsoup.parse(file, "UTF-8");	
					// The bug id is the text after "?id=" in the content attribute of the
					// document's first child's first child's fourth child; a page without "?id="
					// there throws an index exception.
					String bug_id=document.child(0).child(0).child(3).attr("content").split("\\?id=")[1];

					// A history page creates a new issue; any other page fills the issue created
					// most recently.
					if(file.getName().contains("history")){
						
												
						issueContents = new IssueContents();
						buildIssueActivities(issueContents,document);
						issueContentsList.add(issueContents);
						
					}else{
						
							populateIssueContents(issueContents,document,bug_id);
						
					}
						log.info(count+" file processed of "+htmlfiles.size());
						count++;
					}					
			}
			
			// A failed persist rolls back the open batch and stops the import.
			Transaction tx=bugDao.beginTransaction();
			int counter=0;
			for(IssueContents issueToSave : issueContentsList){
				try {
					counter++;
					bugDao.persist(issueToSave);
					
					// Each issue is stored twice: once with its release, and once as a copy with a
					// null release. calculateNumberOfFixesPerAuhor reads those release-less copies
					// through loadNullReleasesIssueContents.
					IssueContents cloneWithNullRelease=issueToSave.cloneWithNullRelease();					
					bugDao.persist(cloneWithNullRelease);
					
					// The counter is reset only after it passes 300, so a commit happens every 301
					// issues (602 persist calls).
					if(counter>300){
						tx.commit();
						tx=bugDao.beginTransaction();
						counter=0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					tx.rollback();
					throw e;
				}
			}
			
			// Commits whatever is left of the last batch; with no issues, the transaction simply
			// commits empty.
			try {
				tx.commit();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}	
			
		}

		// Runs even when populateIssues is false, working on rows stored earlier;
		// "calculateMetrics" must be present in the map.
		if((Boolean)parameters.get("calculateMetrics")){
			calculateNumberOfFixesPerAuhor();	
		}
		
	}

	
	/**
	 * Maps each author to the FIXED activities they made on the release-less issues. Issues
	 * without a FIXED activity are skipped. One AuthorBugFixes per distinct author is then
	 * persisted, all in a single transaction.
	 */
	private void calculateNumberOfFixesPerAuhor(){		
		
		@SuppressWarnings("unchecked")
		List<IssueContents> issueContents=bugDao.loadNullReleasesIssueContents();
		Map<String, List<IssueActivity>> authorFixesRelation=new HashMap<String, List<IssueActivity>>();
		for(IssueContents issueContent: issueContents){
			
			IssueActivity fixActivity=getLastFixedActivity(issueContent);
			
			if(fixActivity == null)
				continue;

			List<IssueActivity> fixActivities = authorFixesRelation.get(fixActivity.getAuthor());
			
			if(fixActivities !=null){
				fixActivities.add(fixActivity);
				authorFixesRelation.put(fixActivity.getAuthor(), fixActivities);
			}else{
				
				List<IssueActivity> iaList=new ArrayList<IssueActivity>();
				iaList.add(fixActivity);
				authorFixesRelation.put(fixActivity.getAuthor(), iaList);				
			}			
		}
		
		List<AuthorBugFixes> authorBugFixesList=new ArrayList<AuthorBugFixes>();
		
		for(Map.Entry<String, List<IssueActivity>> entry :authorFixesRelation.entrySet()){
			String author=entry.getKey();
			List<IssueActivity> fixActivities= entry.getValue();
			
			AuthorBugFixes authorBugFixes=new AuthorBugFixes();
			authorBugFixes.setAuthor(author);
			authorBugFixes.setFixActivities(fixActivities);
			authorBugFixesList.add(authorBugFixes);
			
		}
		
		Transaction transaction = abfDao.beginTransaction();
		for(AuthorBugFixes abf : authorBugFixesList){			
			abfDao.persist(abf);			
		}	
		transaction.commit();
	}
	
	/**
	 * Returns the activity whose new value is exactly "FIXED" with the latest date, or null if
	 * there is none. Only a strictly later date replaces the current pick, so with two FIXED
	 * entries on the same date, the one earlier in the list wins.
	 */
	private IssueActivity getLastFixedActivity(IssueContents issueContent) {
		
		IssueActivity lastFixedActivity=null;
		
		for(IssueActivity issuesActivity :issueContent.getActivities()){
			if(issuesActivity.getNewvalue().equals("FIXED")){
				
				if(lastFixedActivity==null){
					lastFixedActivity=issuesActivity;
				}else{
					int date=issuesActivity.getDate().compareTo(lastFixedActivity.getDate());
					if(date>0)
						lastFixedActivity=issuesActivity;					
				}	
			}	
		}
		
		return lastFixedActivity;
	}

	
}
