/*
 * Mines exception names and stack traces from the issues of listed projects and stores one report
 * per project. analyzeExceptionInformation reads project names from a classpath file and loads
 * each project's issues through the issue DAO. It joins each issue's comments into one text and
 * hands the body and comments to ExceptionMiningUtil. Issues with at least one exception become
 * ExceptionalIssue objects, whose exceptions are first swapped for their stored rows by
 * getExceptionInformation. The string helpers then fold those issues into the report fields before
 * the report DAO persists and commits the report.
 */
package br.ufrn.backhoe.offlineanalysis;

import br.ufrn.backhoe.persistence.ExceptionalIssueDAO;
import br.ufrn.backhoe.persistence.ExceptionalIssueReportDAO;
import br.ufrn.backhoe.persistence.HibernateGHTorrentIssueDAO;
import br.ufrn.backhoe.persistence.MinedExceptionDAO;
import br.ufrn.backhoe.repminer.model.ExceptionalIssue;
import br.ufrn.backhoe.repminer.model.ExceptionalIssueReport;
import br.ufrn.backhoe.repminer.model.GHTorrentIssue;
import br.ufrn.backhoe.repminer.model.GHTorrentIssueComment;
import br.ufrn.backhoe.repminer.model.GHTorrentProject;
import br.ufrn.backhoe.repminer.model.MinedException;
import br.ufrn.backhoe.repminer.model.MinedStackTrace;
import br.ufrn.backhoe.repminer.utils.ExceptionMiningUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.hibernate.Transaction;

public class ExceptionStackTracesAnalysis {



	private ExceptionalIssueDAO exceptionIssueDAO;
	private ExceptionalIssueReportDAO streportDAO;
	private MinedExceptionDAO minedExceptionDAO;
	private HibernateGHTorrentIssueDAO issuesDAO;

	/**
	 * Filled once in the constructor from javaexceptions.properties on the classpath and exposed
	 * through getProperties.
	 */
	private Properties prop = new Properties();

	/**
	 * Creates the DAOs and loads the properties; the try-with-resources closes the resource
	 * stream, and an IOException from loading is passed to the caller.
	 */
	public  ExceptionStackTracesAnalysis() throws IOException {
		issuesDAO = new  HibernateGHTorrentIssueDAO();
		//Hibernate
		streportDAO = new ExceptionalIssueReportDAO();
		minedExceptionDAO = new MinedExceptionDAO();
		try (InputStream propStream = ExceptionStackTracesAnalysis.class.getClassLoader().getResourceAsStream("javaexceptions.properties")) {
			prop.load(propStream);
		}

	}

	public Properties getProperties() {
		return prop;
	}

	/**
	 * A non-null string comes back with each NUL character (code 0) replaced by a space, e.g.
	 * "a\0b" becomes "a b".
	 */
	public String avoidNull (String obj) {

		if (obj == null) {
			if (obj instanceof String) {
				obj = new String("");
			}
		} else { // not null
			if (obj instanceof String) {
				obj = obj.replace((char) 0, ' ');
			}
		}

		return obj;
	}


