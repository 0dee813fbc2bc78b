/*
 * Reads saved bug pages from each subfolder of importDirectory, turns every numbered comment
 * element into a BugComments, and stores the comments as rows of bugcomments. performImport calls
 * parseHtml to gather all comments first, then runs one insert per comment inside a single
 * transaction that is committed after the loop. performSetup fills the dao field and has to run
 * before performImport. Plain files directly under importDirectory are skipped, as are files whose
 * name contains history.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugComments;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FirefoxBugCommentsImporter extends BugCommentsImporter{
	
	private AbstractDAO dao;

	public static void main(String[] args) {
		String dir = "c:\\researcher-workspace\\prenoticed-bugs\\htmls\\firefox\\releases";
		FirefoxBugCommentsImporter imp = new FirefoxBugCommentsImporter();
		imp.setImportDirectory(dir);
		try{
			imp.executeImport();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public List<BugComments> parseHtml() throws IOException {
		List<BugComments> bugcomments = new ArrayList<BugComments>();
		// One formatter serves the whole run. A date that fails to parse is left null, and the
		// comment is still stored.
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss z", null);
		File f = new File(importDirectory);
		for(File release : f.listFiles()){
			if(release.isDirectory()){
				for(File html : release.listFiles()){
					if(!html.getName().contains("history")){
						Document doc = Jsoup.parse(html, "UTF-8");
						// The bug id is the text after ?id= in the content attribute of the fourth
						// child of the first element under the root, so a value ending in ?id=123
						// gives 123.
						String bug_id = doc.child(0).child(0).child(3).attr("content").split("\\?id=")[1];
						// Comments carry the element ids c0, c1, c2 and so on. Reading a page
						// runs up to the highest such id, so missing ids in between are skipped.
						int maxId = -1;
						for(Element c : doc.getElementsByAttributeValueMatching("id", "^c\\d+$"))
							maxId = Math.max(maxId, Integer.parseInt(c.id().substring(1)));
						for(int i=0;i<=maxId;i++){
							String id = new StringBuilder("c").append(i).toString();
							Element e = doc.getElementById(id);
							if(e!=null){
								// The author is the mail address from a mailto link in the comment
								// header, with the mailto: prefix stripped.
								String author = e.child(0).child(2).child(1).child(0).attr("href").replace("mailto:", "");
								String comment = e.child(2).text();
								String date = e.child(0).child(4).text();
								Date parsed = null;
								try {
									parsed = sdf.parse(date);
								} catch (ParseException pe) {
									pe.printStackTrace();
								}
								
								BugComments bc = new BugComments();
								bc.setAuthor(author);
								bc.setBug_id(bug_id);
								bc.setComment(removePossibleInvalidCharacters(comment));
								bc.setDateParsed(parsed);
								
								bugcomments.add(bc);
							}
							else
								continue;
						}
					}
				}
			}
		}
		return bugcomments;
	}

	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		List<BugComments> bugCommentsList = parseHtml();
		Transaction tx = dao.beginTransaction();
		for(BugComments bc : bugCommentsList){
			
			StringBuilder sb = new StringBuilder();
			sb.append("insert into bugcomments values(");
			// Only the bug id is written into the SQL text, with its single quotes doubled. The
			// comment, parsed date and author are bound as :param1, :param2 and :param3, in that
			// order.
			sb.append(new StringBuilder("'").append(String.valueOf(bc.getBug_id()).replace("'", "''")).append("', ").toString());
			sb.append(":param1, ");
			sb.append(":param2, ");
			sb.append(":param3)");
			sb.append(";");
			
			String sql = sb.toString();
			
			dao.executeSQLWithThreeParams(sql, bc.getComment(), bc.getDateParsed(), bc.getAuthor());
			
		}
		tx.commit();
	}

	@Override
	public void validateParameter() throws Exception {}

	/**
	 * Encodes the text as UTF-8 and turns each zero byte into 32, a space. In UTF-8 a zero byte
	 * only stands for the NUL character, so the result is the input with every NUL replaced by a
	 * space. On any exception the trace is printed and the text comes back as it was.
	 */
	private String removePossibleInvalidCharacters(String text){
		try {
			byte[] b = text.getBytes("UTF-8");
			for(int i=0;i<b.length;i++){
				if(b[i]==0)
					b[i] = 32;
			}
			text = new String(b, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
