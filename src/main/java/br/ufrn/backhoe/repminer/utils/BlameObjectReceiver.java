/*
 * Collects SVNKit wc2 annotate items into szz Blame records, but only for the line numbers listed
 * in linesToShow. Each record gets the revision, the svn:date timestamp, the line text, the bug
 * id, project and path from the setters, and a flag for whether that date falls inside [initDate,
 * finalDate]. The setters must run before annotation starts, and both dates must be non-null,
 * because every kept line compares against them. Records accumulate across all received items and
 * are read back through getBlameOutput.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.miner.szz.model.Blame;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.util.SVNDate;
import org.tmatesoft.svn.core.wc2.ISvnObjectReceiver;
import org.tmatesoft.svn.core.wc2.SvnAnnotateItem;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class BlameObjectReceiver implements ISvnObjectReceiver<SvnAnnotateItem> {
	
	/**
	 * Never cleared, so reusing one receiver mixes the results of several annotations.
	 */
	private List<Blame> output = new ArrayList<Blame>();
	/**
	 * Empty by default, so nothing is recorded until setLinesToShow is called.
	 */
	private List<Integer> linesToShow = new ArrayList<Integer>();
	private String path;
	private String bug_id;
	private String project;
	private Date initDate;
	private Date finalDate;
	
	public void receive(SvnTarget target, SvnAnnotateItem annotateItem) throws SVNException {
		
		// Items that are not lines are ignored.
		if(!annotateItem.isLine())
			return;
		
		int lineNumber = annotateItem.getLineNumber()+1;   
		
			// A linear search over boxed Integers. A number listed twice still yields one record
			// per line.
			if(linesToShow.contains(lineNumber)){
			
			SVNProperties properties = annotateItem.getRevisionProperties();
			SVNPropertyValue value = properties.getSVNPropertyValue("svn:date");
			
			String datesvn = SVNPropertyValue.getPropertyAsString(value);
			
			Blame blameLine = new Blame();
			blameLine.setRevision(annotateItem.getRevision() + "");
			
			// SVNKit's parser reads the microseconds and the UTC zone of svn:date.
			blameLine.setDate(SVNDate.parseDate(datesvn));
			
			blameLine.setLineContent(annotateItem.getLine());
			blameLine.setLineNumber(lineNumber + "");
			blameLine.setBug_id(bug_id);
			blameLine.setProject(project);
			blameLine.setPath(path);
			
			// Both ends are inclusive: a date equal to initDate or finalDate counts as inside. A
			// null bound makes compareTo throw.
			if(blameLine.getDate().compareTo(initDate) >= 0 && blameLine.getDate().compareTo(finalDate) <= 0)
				blameLine.setInsideReleasePeriod(true);
			else
				blameLine.setInsideReleasePeriod(false);
			
			output.add(blameLine);
			
		}
		
	}
	
	public List<Integer> getLinesToShow() {
		return linesToShow;
	}

	public void setLinesToShow(List<Integer> linesToShow) {
		this.linesToShow = linesToShow;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBug_id() {
		return bug_id;
	}

	public void setBug_id(String bug_id) {
		this.bug_id = bug_id;
	}

	public List<Blame> getBlameOutput(){
		return output;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public Date getInitDate() {
		return initDate;
	}

	public void setInitDate(Date initDate) {
		this.initDate = initDate;
	}

	public Date getFinalDate() {
		return finalDate;
	}

	public void setFinalDate(Date finalDate) {
		this.finalDate = finalDate;
	}

}
