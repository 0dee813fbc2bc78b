/*
 * Runs the SZZ analysis over a Subversion repository in two optional phases read from
 * backhoe.properties. The first builds one embedded Neo4j annotation graph per linked-issue
 * project, and the second searches each project's graph for bug-introducing code. performSetup
 * takes the SVN connector, repository URL and handle, the DAO, gphpath and the node labels.
 * performMining then runs graph building before the search, so the search can open databases built
 * in the same run. Graph building runs projects in parallel on a fixed pool and waits for all of
 * them, while the search handles projects one at a time on the calling thread. Each database path
 * is gphpath plus the project name without spaces plus ".db", so gphpath needs a trailing
 * separator.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.CommitDAO;
import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.szz.model.Project;
import br.ufrn.backhoe.repminer.miner.szz.workers.FindBugIntroCodeWorker;
import br.ufrn.backhoe.repminer.miner.szz.workers.ProjectAnnotationGraphBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.neo4j.cypher.javacompat.ExecutionEngine;
import org.neo4j.graphdb.DynamicLabel;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Transaction;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;
import org.neo4j.graphdb.schema.Schema;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;

public class Szz extends Miner {

	private static final Logger log = Logger.getLogger(Szz.class);
	private CommitDAO commitDao;
	private LinkedIssueSvnDAO liDao;
	private SubversionConnector connector;
	private String repoUrl;
	private SVNRepository encapsulation;
	private GraphDatabaseService gph;
	private String gphpath;
	private String gphconf;
	/**
	 * Read in performMining before either phase runs, since both phases size a fixed pool with it.
	 * A value of zero or less makes newFixedThreadPool throw IllegalArgumentException.
	 */
	private int numberOfThreads;
	private Label label;
	private Label labelRevisionPath;
	private ExecutionEngine engine;

	/**
	 * Holds the tasks submitted by buildAnnotationGraph so that verifyAvailableThreadInPool can
	 * poll and prune them.
	 */
	private List<Future> futures = new ArrayList<>();

	/**
	 * Orders file revisions by ascending revision number. It compares the values explicitly rather
	 * than subtracting them, so large long revisions cannot overflow an int result.
	 */
	private Comparator<SVNFileRevision> revisionComp = new Comparator<SVNFileRevision>() {
		@Override
		public int compare(SVNFileRevision o1, SVNFileRevision o2) {
			if (o1.getRevision() > o2.getRevision()) {
				return 1;
			} else if (o1.getRevision() < o2.getRevision()) {
				return -1;
			}
			return 0;
		}
	};

	public static void main(String[] args) {

		String user = "";
		String password = "";
		String url = "svn://svn-mirror.example/scratch2/Apache/apache-svn-mirror/";

		Szz szz = new Szz();
		Map<ConnectorType,Connector> connectors = new HashMap<>();
		
		SubversionConnector svnConnector = null;
		try {
			// If creation fails, only a warning is logged and a null connector is stored, so
			// performSetup later fails when it calls getRepoUrl on it.
			svnConnector = new SubversionConnectorFactory().createConnector(user, password, url);
		} catch (Exception e) {
			log.warn("could not initialize SVN");
		}

		connectors.put(ConnectorType.SVN, svnConnector);
		
		szz.setConnectors(connectors);

		Map<String, Object> params = new HashMap<>();

		try {

			// The graph database directory comes from backhoe.properties, not from the command
			// line.
			String gphpath = szz.getProperty("gphpath", "./backhoe.properties");
			
			log.info("db path: " + gphpath);
			
			params.put("gphpath", gphpath);
			params.put("connector", svnConnector);
			params.put("batchSize", 300l);
			params.put("paths", new String[] { ""});
			params.put("existingdata", false);
			
			szz.setParameters(params);
			szz.executeMining();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void performSetup() throws Exception {

		// Failures here are printed and rethrown, so mining does not run with partially set
		// fields.
		try {
			connector = (SubversionConnector) this.connectors.get(ConnectorType.SVN);
			repoUrl = connector.getRepoUrl();
			encapsulation = connector.getEncapsulation();
			liDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
			gphconf = (String) parameters.get("gphconf");
			gphpath = (String) parameters.get("gphpath");

			label = DynamicLabel.label("LineNode");
			labelRevisionPath = DynamicLabel.label("PathRevision");

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	@Override
	public void performMining() throws Exception {
		// Boolean.valueOf yields true only for "true" in any case, so a missing or misspelled
		// property disables that phase.
		boolean buildAnnotationGraph = Boolean
				.valueOf(getProperty("build_graph", "./backhoe.properties"));
		boolean findBugIntroducingCode = Boolean.valueOf(getProperty(
				"find_bug_code", "./backhoe.properties"));
		// A missing or non-numeric thread count makes Integer.valueOf throw NumberFormatException
		// before any phase starts.
		numberOfThreads = Integer.valueOf(getProperty("number_of_threads",
				"./backhoe.properties"));

		if (buildAnnotationGraph) {

			this.buildAnnotationGraph();
		}

		if (findBugIntroducingCode) {

			this.findBugIntroducingChanges();

		}
	}

	@Override
	public void validateParameter() throws Exception {

	}

	public void findBugIntroducingChanges() throws Exception {

		// This is the same project query that buildAnnotationGraph uses, so the names line up with
		// the database directories built there.
		List<Project> projects = liDao.getLinkedIssuesProjectsAF();
		ExecutorService executor = Executors.newFixedThreadPool(numberOfThreads);

		String path;
		
		File workDir = new File(gphpath);
		
		// listFiles returns null when gphpath is not a readable directory, and the loop below then
		// throws NullPointerException.
		File[] dirs = workDir.listFiles();

		try {
			for (Project project : projects) {

				// For example, "ActiveMQ C++ Client" becomes "ActiveMQC++Client.db", which must
				// equal a directory name exactly.
				String projectTrimName = project.getProject().replace(" ", "") + ".db";

				// only projects that already have a graph database directory are processed
				boolean dirFound = false;
				for(File dir:dirs){
					String dirName = dir.getName();
					if(projectTrimName.equals(dirName)){
						dirFound = true;
						break;
					}
				}

				if(dirFound){

					log.info("initializing project: " + project.getProject());

					path = gphpath + project.getProject().replace(" ", "")
							+ ".db";				

					log.info("path = " + path);

					// Each worker's persist call runs to completion on this thread before the next
					// project is opened.
					GraphDatabaseService gph = new GraphDatabaseFactory().newEmbeddedDatabase(path);
					FindBugIntroCodeWorker worker = new FindBugIntroCodeWorker(path, liDao,
							encapsulation, gph, label, project, repoUrl);

					worker.persist();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {

			executor.shutdown();

		}

	}

	/**
	 * Indexes LineNode nodes on their id property inside a transaction. Errors are logged and
	 * swallowed, and the transaction is marked successful in either case.
	 */
	private void createIndexDefinition(GraphDatabaseService gph) {

		Transaction tx = gph.beginTx();

		try {
			Schema schema = gph.schema();

			schema.indexFor(label).on("id").create();

			log.info("index created");
		} catch (Exception e) {
			log.error("Error creating database ");
			e.printStackTrace();
		} finally {
			tx.success();
		}

	}

	/**
	 * Each project gets its own database under gphpath, named as findBugIntroducingChanges looks
	 * for it, and becomes a task on a pool of numberOfThreads.
	 */
	private void buildAnnotationGraph() throws Exception {

		List<Project> projects = liDao.getLinkedIssuesProjectsAF();
		ExecutorService executor = Executors.newFixedThreadPool(numberOfThreads);
		List<GraphDatabaseService> graphs = new ArrayList<>();
		
		// The DAO is static on the builder class, so it is set once, before any task is submitted,
		// and all tasks share it.
		ProjectAnnotationGraphBuilder.setDao(liDao);
		int count = 1;

		try {
			for (Project project : projects) {

				String path = gphpath + project.getProject().replace(" ", "") + ".db";
				GraphDatabaseService gph = new GraphDatabaseFactory().newEmbeddedDatabase(path);
				// Every opened database is kept so that the finally block can shut each one down.
				graphs.add(gph);
				log.info("path: " + path);

				Runnable worker = new ProjectAnnotationGraphBuilder(path, encapsulation,
						gph, label, project, repoUrl,labelRevisionPath);

				Future future = executor.submit(worker);
				futures.add(future);

				count++;
			}
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the finally block still waits for the
			// tasks already submitted and closes their databases.
			e.printStackTrace();
		} finally {
			// The search opens the databases again, so they are closed once every task is done.
			executor.shutdown();
			// A wait of Long.MAX_VALUE days amounts to blocking until every submitted task
			// finishes.
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			for (GraphDatabaseService gph : graphs) {
				gph.shutdown();
			}
		}
	}

	/**
	 * Matches exact, case-sensitive names against a fixed list that is rebuilt on each call.
	 */
	private boolean projectAlreadyDone(String project) {
		List<String> projectsDone = new ArrayList<>();
		projectsDone.add("ActiveMQ C++ Client");
		projectsDone.add("ActiveMQ");
		projectsDone.add("CXF");
		projectsDone.add("ActiveMQ .Net");
		projectsDone.add("Cayenne");
		projectsDone.add("C++ Standard Library");
		projectsDone.add("Geronimo-Devtools");
		projectsDone.add("HiveMind");
		projectsDone.add("IvyDE");
		projectsDone.add("Ivy");
		projectsDone.add("Karaf");
		projectsDone.add("Lucene.Net");
		projectsDone.add("MyFaces Test");
		projectsDone.add("Nutch");
		projectsDone.add("OpenEJB");
		projectsDone.add("OpenWebBeans");
		projectsDone.add("PDFBox");
		projectsDone.add("ServiceMix Components");
		projectsDone.add("ServiceMix");

		if (projectsDone.contains(project)) {
			projectsDone.clear();
			return true;
		} else {
			projectsDone.clear();
			return false;
		}

	}

	/**
	 * Returns true if any tracked task is done, but removes only the last finished one found per
	 * call. With two finished tasks, the first call removes one and returns true, and the second
	 * call removes the other. The method is synchronized because it changes the shared futures
	 * list.
	 */
	public synchronized boolean verifyAvailableThreadInPool() {
		Future futureToRemove = null;
		boolean result = false;

		for (Future future : futures) {
			if (future.isDone()) {
				futureToRemove = future;
				result = true;
			}
		}

		if (futureToRemove != null) {
			futures.remove(futureToRemove);
		}

		return result;

	}

	// Tells whether a source line is blank or part of a comment
	private boolean isComment(String line) {

		// Literal "\-" sequences are stripped before any test.
		line = line.replace("\\-", "");

		// Empty or whitespace-only lines count as comments.
		if (line.trim().length() == 0) {
			return true;
		}

		Pattern pattern = Pattern.compile("(?<!.+)^//.+$");
		Matcher matcher = pattern.matcher(line.trim());
		boolean result = matcher.find();
		if (result) {
			return true;
		}

		pattern = Pattern.compile("(?<!.+)//(?!.+)");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		if (result) {
			return true;
		}

		pattern = Pattern.compile("(?<!.+)\\*(?!.+)");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		if (result) {
			return true;
		}

		pattern = Pattern.compile("(?<!.+)^/\\*.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		if (result) {
			return true;
		}

		pattern = Pattern.compile("(?<!.+)^\\*.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		if (result) {
			return true;
		}

		pattern = Pattern.compile("(?<!.+)^\\s+\\*.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		if (result) {
			return true;
		}

		pattern = Pattern.compile("(?<!.+)^\\*+/.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		if (result) {
			return true;
		}

		// Lines beginning with "C:" are also treated as non-code.
		pattern = Pattern.compile("^C:");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		if (result) {
			return true;
		}

		// Anything not caught above is treated as code.
		return false;
	}

}
