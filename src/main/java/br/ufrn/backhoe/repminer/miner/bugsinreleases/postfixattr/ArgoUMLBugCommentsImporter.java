/*
 * Reads saved ArgoUML issue HTML pages and stores each comment of the selected issues in the
 * bugcomments2 table. performSetup obtains the DAO, and performImport then calls parseHtml and
 * writes every comment it returns. parseHtml keeps only the pages whose bug id appears in the
 * DAO's prediction issue list. It walks the desc1, desc2, ... elements in order, treating desc1 as
 * the report itself. Dates are cut out of the comment header by processDate and parsed. Comments
 * whose date does not parse are stored with the epoch date.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugComments;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Importador dos comentários do Argo
 * */
public class ArgoUMLBugCommentsImporter extends BugCommentsImporter{
	/**
	 * Set only by performSetup; parseHtml and performImport both use it, so setup has to run
	 * before either of them.
	 */
	private SevereBugDAO dao;
	
	public static void main(String[] args){
		
		String importdir = "C:\\workspace-data\\prenoticed-bugs\\htmls\\argouml\\nondefects";
		ArgoUMLBugCommentsImporter imp = new ArgoUMLBugCommentsImporter();		
		imp.setImportDirectory(importdir);
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public List<BugComments> parseHtml() throws IOException {
		// The cast requires the factory to hand back a HibernateSevereBugDAO, because
		// issuesReleasesInsidePrediction is only reached through that type.
		List<IssueContents> issues = ((HibernateSevereBugDAO) dao).issuesReleasesInsidePrediction();
		List<String> bugIds = new ArrayList<String>();
		
		for(IssueContents issue : issues){
			String bug_id = issue.getBug_id();
			bugIds.add(bug_id);			
		}
		
		List<BugComments> bugcomments = new ArrayList<BugComments>();		
		File f = new File(importDirectory);
		for(File html : f.listFiles()){
			
			// Subdirectories and any file whose name contains history are skipped, so only plain
			// issue pages are parsed.
			if(html.isDirectory() || html.getName().contains("history"))
				continue;
			
			Document doc = Jsoup.parse(html, "UTF-8");
			
			
			
			Element change_form = doc.getElementById("changeform");
			
			// The bug id is the value attribute of a fixed nested element under changeform; a page
			// without that element or that nesting throws here and stops the whole parse.
			String bug_id = change_form.child(0).child(0).child(2).attr("value");
			if(!bugIds.contains(bug_id))
				continue;
			
			
			
			int i = 1;
			// Comment elements are numbered from desc1 upward; the first missing number ends the
			// issue, so a gap hides every later comment.
			while(true){
				
				String id = "desc" + i;
				Element e = doc.getElementById(id);
				if(e == null){
					break;
				}
				String author = "";
				String comment = "";
				String date = "";
				// Comment headers nest the author one level below the header text, and that header
				// text also holds the date.
				if(!id.equals("desc1")){
					author = e.child(0).child(0).child(0).text();				
					comment = e.child(1).text();				
					date = e.child(0).child(0).text();
					date = processDate(date);
				}else{
					author = "bug-reporter";
					comment = e.child(0).text();
					// These placeholders never match the date pattern, so the report entry always
					// gets a null parsed date and is later stored with the epoch date.
					date = "bug-creationdate";
				}
				
				SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", null);
				Date dateParsed = null;
				try{
					// A failed parse, including a null date from processDate, is only printed and
					// leaves dateParsed null.
					dateParsed = sdf.parse(date);
				}catch(Exception dfe){
					dfe.printStackTrace();
				}
				
				BugComments bc = new BugComments();
				bc.setAuthor(author);				
				bc.setBug_id(bug_id);
				bc.setComment(comment);
				bc.setDate(date);
				bc.setDateParsed(dateParsed);
				
				
				
				bugcomments.add(bc);
				i++;
			}
		}
		return bugcomments;
	}

	/**
	 * The match runs from the first weekday abbreviation to the end of the line and is cut to 30
	 * characters. For example, "by x Tue Mar 04 10:11:12 -0300 2008 ago" yields "Tue Mar 04
	 * 10:11:12 -0300 2008". It returns null if no weekday appears.
	 */
	private String processDate(String date) {
		Pattern p = Pattern.compile("((Wed)|(Sun)|(Mon)|(Tue)|(Thu)|(Fri)|(Sat))(.)+");
		Matcher m = p.matcher(date);
		String result = null;
		if(m.find()){
			result = m.group();	
		}
		if(result != null && result.length() > 30)
			result = result.substring(0, 30);
		return result;
	}


	@Override
	public void validateParameter() throws Exception {

	}

	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		List<BugComments> bugCommentsList = parseHtml();
		// All inserts share one transaction, so any failure rolls back every comment of the run.
		Transaction tx = dao.beginTransaction();
		try{
		for(BugComments bc : bugCommentsList){

			StringBuilder sb = new StringBuilder();
			sb.append("insert into bugcomments2 values(");
			// aspas simples duplicadas para não quebrar o literal SQL
			sb.append("'" + String.valueOf(bc.getBug_id()).replace("'", "''") + "', ");
			sb.append(":param1, ");			
			sb.append(":param2, ");
			sb.append(":param3)");
			sb.append(";");
			String sql = sb.toString();
			// Comments without a parsed date are stored with the epoch date, so that value marks
			// an unknown date in bugcomments2.
			if(bc.getDateParsed() == null){
				SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);
				Date date = sdf.parse("1970-01-01");
				bc.setDateParsed(date);
			}
			dao.executeSQLWithThreeParams(sql, bc.getComment(), bc.getDateParsed(), bc.getAuthor());

		}
		
		tx.commit();
		}catch(Exception e){
			tx.rollback();
			throw e;
		}
		
	}

}
