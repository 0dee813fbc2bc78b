/*
 * Records which fields and methods changed between a source revision and a target build for each
 * modified class in a list of change logs. performSetup must run first: it builds an authenticated
 * SVN client from the username and password parameters and takes the SVN connector's repository.
 * performMining reads the change logs from the source_changelogs parameter. For each class marked
 * neither added nor deleted, it fetches both file versions, parses them and compares the fields
 * and methods collected by ClassVisitor. It then appends field and method records to that class
 * and puts the same list back under source_changelogs.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.exception.MiningException;
import br.ufrn.backhoe.repminer.model.BackhoeCL;
import br.ufrn.backhoe.repminer.model.BackhoeClassCL;
import br.ufrn.backhoe.repminer.model.BackhoeFieldCL;
import br.ufrn.backhoe.repminer.model.BackhoeMethodCL;
import br.ufrn.backhoe.repminer.utils.ClassVisitor;

import japa.parser.JavaParser;
import japa.parser.ParseException;
import japa.parser.ast.CompilationUnit;
import japa.parser.ast.body.FieldDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.body.Parameter;
import japa.parser.ast.body.VariableDeclarator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class IProjectDiffMiner extends Miner {

	/**
	 * Parameter keys. The target build name is spliced into each class path to find that class's
	 * copy in the target build.
	 */
	public static final String TARGET_BUILD_NAME = "target_build_name";
	public static final String SOURCE_CHANGELOGS = "source_changelogs";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	private static final Logger logger = Logger.getLogger(IProjectDiffMiner.class);
	
	/**
	 * Client and repository are set in performSetup; retrieveChangedElements and getTargetRevision
	 * depend on them.
	 */
	private SVNClientManager client;
	private SVNRepository connector;
	private String user;
	private String password;
	
	@Override
	public void validateParameter() throws Exception {		
	}

	@Override
	public void performSetup() {
		client = SVNClientManager.newInstance();
		user = (String) this.parameters.get("username");
		password = (String) this.parameters.get("password");
		ISVNAuthenticationManager authm = SVNWCUtil.createDefaultAuthenticationManager(user, password);
		client.setAuthenticationManager(authm);
		connector = ((SubversionConnector) connectors.get(ConnectorType.SVN)).getEncapsulation();
	}

	@Override
	public void performMining() throws MiningException {
		try {
			
			List<BackhoeCL> sourceChangeLogs = 
					(List<BackhoeCL>) this.parameters.get(SOURCE_CHANGELOGS);			
						
			sourceChangeLogs = 
					retrieveChangedElements(user, password, sourceChangeLogs);
						
			// The enriched list replaces the parameter value, so code that reads source_changelogs
			// afterwards sees the added field and method records.
			this.parameters.put(SOURCE_CHANGELOGS, sourceChangeLogs);
		}
		catch (ParseException pe) {
			throw new MiningException("Erro ao tentar realizar o parse do Java: " + pe.getMessage());
		}
		catch (SVNException svne) {
			throw new MiningException("Erro na comunicacao do repositorio SVN: " + svne.getMessage());
		}
		catch (IOException ioe) {
			throw new MiningException("Erro ao tentar recuperar o repositories.properties " + ioe.getMessage());
		}
	}

	/**
	 * Mutates each BackhoeClassCL in place and returns the same list. Source and target base URLs
	 * come from repositories.properties. Each diffed class appends its path to both bases, and in
	 * the target path the trunk segment is replaced by tag/ plus the target build name.
	 */
	public List<BackhoeCL> retrieveChangedElements(String user, String password, 
			List<BackhoeCL> sourceChangeLogs) 
					throws IOException, SVNException, ParseException {
		Properties properties = new Properties();
		try (InputStream propertiesStream = IProjectDiffMiner.class.getClassLoader().getResourceAsStream("repositories.properties")) {
			properties.load(propertiesStream);
		}
		
		for(BackhoeCL changeLog : sourceChangeLogs) {
			
			List<BackhoeClassCL> classes = changeLog.getClasses();
			
			for(BackhoeClassCL clazz : classes) {
				// Added and deleted classes exist on only one side, so there is nothing to
				// compare; only the other change types are diffed.
				if (!(clazz.getChangeType().equals("D"))) {
					if (!(clazz.getChangeType().equals("A"))) {
						String pathSource = clazz.getPath();
						String targetBuildName = (String) this.parameters.get(TARGET_BUILD_NAME);
						String pathTarget = clazz.getPath().replace("trunk/SIGAA", "tag/" + targetBuildName);
						SVNWCClient wcclient = client.getWCClient();
					
						ByteArrayOutputStream sourceContent = new ByteArrayOutputStream();
						ByteArrayOutputStream targetContent = new ByteArrayOutputStream();
					
						// The class's recorded revision must parse as a long, or
						// NumberFormatException escapes the method.
						SVNRevision sourceRevision = SVNRevision.create(Long.valueOf(clazz.getRevision()));
						
						String sourceUrl = properties.getProperty("source_url");
						String targetUrl = properties.getProperty("target_url");
						SVNURL svnSourceUrl = SVNURL.parseURIEncoded
								(sourceUrl + pathSource);
						SVNURL svnTargetUrl = SVNURL.parseURIEncoded
								(targetUrl + pathTarget);
						
						// A failed source fetch is printed and the class is skipped.
						try {
							wcclient.doGetFileContents(svnSourceUrl, sourceRevision, sourceRevision, true, sourceContent );	
						}
						catch(Exception ex) {
							ex.printStackTrace();
							continue;
						}				
						
						try {
							// The target revision is the last one the connector reports for the
							// tag path. An SVN failure here or in the fetch is logged and the
							// class is skipped, since the file may not exist in the target build.
							SVNRevision targetRevision = SVNRevision.create(getTargetRevision(pathTarget));
							wcclient.doGetFileContents(svnTargetUrl, targetRevision, targetRevision, true, targetContent );
						}
						catch (org.tmatesoft.svn.core.SVNException svne) {
							logger.info("the path: " + clazz.getName() + ", does not exist in the target build");
							continue;
						}
												
						InputStream inSourceContent = new ByteArrayInputStream(sourceContent.toByteArray());
						// Both contents are parsed in full. A ParseException on either side ends
						// the whole run rather than skipping just this class.
						CompilationUnit sourceCu = JavaParser.parse(inSourceContent);
										
						InputStream inTargetContent = new ByteArrayInputStream(targetContent.toByteArray());
						CompilationUnit targetCu = JavaParser.parse(inTargetContent);
						
						
						ClassVisitor sourceVisitor = new ClassVisitor();
						ClassVisitor targetVisitor = new ClassVisitor();
						sourceVisitor.visit(sourceCu, null);
						targetVisitor.visit(targetCu, null);
						
						// Field and method records are appended to the class's own lists, after
						// any records already there.
						retrieveChangedFields(clazz, sourceVisitor, targetVisitor);
						retrieveChangedMethods(clazz, sourceVisitor, targetVisitor);
					}
				}						
			}
		}
		
		return sourceChangeLogs;
	}
	
	/**
	 * Source minus target is labelled A and target minus source is labelled D.
	 * CollectionUtils.subtract removes one matching occurrence per element, matching by equals.
	 * Each declarator yields its own record, so a declaration int a, b; that is missing from the
	 * target gives two A records. If both sides have no fields, nothing is added.
	 */
	private static void retrieveChangedFields(BackhoeClassCL clazz, 
			ClassVisitor sourceVisitor, ClassVisitor targetVisitor) {
		
		List<FieldDeclaration> sourceFields = sourceVisitor.getFields();
		List<FieldDeclaration> targetFields = targetVisitor.getFields();
		
		if ( (sourceFields.isEmpty() == false) || (targetFields.isEmpty() == false)) {			
			List<FieldDeclaration> fields = (List<FieldDeclaration>) 
					CollectionUtils.subtract(sourceFields, targetFields);
			
			// Added
			if (fields.size() > 0) {
				for (FieldDeclaration field : fields) {				
					for (VariableDeclarator variable : field.getVariables()) {
						BackhoeFieldCL fieldChangeLog = buildField(field, variable, "A");
						
						clazz.getFields().add(fieldChangeLog);
					}				
				}	
			}
			
			fields = (List<FieldDeclaration>) 
					CollectionUtils.subtract(targetFields, sourceFields);
			
			// Deleted
			if (fields.size() > 0) {
				for (FieldDeclaration field : fields) {
					for (VariableDeclarator variable : field.getVariables()) {
						BackhoeFieldCL fieldChangeLog = buildField(field, variable, "D");

						clazz.getFields().add(fieldChangeLog);
					}
				}	
			}
		}
	}
	
	/**
	 * Methods are matched by name only, so overloads collapse to one entry per name. For a source
	 * name absent from the target, each target method with an equal non-null body adds a U record,
	 * and no match adds an A record. A shared name adds U only when both bodies exist and differ,
	 * so methods without bodies never show as updated. A target name absent from the source adds D
	 * unless some source method has the same body, since the source pass already recorded that
	 * pair.
	 */
	private static void retrieveChangedMethods
		(BackhoeClassCL clazz, ClassVisitor sourceVisitor, ClassVisitor targetVisitor) {		
		List<MethodDeclaration> sourceMethods = sourceVisitor.getMethods();
		List<MethodDeclaration> targetMethods = targetVisitor.getMethods();
		Map<String, MethodDeclaration> keyValueSource = convertMethods(sourceMethods);
		Map<String, MethodDeclaration> keyValueTarget = convertMethods(targetMethods);
		Set<Entry<String, MethodDeclaration>> keyValueSourceEntrySet = keyValueSource.entrySet();
		Set<Entry<String, MethodDeclaration>> keyValueTargetEntrySet = keyValueTarget.entrySet();
		
		for (Map.Entry<String, MethodDeclaration> sourceEntry : keyValueSourceEntrySet) {
			String methodName = sourceEntry.getKey();
			
			if (keyValueTarget.containsKey(methodName) == false) { // ADDED or RENAMED
				MethodDeclaration sourceMethod = sourceEntry.getValue();
				boolean sameBody = false;
			
				for (Map.Entry<String, MethodDeclaration> targetEntry : keyValueTargetEntrySet) { // search a similar method on target
					MethodDeclaration targetMethod = targetEntry.getValue();
					
					if ((sourceMethod.getBody() != null) && 
							(targetMethod.getBody() != null) && (sourceMethod.getBody().equals(targetMethod.getBody()))) {
						BackhoeMethodCL mcl = buildMethod(sourceMethod, "U");						
						clazz.getMethods().add(mcl);
						sameBody = true;
					}
				}
				
				if (sameBody == false) {
					BackhoeMethodCL mcl = buildMethod(sourceMethod, "A"); 
					clazz.getMethods().add(mcl);	
				}
			}
			else { // UPDATE
				MethodDeclaration sourceMethod = sourceEntry.getValue();
				MethodDeclaration targetMethod = keyValueTarget.get(methodName);
				if ((sourceMethod.getBody() != null) && 
						(targetMethod.getBody() != null) && 
						(sourceMethod.getBody().equals(targetMethod.getBody()) == false)) {
					BackhoeMethodCL mcl = buildMethod(sourceMethod, "U");
					clazz.getMethods().add(mcl);
				}
			}		
		}
		
		for (Map.Entry<String, MethodDeclaration> targetEntry : keyValueTargetEntrySet) {
			String methodName = targetEntry.getKey();
			
			if (keyValueSource.containsKey(methodName) == false) { // REMOVED
				MethodDeclaration targetMethod = targetEntry.getValue();
				boolean sameBody = false;
				
				for (Map.Entry<String, MethodDeclaration> sourceEntry : keyValueSourceEntrySet) { // search a similar method on source
					MethodDeclaration sourceMethod = sourceEntry.getValue();
					
					if ((sourceMethod.getBody() != null) && 
							(targetMethod.getBody() != null) && (sourceMethod.getBody().equals(targetMethod.getBody()))) {
						sameBody = true;
					}
				}
				
				if (sameBody == false) {
					BackhoeMethodCL mcl = buildMethod(targetMethod, "D");
					clazz.getMethods().add(mcl);
				}
			}
		}		
	}
	
	/**
	 * The signature is the type, a colon and the variable name, e.g. int:count.
	 */
	private static BackhoeFieldCL buildField(FieldDeclaration field, 
			VariableDeclarator variable, String changeType) {
		BackhoeFieldCL fieldChangeLog = new BackhoeFieldCL();
		
		fieldChangeLog.setName(variable.getId().getName());
		fieldChangeLog.setChangeType(changeType);
		fieldChangeLog.setSignature(field.getType().toString() + ":"
				+ fieldChangeLog.getName());
		
		return fieldChangeLog;
	}
	
	/**
	 * The signature joins the return type, #, the name and the formatted parameter list, e.g.
	 * void#run(String a, int b ).
	 */
	private static BackhoeMethodCL buildMethod(MethodDeclaration method, 
			String changeType) {
		BackhoeMethodCL mcl = new BackhoeMethodCL();
		mcl.setChangeType(changeType);
		mcl.setName(method.getName());
		mcl.setSignature(method.getType().toString() + "#" + method.getName() + formatParameters(method));
		
		return mcl;
	}
	
	/**
	 * Each parameter is written as its type and name, separated by a comma and space, and the list
	 * ends with a space and a closing parenthesis. With no parameter list the result is ( ).
	 */
	private static String formatParameters(MethodDeclaration method) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");

		if (method.getParameters() != null) {
			for (int i = 0; i < method.getParameters().size(); i++) {
				Parameter p = method.getParameters().get(i);
				sb.append(p.getType().toString());
				sb.append(" ");
				sb.append(p.getId().getName());
				if (i != method.getParameters().size() - 1)
					sb.append(", ");
			}
			sb.append(" )");
		} else {
			sb.append(" )");
		}

		return sb.toString();
	}
	
	/**
	 * When several methods share a name, the last one in the list replaces the earlier ones.
	 */
	private static Map<String,MethodDeclaration> convertMethods(List<MethodDeclaration> methods)  {
		Map<String,MethodDeclaration> keyValue = new HashMap<String,MethodDeclaration>();
		
		for (MethodDeclaration  method : methods) {
			keyValue.put(method.getName(), method);
		}
		
		return keyValue;
	}
	
	/**
	 * Asks the repository for the file's revisions from 0 with end argument -1 and returns the
	 * revision number of the last entry returned.
	 */
	private long getTargetRevision(String path) throws SVNException {
		List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();
		
		connector.getFileRevisions(path, revisions, 0, -1);
		
		SVNFileRevision revision = revisions.get(revisions.size()-1);
		
		return revision.getRevision();
	}
}