	/**
	 * Handles one project per line and persists that project's report before reading the next
	 * line, so reports for earlier lines stay stored if a later project fails. Lines that are
	 * empty after trimming are skipped.
	 */
	public void analyzeExceptionInformation(String fileName) throws IOException {

		String line = null;
		String proj_name = null;

		// read projects from file
		InputStream stream = ExceptionStackTracesAnalysis.class.getClassLoader().getResourceAsStream(fileName); 
		InputStreamReader isr = new InputStreamReader(stream);
		BufferedReader br1 = new BufferedReader(isr);

		HashMap<String,GHTorrentProject> projs = new HashMap<String,GHTorrentProject>();

		int cont = 0;
		boolean eh_android = false; 

		HashSet<MinedException> allExceptionsPerProject = new HashSet<MinedException>();

		try {
			// percorre o arquivo de leitura
			while (br1.ready()) { 


				line = br1.readLine();

				proj_name = line.trim();

				// Each project gets its own set, created on every line before any of
				// this project's exceptions are added.
				allExceptionsPerProject = new HashSet<MinedException>();

				if (proj_name.equals("")) continue;

				System.out.println("Analisando stacks no projeto: "+proj_name);

				// All issues of the project are loaded into memory at once, and each is examined
				// in list order.
				List<GHTorrentIssue> issues = issuesDAO.findIssuesPerProject(proj_name);




				ArrayList<ExceptionalIssue> exceptional_issues = new ArrayList<ExceptionalIssue>();

				int cont_st_issue = 0;

				for (int i = 0; i < issues.size(); i++) {
					System.out.println ("Analizando issue: "+i);

					GHTorrentIssue issue = issues.get(i);
					String repo = issue.getRepo();
					Long original_id = issue.getId();
					String title = issue.getTitle(); 
					String body = issue.getBody();
					List<GHTorrentIssueComment> comments = issue.getComments(); 

					System.out.println("Body: \n\n "+body);
					StringBuffer allcomstr = new StringBuffer();

					// junta todos os comentarios em um unico texto
					for (int j = 0; j < comments.size(); j++) {
						GHTorrentIssueComment comment = comments.get(j); 

						// With two comments the joined text is
						// "\nCOMMENT1:\n<first>\nCOMMENT2:\n<second>"; it stays empty when the
						// issue has no comments.
						allcomstr.append("\nCOMMENT"+(j+1)+":\n"+comment.getBody());
					}

					ExceptionMiningUtil miner = new ExceptionMiningUtil();

					String allcom = allcomstr.toString();



					// Traces are extracted separately from the body and from the comments so the
					// issue keeps them as two strings, while the exceptions below come from both
					// texts joined.
					ArrayList<MinedStackTrace> traces_body = ExceptionMiningUtil.extractStackTracesObj(body, repo, original_id);

					ArrayList<MinedStackTrace> traces_comments = ExceptionMiningUtil.extractStackTracesObj(allcom, repo, original_id);


					// obter todas as excessoes encontradas no body e nos comentarios das issues .	
					HashSet<MinedException> exceptions_per_issue = ExceptionMiningUtil.extractExceptionObj(body+allcom);


					// Issues without any detected exception are dropped here even if traces were
					// found, so every counted stack issue is also an exceptional issue.
					if (exceptions_per_issue != null && exceptions_per_issue.size() > 0) {
						System.out.println("Tem pelo menos 1 excecao. ");
						ArrayList complete_set = null;
						// complete_set stays null when neither part has a trace; otherwise it
						// holds the body traces, then the comment traces.
						if ( (traces_body != null && traces_body.size() > 0) || (traces_comments != null && traces_comments.size() > 0)) {
							cont_st_issue++;
							System.out.println("Tem pelo menos 1 stack. ");
							complete_set = new ArrayList();
							complete_set.addAll(traces_body);
							complete_set.addAll(traces_comments);
						}


						// Swaps the detected exceptions for their database rows, so the issue and
						// the project-wide set refer to stored entities.
						exceptions_per_issue = getExceptionInformation(exceptions_per_issue);

						ExceptionalIssue excissue = new ExceptionalIssue(repo,original_id,title,body,allcom,
								toStringNotNull(traces_body), toStringNotNull(traces_comments),toStringNotNull(exceptions_per_issue),
								complete_set, exceptions_per_issue);

						exceptional_issues.add(excissue);

						allExceptionsPerProject.addAll(exceptions_per_issue);


					}

					System.out.println("Finalizando analise de issue..."); 

				}


				System.out.println("Finalizando analise do projeto...");

				System.out.println("Project:"+proj_name+". Number of stack_issues: "+cont_st_issue);



				// aqui vamos criar um report minerado
				System.out.println("Vai criar report..");

				// The counts come from three levels: all issues loaded, the issues with
				// exceptions, and those among them that also had a trace.
				ExceptionalIssueReport report = new ExceptionalIssueReport();

				report.setRepo(proj_name);
				report.setNum_all_issues(issues.size());
				report.setNum_exc_issues(exceptional_issues.size());
				report.setNum_stack_issues(cont_st_issue);
				report.setExc_issues_ids(getIDs(exceptional_issues));
				report.setExc_issues(exceptional_issues);
				report.setStack_traces_str(getStackTracesStr(exceptional_issues));
				// Uses the HashSet's iteration order, so the order of names in this string is not
				// fixed.
				report.setExceptions_list(allExceptionsPerProject.toString());
				report.setStacks_issues_ids(getIDs_StacksOnly(exceptional_issues));
				report.setExc_issues_ids(getIDs(exceptional_issues));
				report.setMined_exceptions(allExceptionsPerProject);



				cont_st_issue = 0; // zerar para o outro projeto

				System.out.println("Vai armazenar...");
				// salvando objeto
				streportDAO.persistAndCommit(report);
				System.out.println("armazenou report...");

				System.gc();

			} // end of while

			System.out.println(" FINAL DO PROCESSAMENTO ");

		}  // fim do try
		finally {

			System.out.println(" FINAL DO PROCESSAMENTO ");
			if (br1!= null) { try{ br1.close(); } catch(IOException e) { e.printStackTrace(); }  }


		}



	}


