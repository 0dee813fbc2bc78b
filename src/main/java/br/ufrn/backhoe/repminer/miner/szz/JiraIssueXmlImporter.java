/*
 * Loads JIRA issue exports, one RSS XML file per issue, from a directory and stores each as an
 * IssueContents row. performImport first parses every file into XMLBeans Rss objects.
 * convertToIssueContents then maps the item of each channel to an IssueContents. Finally all
 * issues are persisted in transactions of 300. Parsing and conversion finish before any write, so
 * a malformed file or date aborts the run with nothing stored. A failure while persisting leaves
 * the earlier batches committed.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import noNamespace.RssDocument;
import noNamespace.impl.EnvironmentDocumentImpl;

import org.hibernate.Transaction;

public class JiraIssueXmlImporter extends Importer
{
	private HibernateSevereBugDAO dao;
		
	public static void main(String[] args)
	{
		JiraIssueXmlImporter imp = new JiraIssueXmlImporter();
		imp.setImportDirectory("C:\\research-data\\szz-project\\svn\\AllData\\bigdata2");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void performSetup() throws Exception
	{
		// The cast needs the factory to return a HibernateSevereBugDAO for the HIBERNATE type; any
		// other DAO makes setup fail with ClassCastException.
		this.dao = (HibernateSevereBugDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception 
	{		
		List<RssDocument.Rss> issuesToConvert = new ArrayList<RssDocument.Rss>();
		File xmlDir = new File(this.importDirectory);
		// Every entry in the directory is parsed as an RSS document. listFiles returns null when
		// the path is not a directory, which makes the loop throw NullPointerException.
		for (File xml : xmlDir.listFiles())
		{
			RssDocument issueDoc = RssDocument.Factory.parse(xml);
			RssDocument.Rss issueToConvert = issueDoc.getRss();
			issuesToConvert.add(issueToConvert);			
		}
		
		int batchValue = 300;
		int batchCounter = 0;
		
		List<IssueContents> issues = convertToIssueContents(issuesToConvert);
		Transaction tx = this.dao.beginTransaction();
		for (IssueContents issue : issues)
		{
			this.dao.persist(issue);
			batchCounter++;
			
			// Commits every 300 persisted issues and opens a new transaction. For example, 650
			// issues commit at 300 and 600, and the final commit covers the last 50.
			if (batchCounter == batchValue)
			{
				tx.commit();
				tx = this.dao.beginTransaction();
				batchCounter = 0;
			}
		}
		tx.commit();
	}
	
	private List<IssueContents> convertToIssueContents(List<RssDocument.Rss> issuesToConvert) 
			throws ParseException 
	{
		List<IssueContents> issues = new ArrayList<IssueContents>();
		for (RssDocument.Rss issueToConvert : issuesToConvert)
		{
			IssueContents issue = new IssueContents();
			
			// Affected versions come from every version element of the item, kept as a fixed-size
			// list view over the array.
			List<String> affectedVersions = Arrays.asList(issueToConvert.getChannel().getItem().getVersionArray());								
			Object priorityCandidate = issueToConvert.getChannel().getItem().getPriority();
			// Priority and environment are optional and become empty strings when absent. Key,
			// assignee, status, project, reporter and resolution are dereferenced directly, so a
			// missing one throws NullPointerException.
			String priority = "";
			if (priorityCandidate != null)
				priority = issueToConvert.getChannel().getItem().getPriority().getStringValue();
			
			String bug_id = issueToConvert.getChannel().getItem().getKey().getStringValue();						
			String assigned_to = issueToConvert.getChannel().getItem().getAssignee().getUsername();
			String status = issueToConvert.getChannel().getItem().getStatus().getStringValue();
			String component = issueToConvert.getChannel().getItem().getComponent();
			String creation = issueToConvert.getChannel().getItem().getCreated();		
			String description = issueToConvert.getChannel().getItem().getDescription();				
			String updated = issueToConvert.getChannel().getItem().getUpdated();
			EnvironmentDocumentImpl.EnvironmentImpl environment = 
					(EnvironmentDocumentImpl.EnvironmentImpl) issueToConvert.getChannel().getItem().getEnvironment();
			String opSys = "";
			if (environment != null)
				opSys = environment.getStringValue();			
			String product = issueToConvert.getChannel().getItem().getProject().getStringValue();
			String reporter = issueToConvert.getChannel().getItem().getReporter().getUsername();
			String resolution = issueToConvert.getChannel().getItem().getResolution().getStringValue();
			String version = issueToConvert.getChannel().getItem().getFixVersion();
						
			// The created and updated texts must match this day-name, day, month, year, time and
			// zone pattern. A mismatch throws ParseException, which aborts the whole import before
			// anything is persisted.
			SimpleDateFormat sdf = DateUtils.getSimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss zzzzz", null);
			Date creationDate = sdf.parse(creation);
			Date updatedDate = sdf.parse(updated);
			
			issue.setAffectedVersions(affectedVersions);
			issue.setPriority(priority);
			issue.setBug_id(bug_id);
			issue.setAssigned_to(assigned_to);
			issue.setBug_status(status);
			issue.setComponent(component);
			// Both dates are cleared here and then set to the parsed values further down, so the
			// stored values are the parsed creation and update dates.
			issue.setCreationDate(null);
			issue.setDescription(description);
			issue.setLastUpdateDate(null);
			issue.setOp_sys(opSys);
			issue.setProduct(product);
			issue.setReporter(reporter);
			issue.setResolution(resolution);
			issue.setTarget_milestone(version);
			issue.setCreationDate(creationDate);
			issue.setLastUpdateDate(updatedDate);
			
			issues.add(issue);
		}
		return issues;
	}

	@Override
	public void validateParameter() throws Exception {
	}
}
