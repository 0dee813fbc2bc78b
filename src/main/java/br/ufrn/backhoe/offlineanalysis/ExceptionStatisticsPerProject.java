/*
 * Builds per-project exception statistics from stored GitHub issue data.
 * storeFileProjectDescription first loads project names and descriptions from a classpath file
 * into project rows. generateReportForProjects later walks the stored projects in order,
 * optionally starting at a given name. For each project it calls generateReportPerProject, which
 * classifies every exception of every issue with the check methods. Reports are written in batches
 * through the report DAO, and the java.lang check reads the properties loaded in the constructor.
 */
package br.ufrn.backhoe.offlineanalysis;

import br.ufrn.backhoe.persistence.HibernateExceptionDAO;
import br.ufrn.backhoe.persistence.HibernateGHTorrentIssueDAO;
import br.ufrn.backhoe.persistence.HibernateGHTorrentProjectDAO;
import br.ufrn.backhoe.persistence.HibernateGHTorrentReportDAO;
import br.ufrn.backhoe.repminer.miner.ExceptionsGHTorrentMiner;
import br.ufrn.backhoe.repminer.model.GHTorrentIssue;
import br.ufrn.backhoe.repminer.model.GHTorrentProject;
import br.ufrn.backhoe.repminer.model.GHTorrentReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class ExceptionStatisticsPerProject {

	private HibernateGHTorrentProjectDAO projDAO;
	private HibernateGHTorrentReportDAO reportDAO;  // persiste o relatório de exceções por projeto.
	private HibernateGHTorrentIssueDAO issuesDAO;
	private HibernateExceptionDAO exceptionDAO;

	/**
	 * Read by checkJavaLangException, whose matches are against the values of this file.
	 */
	private Properties prop = new Properties();

	public ExceptionStatisticsPerProject() throws IOException {
		projDAO = new HibernateGHTorrentProjectDAO();
		issuesDAO = new HibernateGHTorrentIssueDAO();
		exceptionDAO = new HibernateExceptionDAO();
		reportDAO = new HibernateGHTorrentReportDAO();

		try (InputStream propStream = ExceptionStatisticsPerProject.class.getClassLoader().getResourceAsStream("javaexceptions.properties")) {
			prop.load(propStream);
		}

	}

	public Properties getProperties() {
		return prop;
	}

	/**
	 * A non-null string comes back with each NUL character replaced by a space; the project-file
	 * parser below relies on this for names and descriptions.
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
	 * Expects lines of the form name,description. Text after a second comma is dropped, e.g.
	 * "a/b,tool, v2" yields the description "tool".
	 */
	public void storeFileProjectDescription(String fileName) throws IOException {

		String line = null;
		String proj_name = null;
		String proj_desc = null;


		// read projects from file

		InputStream stream = ExceptionsGHTorrentMiner.class.getClassLoader().getResourceAsStream(fileName); 
		InputStreamReader isr = new InputStreamReader(stream);

		BufferedReader br1 = new BufferedReader(isr);

		HashMap<String,GHTorrentProject> projs = new HashMap<String,GHTorrentProject>();

		int cont = 0;
		boolean eh_android = false; 




		try {
			// percorre o arquivo de leitura
			while (br1.ready()) {



				cont ++;
				eh_android = false; 
				line = br1.readLine();

				String tokens[] = line.split(","); 

				proj_name = avoidNull(tokens[0]);

				// A line without a comma gets the description " ", which counts as blank in the
				// duplicate check below.
				if (tokens.length > 1)
					proj_desc = avoidNull(tokens[1]);
				else
					proj_desc = " ";

				// Both patterns must match the whole string, so one non-ASCII character in either
				// the name or the description skips the line.
				if (proj_name.matches("\\A\\p{ASCII}*\\z") && proj_desc.matches("\\A\\p{ASCII}*\\z")) {
					//ok nao mexe nesses

				} else {// ignora linhas com caracteres fora do ASCII
					continue;

				}

				// se tiver android muda para true
				if (proj_name.contains("Android") || proj_desc.contains("Android"))
					eh_android = true;



				//Instancia objeto GHTorrentProject
				GHTorrentProject gitpro = new GHTorrentProject(proj_name,proj_desc,eh_android," ",new Integer(0));

				// For a repeated name the first entry is kept, but a blank description such as " "
				// is replaced by the later line's description.
				if (!projs.containsKey(proj_name)) {
					projs.put(proj_name, gitpro);
				}
				else  {
					GHTorrentProject projAtual = projs.get(proj_name);
					if (projAtual.getDescription() == null || projAtual.getDescription().trim().equals("")) {
						projAtual.setDescription(proj_desc);
						projs.put(proj_name, projAtual);
					}
				}



			} // end of while


			// Rows are persisted in one call only after the whole file has been read.
			projDAO.persistProjects(projs.values());


		}  // fim do try
		finally {

			if (br1!= null) { try{ br1.close(); } catch(IOException e) { e.printStackTrace(); }  }


		}






	}

	private List<GHTorrentProject>[] convertToProjObjects(HashMap projs) {

		HashSet<String> chaves = (HashSet) projs.keySet();

		Iterator<String> iter = chaves.iterator();

		return null;




	}  //end of convertToProjObjects



	/**
	 * Returns null when the DAO gives no issue list, and generateReportForProjects then skips the
	 * project. The category counters grow once per matching exception, not once per issue, while
	 * only num_issues_exc counts issues. For example, an issue with java.io.IOException and
	 * java.net.SocketException adds 1 to num_issues_exc and 2 to the io count.
	 */
	public GHTorrentReport generateReportPerProject(String proName, String proDescription, boolean eh_android) {

			
		List<GHTorrentIssue> l_issues = null;
		
			
		int num_issues = 0;
		int num_issues_exc = 0;
		int num_issues_exc_ck = 0;
		int num_issues_exc_jlang = 0;
		int num_issues_exc_null = 0;
		int num_issues_exc_unck = 0;
		int num_issues_exc_io = 0;
		
		GHTorrentIssue issue = null;
		Set<br.ufrn.backhoe.repminer.model.Exception> exceptions = null;
		int num_exceptions = 0;
		



			// criar os objetos GHTorrentReport, e esses objetos vao para a tabela.
		
				l_issues = issuesDAO.findIssuesPerProject(proName);

				if (l_issues != null) {
					
						
					num_issues = l_issues.size();

					Iterator it_is = l_issues.iterator();

					num_exceptions = 0; // zera o num de excecoes

					while (it_is.hasNext()) {

						issue = (GHTorrentIssue)it_is.next();
						exceptions = issue.getExceptions();

						if (exceptions.size() > 0) {
							num_issues_exc++;


							// iterar pelas excecoes;

							Iterator it_exc = exceptions.iterator();
							br.ufrn.backhoe.repminer.model.Exception exc = null;

							while (it_exc.hasNext()) {
								exc = (br.ufrn.backhoe.repminer.model.Exception) it_exc.next();
								// percorrendo uma por uma

								num_exceptions++;

						   // here we actually check the type of the exception for the global statistics. 
								
								num_issues_exc_io += checkIOException(exc.getName());
								num_issues_exc_null += checkNullException(exc.getName());
								num_issues_exc_ck += checkCheckedException(exc.getName());
								num_issues_exc_unck += checkUnCheckedException(exc.getName());
								num_issues_exc_jlang += checkJavaLangException(exc.getName());


							}// iterate over all exceptions of the issue



						}// when exceptions.size() > 0


					}// when iterator it_is. hasNext


		// The argument order here fixes which count lands in which report field, so it must follow
		// the GHTorrentReport constructor.
		return new GHTorrentReport(proName, proDescription, " ",Integer.valueOf(num_issues), 
				Integer.valueOf(num_issues_exc),Integer.valueOf(num_issues_exc_ck),
						Integer.valueOf(num_issues_exc_unck),Integer.valueOf(num_issues_exc_jlang),
						Integer.valueOf(num_issues_exc_io),Integer.valueOf(num_issues_exc_null),
						eh_android,Integer.valueOf(num_exceptions));


			}// if l_issues != null
				
		return null; // nao tem issues
			

		




	} // end of generate report per project.
	
	
	/**
	 * With a null or empty start name, the iterator covers every distinct project; otherwise it
	 * covers the tail of the sorted set from the start name.
	 */
	public Iterator selectProjectsStartingFrom(String startProject) {
		
		
		TreeSet<GHTorrentProject> projs = projDAO.selectDistinctProjects();

		SortedSet projs_filtered = null;



		// filtra a partir do projeto inicial, se informado
		if (startProject != null && !startProject.equals("")) {	


			GHTorrentProject projfilter = new GHTorrentProject();
			projfilter.setName(startProject);
			
			// tailSet includes elements ordered at or after the probe, whose only set field is the
			// name.
			projs_filtered = projs.tailSet(projfilter);

			

		} 


		Iterator it = null;

		if (projs_filtered != null)
			it = projs_filtered.iterator();

		else
			it = projs.iterator();
		
		
		return it;
		
	} // end of selectProjectsStartingFrom
	
	
	/**
	 * Processes projects in the order given by selectProjectsStartingFrom and keeps pending
	 * reports in memory until the next flush.
	 */
	public void generateReportForProjects(String startProject) throws Exception {

			
		GHTorrentProject pro = null;
		GHTorrentReport report = null;
		int cont_pro = 0;
		
		
		// usar vector
		Vector<GHTorrentReport> reportToPersist = new Vector<GHTorrentReport>();


		Iterator it = selectProjectsStartingFrom(startProject);
		
		List<GHTorrentIssue> l_issues = null;



		while (it.hasNext()) {


			pro = (GHTorrentProject)(it.next());

			cont_pro++;
			report =  generateReportPerProject(pro.getName(), pro.getDescription(), pro.getEhAndroid());


			// guarda o report na lista
			if (report != null)
				reportToPersist.add(report);

			// Counts projects, not reports, so a flush happens on every hundredth project even
			// when some returned null. For example, 250 projects flush at 100 and 200, and the
			// last 50 are stored after the loop.
			if (cont_pro % 100 == 0) { // a cada 100 projetos salva os reports. 
				reportDAO.persistListOfReports(reportToPersist);
				reportToPersist.clear();
				System.gc();
			}




		}// end of while


		// call the dao and store the remaining reports
		if (reportToPersist != null && reportToPersist.size() > 0) {
			reportDAO.persistListOfReports(reportToPersist);
			reportToPersist.clear();
		}




	}
	

	//  exceptions information :

	public int checkJavaLangException (String name) {

		
		// Checks the name against the property values, not the keys, and returns 1 only on an
		// exact match.
		if (prop.containsValue(name))
			return 1;

		return 0;



	}

	public int checkUnCheckedException (String name) {

		// A plain substring test, so "java.lang.IllegalStateException" returns 0 while any name
		// containing "RuntimeException" returns 1.
		if (name.contains("RuntimeException"))
			return 1;

		return 0;


	}


	public int checkCheckedException (String name) {

		return 0;

	}

	public int checkNullException (String name) {

		// Substring test, so any name containing NullPointerException counts, whatever its
		// package.
		if (name.contains("NullPointerException")) {
			
			return 1;
		}

		return 0;

	}

	public int checkIOException (String name) {

		// Matches by package text anywhere in the name, so both "java.io.IOException" and
		// "java.net.ConnectException" return 1.
		if (name.contains("java.io") || name.contains("java.net")) 
			return 1;


		return 0;

	} 
	
	
	

	public boolean checkprojectExists(String nameProject) {
		
		// True exactly when the lookup by full name finds a row.
		GHTorrentProject proj = projDAO.searchByFullName(nameProject);
		
		if (proj != null)
			return true;
		
		return false;
	}
}