	/**
	 * Only issues flagged with a stack trace contribute. One such issue yields "TRACE body
	 * [\n<body traces>\n]\nTRACE comment [\n<comment traces>\n]\n", and an empty list yields "".
	 */
	public String getStackTracesStr(ArrayList<ExceptionalIssue> issues) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0 ; i < issues.size(); i++) {
			if (issues.get(i).isHas_stacktrace()) {
				buf.append("TRACE body ["+"\n");
				buf.append(issues.get(i).getTraces_body_str()+"\n]\n");
				buf.append("TRACE comment ["+"\n");
				buf.append(issues.get(i).getTraces_comments_str()+"\n]\n");
			}

		}

		return buf.toString();

	}



	/**
	 * Each id is followed by a comma, so ids 5 and 9 give "5,9," and an empty list gives "".
	 */
	public String getIDs (ArrayList<ExceptionalIssue> issues) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < issues.size(); i++) {
			buf.append(issues.get(i).getOriginal_id()+",");
		}

		return buf.toString();
	}

	/**
	 * Same comma-terminated format as getIDs, restricted to issues flagged with a stack trace.
	 */
	public String getIDs_StacksOnly (ArrayList<ExceptionalIssue> issues) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < issues.size(); i++) {
			if (issues.get(i).isHas_stacktrace())
				buf.append(issues.get(i).getOriginal_id()+",");
		}

		return buf.toString();
	}






	/**
	 * Null and empty collections both map to "", so the ExceptionalIssue string fields are filled
	 * in either case.
	 */
	public String toStringNotNull(Collection objectSet) {

		if (objectSet != null && objectSet.size() >0)
			return objectSet.toString();

		else 
			return "";

	}


	// troca cada excecao detectada pela versao armazenada no banco, persistindo as que ainda nao existem
	private HashSet<MinedException> getExceptionInformation(HashSet<MinedException> exceptionsDetected) {

		HashSet<MinedException> exceptionsDetectedStored = new HashSet<MinedException>();

		for (MinedException ex : exceptionsDetected) {

			// Looks the exception up by its full name; a null result means no row exists yet and
			// triggers the insert below.
			MinedException excep = minedExceptionDAO.searchByFullName(ex.getName());

			if (excep == null) {
				System.out.println("EXCECAO NAO EXISTE: "+ex.getName());
				excep = new MinedException(ex.getName());
				// stored in its own transaction, since a query outside one does not flush it
				Transaction tx = minedExceptionDAO.beginTransaction();
				minedExceptionDAO.persist(excep);
				minedExceptionDAO.commit(tx);

				// Reloaded after the commit, so the returned set holds the instance the query
				// gives back rather than the newly built object.
				excep = minedExceptionDAO.searchByFullName(excep.getName()); // devolve o objeto do banco
			} else
				System.out.println("EXCECAO EXISTE: "+ex.getName());

			exceptionsDetectedStored.add(excep);
		}


		return exceptionsDetectedStored;


	}



	/**
	 * Runs the analysis over the project list top_exception_projects.txt on the classpath; an
	 * IOException is printed, not rethrown.
	 */
	public static void main(String[] args) {

		try {

			String fileName = "top_exception_projects.txt";

			ExceptionStackTracesAnalysis analysisEST = new ExceptionStackTracesAnalysis();
			analysisEST.analyzeExceptionInformation(fileName);

		} catch (IOException io) {
			io.printStackTrace();
		} 

	}


}
