/*
 * Copies selected GitHub issues and their comments from GHTorrent's MongoDB into the Hibernate
 * store, then scans them for exception names and links each name to its issue. performSetup reads
 * a project filter file and an issues CSV from the classpath into a map of project to issue
 * numbers. It then fetches each listed issue with its comments from Mongo and persists each
 * project's issues in one transaction. performMining reloads each project's issues through the
 * DAO, gathers exception names from title, body and comments, and links them as Exception
 * entities. Both phases share projIssues and ghtIssueDAO, which only performSetup assigns, so
 * setup must run before mining.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateExceptionDAO;
import br.ufrn.backhoe.persistence.HibernateGHTorrentIssueDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.GHTorrentConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.exception.MiningException;
import br.ufrn.backhoe.repminer.model.GHTorrentIssue;
import br.ufrn.backhoe.repminer.model.GHTorrentIssueComment;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.hibernate.Transaction;

public class ExceptionsGHTorrentMiner extends ClassificationOfExceptionsMiner {

	
	/**
	 * Data connector
	 */
	private GHTorrentConnector ghtConnector;
	
	/**
	 * The DAO that manipulates issues of the source Github.
	 */
	private HibernateGHTorrentIssueDAO ghtIssueDAO;
	

	/**
	 * Set by performSetup to the Mongo "issues" collection and read by subclasses through
	 * getIssueColection.
	 */
	private DBCollection issues ;
	
	/**
	 * Returns null until performSetup has run.
	 */
	protected DBCollection getIssueColection(){
		return issues;
	}

	
		
	/**
	 * HashMap that maps each project to the vector of its issue numbers
	 */
    HashMap projIssues;

	/**
	 * Checks all four parameter keys and the GHTORRENT connector before throwing, so one
	 * MiningException names every missing item; for example, a missing issues_file and connector
	 * gives "Connectors and/or parameters not defined: issues_file GHTORRENT ".
	 */
	@Override
	public void validateParameter() throws MiningException {
		// Valida os parâmetros
		String[] expectedParameters = { "ght_host",
				"regexp_exception", "issues_file", "projs_filter" };
		boolean fail = Boolean.FALSE;
		StringBuffer failmsg = new StringBuffer();

		for (String param : expectedParameters) {
			// A null parameter map counts every expected key as missing.
			if (this.parameters == null || !this.parameters.containsKey(param)) {
				logger
						.error("Insufficient parameters for execution of mining: "
								+ param);
				failmsg.append(param + " ");
				fail = Boolean.TRUE;
			}
		}

		if (this.connectors == null
				|| !this.connectors.containsKey(ConnectorType.GHTORRENT)) {
			logger.error("Connectors insufficient for execution of mining.");
			failmsg.append(ConnectorType.GHTORRENT + " ");
			fail = Boolean.TRUE;
		}

		if (fail) {
			throw new MiningException(
					"Connectors and/or parameters not defined: "
							+ failmsg);
		}
	}

	/**
	 * Order matters: extractIssues persists through ghtIssueDAO, so the DAO is fetched first, and
	 * loadIssuesFile needs the filter vector, so the filter file is read before the issues file.
	 */
	@Override
	public void performSetup() throws Exception {
		//load the GHTorrent issue dao from the dao factory
		ghtIssueDAO = ((HibernateFactoryDAO)FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)).getGHTorrentIssueDAO();
				
		// Both parameter values are resolved as classpath resource names, not file system paths.
		Vector projsToFilter = loadFilterFile(parameters.get("projs_filter").toString());
		projIssues = loadIssuesFile(parameters.get("issues_file").toString(),projsToFilter);
		
		// copies the listed issues, with their comments, from GHTorrent's Mongo database
		ghtConnector = (GHTorrentConnector) connectors.get(ConnectorType.GHTORRENT);
		// Reads from the "github" database, taking issues from "issues" and comments from
		// "issue_comments".
		DB github = ghtConnector.getEncapsulation().getDB("github");
		issues = github.getCollection("issues");
		// Fetching and persisting happen here in setup, so performMining finds the issues already
		// stored.
		extractIssues(projIssues, issues, github.getCollection("issue_comments"));
			
	}	
	/**
	 * Loads the names of the projects to consider, one per line.
	 * 
	 * @param filterFile
	 * @return
	 * @throws IOException 
	 */
	 protected Vector<String> loadFilterFile(String filterFile) throws IOException{
        String line = null;        
        Vector<String> vecprojs = new Vector<String>();
        // The resource is looked up through this class's class loader.
        InputStream stream =ExceptionsGHTorrentMiner.class.getClassLoader().getResourceAsStream(filterFile);     
        InputStreamReader streamReader = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(streamReader);
        
       
        try {
            while (reader.ready()){
            	// Each line is trimmed so padded names still match the project field in
            	// loadIssuesFile; a blank line becomes an empty entry, and duplicate names are
            	// kept.
            	line = reader.readLine().trim() ; 
            	vecprojs.add(line);
            	
            }
            
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }	  
		
       return vecprojs;
        
    }
	 /**
	  * 
	  * @param fileName
	  * @return
	  * @throws IOException
	  */
	 protected String storeFileProjectDescription(String fileName) throws IOException{
	        // Skips a header, then for each row takes the first two comma-separated fields, strips
	        // quotes and prints them; it returns the concatenation of the last row's two values,
	        // e.g. a final row "foo","bar baz" returns "foobar baz", and with no data rows both
	        // stay null and the result is "nullnull".
	        String line = null;  
	        String proj=null,description=null;
	        Vector<String> vecprojs = new Vector<String>();
	        InputStream stream =ExceptionsGHTorrentMiner.class.getClassLoader().getResourceAsStream(fileName);     
	        InputStreamReader streamReader = new InputStreamReader(stream);
	        BufferedReader reader = new BufferedReader(streamReader);
	        
	        // The header is consumed before the loop so it is never split into tokens.
	        reader.readLine();//read the file header
	       
	        try {
	            while (reader.ready()){
	            	line = reader.readLine();
	            	String[] tokens = line.split(",");
	            	
	            	// A row with no comma throws ArrayIndexOutOfBoundsException, and fields past
	            	// the second are ignored.
	            	proj=tokens[0] ; description=tokens[1];
	            	// Eliminates the '"' ..
	            	proj=limpaAspas(proj);
	            	description=limpaAspas(description);
	            	
	            	System.out.println("projeto"+proj);
	            	System.out.println("description"+description);
	            	
	            	
	            	
	            	 
	            }
	            
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }	  
			
	       return proj+description;
	        
	    }
	 /**
	  * Replaces the double quotes with spaces and trims the result.
	  * @param name
	  * @return
	  */
	public static String limpaAspas(String name) {
		// Every double quote becomes a space, so only outer quotes disappear after trimming; for
		// example "a"b" becomes a b with the inner quote turned into a space.
		name = name.replace('"', ' ');
		name=name.trim();
		return name;
	}
	 
	 /**
	  * Skips a header and reads rows of login,project,number, keeping only rows whose project is
	  * in the filter; the result maps each project to a Vector of Integer issue numbers in file
	  * order, e.g. rows u1,p,3 and u2,p,7 with p in the filter give {p=[3, 7]}, and duplicate
	  * numbers are kept.
	  */
	 public HashMap loadIssuesFile(String fileName,Vector projsToFilter) throws IOException{
	        String line = null;     
	        StringTokenizer tok = null;
	        String login=null, proj=null, issue_num=null;
	        Vector issues=null;
	        // Local map that performSetup assigns to the projIssues field.
	        HashMap projIssues = new HashMap();
	        
	        System.out.println(fileName);   
	        InputStream stream =ExceptionsGHTorrentMiner.class.getClassLoader().getResourceAsStream(fileName);     
	        InputStreamReader streamReader = new InputStreamReader(stream);
	        BufferedReader reader = new BufferedReader(streamReader);
	        
	        reader.readLine();//read the file header
	       
	        try {
	        	   // means while there has content still in reader.
	            while (reader.ready()){
	            	
	            	line = reader.readLine();
	            	// login/ project / number
	            	String[] tokens = line.split(",");
	            	
	            	login = tokens[0];
	            	proj= tokens[1];
	            	// The third field must parse as an integer, spaces included, or new Integer
	            	// throws NumberFormatException.
	            	issue_num = tokens[2];
	            	
	            	// Exact, case-sensitive match against the trimmed filter lines; the project
	            	// field here is not trimmed.
	            	if (projsToFilter.contains(proj)){
	            		
	            		if (!projIssues.containsKey(proj)){
	            			
	            			  issues = new Vector();
	          	    	 
	            		     
	            		} else {
	            			  issues = (Vector) projIssues.get(proj);
	            		}

	                        //add the issue list in the project's issues
	            		    issues.add(new Integer(issue_num));
	            		    // For a new project this registers the fresh vector; for a known one
	            		    // it re-puts the same vector.
	            		    projIssues.put(proj, issues);
	            		    
	            	}
	         	    
	            }
	            
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }	        
	        
	        return projIssues;
	        
	    }
	
	/**
	 * Walks projects in HashMap order, not file order, looks up each issue number in Mongo,
	 * collects the issues that were found and persists them per project; numbers with no Mongo
	 * document are logged and counted.
	 */
	protected void extractIssues(HashMap projIssues, DBCollection issuesDB, DBCollection issues_commentsDB){
		logger.info("Starting the method extractIssues..."); 
		// Counts missing issue numbers across all projects.
		int cont_desapeared=0;
		Iterator projs =  projIssues.keySet().iterator(); 
		String project =null; String issue_number = null; Vector issuesNumbers = null;
		
		int contadorProjetos=1;
		
		//Vector to store a determined number of issues to commit in one transaction
		Vector issuesPerProject = new Vector();		
		System.out.println("Num Projetos Java: " +projIssues.size());
		while(projs.hasNext()){
			project = (String) projs.next(); 			
			issuesNumbers = (Vector) projIssues.get(project);
			issuesPerProject.clear();
			
			System.out.println("\n\n ------------------------------------------------------");
			System.out.println("("+(contadorProjetos++)+") Analisando projeto [" +project+ "] com ["+ issuesNumbers.size() + "] issues"); 
			
			for (int i=0; i< issuesNumbers.size();i++){
				
			   GHTorrentIssue issue = getIssueFromMongo(issuesDB,issues_commentsDB, project, (Integer)issuesNumbers.elementAt(i));
			   if(issue!=null)
				   issuesPerProject.add(issue);
			   else{
				  logger.info("Projeto ["+project+"] sem o issuenumber["+(Integer)issuesNumbers.elementAt(i)+"]");
				  
				  cont_desapeared++; 
			   }
			}
			// One transaction per project, so a failure rolls back only that project's batch and
			// the loop moves on.
			persistIssuesPerProject(issuesPerProject);
			
            
			// to avoid flood the memory
			if (contadorProjetos%100 == 0) 
				System.gc();
			
		}
		
		logger.info("Projects not found: "+cont_desapeared);

	}
	
	  /**
	    * Method to retrieve an issue, with its comments, from the Mongo Database
	    * 
	    * @param project
	    * @return
	    */
	   protected GHTorrentIssue getIssueFromMongo (DBCollection issues, DBCollection issues_commentsDB, String project, Integer issue_number ){
		  
		   // Stays null, and null is returned, when no document matches repo and number.
		   GHTorrentIssue issueRecovered = null;
		   
		   BasicDBObject  query = new BasicDBObject("repo", project);
		   
		   // Re-puts the repo set in the constructor with the same value; the query matches repo
		   // and number together.
		   query.put("repo", project);
		   query.put("number", issue_number);		   
		   
		   // If several documents match, each builds an issue and only the last one is returned.
		   DBCursor cursor = issues.find(query);
		   StringBuffer buffer = null;
		   try { 
		   while (cursor.hasNext()) {   
			   buffer=new StringBuffer(); 		   
              
			   buffer.append(" \nDados do Issue ["); 
			   DBObject issueCont = cursor.next(); 
			   
			   // The id, number and comments fields must be stored as 32-bit integers, since a
			   // Long value would make these casts throw ClassCastException.
			   Integer id_mongo = (Integer) issueCont.get("id");
			   buffer.append(" [id:"+issueCont.get("id")+"]");
			  
			   Integer number = (Integer) issueCont.get("number");
			   buffer.append("[Numero:"+issueCont.get("number")+"]");	   
			   String title = (String) issueCont.get("title");
			   buffer.append("[title: " + title + "]");
			   
			   String repo = (String) issueCont.get("repo");
			   buffer.append("[repo: " + repo+ "]"); 
			   
			   
			   String body = (String) issueCont.get("body");			 
			   
			   String url = (String) issueCont.get("url");
			   buffer.append("[url: " + url+ "]");
			   
			   String html_url = (String) issueCont.get("html_url");
			   buffer.append("[html_url: " + html_url+ "]"); 
			   
			   String _comments_url = (String) issueCont.get("comments_url");
			   buffer.append("[comment_url: " + _comments_url+ "]"); 
			   
			   // Labels must be present; their names are joined with ", " including a trailing
			   // separator, so labels bug and crash give "bug, crash, ".
			   BasicDBList labels= (BasicDBList) issueCont.get("labels");
			   Iterator it =  labels.keySet().iterator();
			   
			   StringBuffer labelsstr= new StringBuffer(); 
			   BasicDBObject labelobj=null;
			   
			   int index = 0;
			   while (it.hasNext()) {			   
				   labelobj = (BasicDBObject) labels.get((String)it.next());			   
				   
				   labelsstr.append(labelobj.get("name"));
				   labelsstr.append(", ");
				   
				   index++;
			   }
		    
			   
			   // This count is unboxed when passed to findCommentsPerIssue, so a missing comments
			   // field throws NullPointerException there.
			   Integer numComments=  (Integer) issueCont.get("comments");
			    
			   buffer.append("[Num comments: "+numComments+"] \n");
			   
			   logger.info(buffer.toString());
			   buffer.delete(0,buffer.length()-1);
			   
			   
			   
			   Vector<GHTorrentIssueComment> comentsContent=null;
			   int num_ret_comments=0;
			   
			   // Comments are matched by the repo and by this issue number against the comments'
			   // issue_id field.
			   comentsContent=findCommentsPerIssue(issues_commentsDB,repo,number,numComments);
			   
			   if(comentsContent!=null)
				   num_ret_comments = comentsContent.size();
			      
	           issueRecovered= new GHTorrentIssue((Integer)id_mongo, number, repo ,title , body , 
	        		   comentsContent, null, html_url, url,  labelsstr.toString() , numComments, _comments_url,
	        			(Integer)num_ret_comments);

              				  	                              

		   }
		   
		   }
		   finally {
		      cursor.close();
		   }
		   
		   
		   return issueRecovered;
	   }
	   
	   /** 
	    *   
	    *  find the comments related to an specific issue.
	    * @param issues_commentsDB
	    * @param repo
	    * @param issue_id
	    * @param expectedComments
	    * @return
	    */
	   public Vector<GHTorrentIssueComment> findCommentsPerIssue(DBCollection issues_commentsDB,String repo, Integer issue_id, int expectedComments ){
		   
		   // An empty vector is returned when no comment matches.
		   Vector<GHTorrentIssueComment> response = new Vector<GHTorrentIssueComment>();
		   
		   GHTorrentIssueComment issueRecovered = null;
		   
		   BasicDBObject  query = new BasicDBObject("repo", repo);
		   
		   query.put("repo", repo);
		   query.put("issue_id", issue_id);
		   
		   DBCursor cursor = issues_commentsDB.find(query);
			 
		   
		   try { 
		      
			   while (cursor.hasNext()) {   
			       		   
				   DBObject comentObj = cursor.next(); 
			   
			   
				   Integer _id_mongo = (Integer) comentObj.get("id");		    
				   String _texto= (String) comentObj.get("body");
				   String _url= (String) comentObj.get("url");		   
				   String _repo= (String) comentObj.get("repo");
				   Integer _issue_id=(Integer) comentObj.get("issue_id"); 
				   
				   
				   issueRecovered= new GHTorrentIssueComment((Integer)_id_mongo, (Integer)_issue_id, _repo ,_texto , _url );
		    
				   response.add(issueRecovered);
				   System.out.println("Comments - issue_id[" + _issue_id +"] and repo[" + _repo+"]");
			  
		     }
		   		 
			   }finally {	      
				   cursor.close();
				}	  
		     
		   // Only evaluated with assertions enabled (-ea); then an issue reporting 3 comments with
		   // 2 found throws AssertionError, and otherwise the mismatch passes silently.
		   assert (expectedComments==response.size());
		   
		   return response;
	   }
	   
	   /**
	    * save in the database the current set of issues.
	    * 
	    * Source: is a "list of GHTorrentIssue"
	    */
	  protected void persistIssuesPerProject(List<GHTorrentIssue> issues) {
				
		 logger.info("Persisting Issues per project... ");	
		 // Declared outside the loop so the catch block can report which issue was being
		 // persisted.
		 int i=0;
		 Transaction tx = null;
		 
		 try{		
				
				// All issues of the project are persisted in one transaction and committed
				// together after the loop.
				tx = ghtIssueDAO.beginTransaction();
		        for (i=0; i< issues.size(); i++){
			        
		        	GHTorrentIssue issue =(GHTorrentIssue) issues.get(i);		
					ghtIssueDAO.persist(issue);
					
			    }		
			         			
				 ghtIssueDAO.commit(tx);
				
	    	}catch(Exception exc)
	    	{
	    		// tx is null if beginTransaction itself failed; otherwise the rollback discards
	    		// the whole project's batch, and the exception is logged rather than rethrown.
	    		if (tx != null)
	    			tx.rollback();
	    		logger.info("[EXCECAO QUE OCORREU]", exc);
	    		// When the failure comes from commit, i equals the list size, so null is logged as
	    		// the failing issue.
	    		logger.info("[EXCECAO] Ocorreu exce\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo ao persistir issue:"+(i < issues.size() ? issues.get(i) : null));
	    		logger.info("[EXCECAO] do conjunto:");
	    		for (i=0; i< issues.size(); i++){
			        
		        	GHTorrentIssue issue =(GHTorrentIssue) issues.get(i);	
		        	logger.info("[Issue"+i+" ]"+issue);
		        }    		
	    	}	
	    	    	

	   }

		/**
		 * Needs projIssues and ghtIssueDAO from performSetup; issues are reloaded from the
		 * Hibernate store, not from Mongo.
		 */
		@Override
		public void performMining() throws Exception {
			logger.info("Perform Mining...");

	        Iterator projs =  projIssues.keySet().iterator(); 
	        String project_name =null;

			
			int contadorProjetos=0;
			while(projs.hasNext()){
				
				contadorProjetos++;
				
				project_name = (String) projs.next(); 					
					

				//retrieve the issue related to the project..
				logger.info("Extracting exceptions from:"+project_name);

				// Each project's issues are scanned and linked before moving to the next project.
				List <GHTorrentIssue> issuesBug = ghtIssueDAO.findIssuesPerProject(project_name);
				updateExceptionInformation(issuesBug);   
				
											
				
	            // to control the garbage collector
				if (contadorProjetos%100 == 0) 
					System.gc();			
		        
			}	
			logger.info("The method performMining() has finalized.");
		}
		
		/**
		 * This method is responsible to identify the exceptions (if any) found on the title, the body
		 * and the comments of the issue passed
		 * 
		 * @param issue
		 * @return
		 */
		private Set<String> findExceptions(GHTorrentIssue issue){
			
			// A set, so a name found in the title, the body and several comments is recorded once.
			Set<String> exceptions = new HashSet<String>();
			
			
			//Access the summary/title of the problem, to identify some exception.
			Set<String> exceptionsSummary = identifyPotentialExceptionsInTheText(issue.getTitle());
			
			// Searching the exceptions into the issue description
			Set<String> exceptionsDescription=identifyPotentialExceptionsInTheText(issue.getBody());
			
			//TODO isso ta correto? ta mixando informacao, cuidado!!!
			if (exceptionsSummary!= null && !exceptionsSummary.isEmpty())
				exceptions.addAll(exceptionsSummary);
			
			if (exceptionsDescription!= null && !exceptionsDescription.isEmpty())
				exceptions.addAll(exceptionsDescription);			
	  
			// The comment list must not be null, since its iterator is taken directly.
			List<GHTorrentIssueComment> comments = issue.getComments();
			

			Iterator<GHTorrentIssueComment> it =comments.iterator();			
			
			while (it.hasNext()){
				GHTorrentIssueComment com = it.next();
				
				Set<String> exc_com = identifyPotentialExceptionsInTheText(com.getBody());
				
				//add the exceptions found at this comment into the Set of exception of the issue.
				if (exc_com!= null && !exc_com.isEmpty())
					exceptions.addAll(exc_com);	   	
				
			}
			  
			  
			return exceptions;
			
		}
		
		
		/**
		 * Detects the exceptions of each issue and links them to the issue in the database.
		 * 
		 * @param ghtIssues
		 */
		private void updateExceptionInformation(List<GHTorrentIssue> ghtIssues){

			

			// The exception DAO is fetched once per call, that is, once per project.
			HibernateExceptionDAO exceptionDAO = ((HibernateFactoryDAO)FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)).getExceptionDAO();

			Iterator it = ghtIssues.iterator();

			while(it.hasNext()) {
				GHTorrentIssue issue = (GHTorrentIssue)it.next();

				System.out.println("Looking for Exceptions on issue num: "+issue.getNumber());
				
				Set<String> exceptionsDetected = findExceptions(issue);
				// One transaction per issue covers creating new exceptions and updating the
				// issue's links, committed after all its names.
				Transaction tx = exceptionDAO.beginTransaction();

				for (String ex:exceptionsDetected){

					//search for exception within the database, if it doesn't exist registers it
					br.ufrn.backhoe.repminer.model.Exception exception = exceptionDAO.searchByFullName(ex);

					if(exception == null) {
						exception = new br.ufrn.backhoe.repminer.model.Exception(ex);
						exceptionDAO.persist(exception); 
					}
					// contains relies on the Exception model's equals; an already linked exception
					// adds no duplicate and triggers no update.
					if(!issue.getExceptions().contains(exception)) {
						issue.getExceptions().add(exception);
						ghtIssueDAO.update(issue);
					}

				}

				//commit with the database to save the set of issues wth the respective exceptions and their quantities found.
				exceptionDAO.commit(tx);
			}
		}

		public void identifyAndroidProjects(){
		   }
}
