/*
 * Reads saved bug report pages and stores each comment element of class bz_comment as a row of
 * bugcomments2. performImport first collects every comment through parseHtml, then opens one
 * transaction, runs one insert per comment and commits once after the loop. performSetup fills the
 * dao field, so it must run before performImport. Pages are read two levels below importDirectory,
 * from the files inside each of its subfolders.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugComments;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EclipseBugCommentsImporter extends BugCommentsImporter {

	private SevereBugDAO dao;
	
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
			sb.append("insert into bugcomments2 values(");
			// The bug id and author are written into the SQL text with each single quote doubled,
			// so a value a'b becomes 'a''b'. The comment and the parsed date are bound as :param1
			// and :param2.
			sb.append(new StringBuilder("'").append(String.valueOf(bc.getBug_id()).replace("'", "''")).append("', ").toString());
			sb.append(":param1, ");
			sb.append(":param2, ");
			sb.append(new StringBuilder("'").append(String.valueOf(bc.getAuthor()).replace("'", "''")).append("')").toString());
			sb.append(";");
			
			dao.executeSQLUpdateWithTwoParam(sb.toString(), bc.getComment(), bc.getDateParsed());
		}
		tx.commit();
	}

	@Override
	public List<BugComments> parseHtml() throws IOException {
		List<BugComments> bugCommentsList = new ArrayList<BugComments>();
		File file = new File(importDirectory);
		File[] directories = file.listFiles();
		for(File child : directories){
			File[] htmls = child.listFiles();
			for(File html : htmls){
				// Files whose name contains history are skipped, and every other file is parsed as
				// an HTML page.
				if(!html.getName().contains("history")){
					Document doc = Jsoup.parse(html, "UTF-8");
					Elements comments = doc.getElementsByClass("bz_comment");
					for(Element comment : comments){
						BugComments bc = new BugComments();
						String text = comment.child(1).text();
						String date = comment.child(0).child(3).text();
						String[] tokens = null;
						try{
							// The author comes from the src of an image in the comment header. If
							// the first nested position is absent, child throws and the second
							// position is tried instead.
							tokens = comment.child(0).child(1).child(0).child(1).child(0).attr("src").split("/");
						}catch(Exception e){
							tokens = comment.child(0).child(1).child(0).child(0).child(0).attr("src").split("/");
						}
						// The author is the last path segment of that src, cut at its first @, so
						// a src of a/b/x@y gives x.
						String author = tokens[tokens.length-1].split("\\@")[0];
						
						String bug_id = doc.getElementById("changeform").child(2).attr("value");
						SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", null);
						Date dateParsed;
						try{
							dateParsed = sdf.parse(date);
						}catch(Exception e){
							// A date that does not match the pattern leaves dateParsed null, but
							// the raw text is still kept through setDate.
							dateParsed = null;
							e.printStackTrace();
						}
						bc.setAuthor(author);
						bc.setBug_id(bug_id);
						bc.setComment(text);
						bc.setDate(date);
						bc.setDateParsed(dateParsed);
						
						bugCommentsList.add(bc);
					}
				}
			}
		}
		return bugCommentsList;
	}

	@Override
	public void validateParameter() throws Exception {}

	public static void main(String[] args) {
		String directory = "C:\\researcher-workspace\\prenoticed-bugs\\htmls\\eclipse-releases";
		try{
			EclipseBugCommentsImporter bci = new EclipseBugCommentsImporter();
			bci.setImportDirectory(directory);
			bci.executeImport();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
