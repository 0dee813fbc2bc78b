/*
 * Receives SVNKit annotate callbacks and turns each one into a Blame record appended to one shared
 * list. Each record is stamped with the Archive set through setArchive and with a running line
 * counter. The counter is a field that all three callbacks advance and none resets, so it only
 * numbers correctly for one annotation run per handler. The archive must be set before annotating,
 * or the records carry whatever value was current when each line arrived.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.Blame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNAnnotateHandler;

public class BlameHandler implements ISVNAnnotateHandler
{
	private List<Blame> blameList;
	
	private Archive archive;
	
	/**
	 * Starts at 0, so the first counted line gets number 1.
	 */
	private long lineNumber;
	
	public BlameHandler() throws IOException {
		this.blameList = new ArrayList<Blame>();
	}

	public void handleEOF() 
	{
	}

	public void handleLine(Date date, long revision, String author,
			String line) throws SVNException 
	{
		// A line whose text starts with "C:" is stored but does not advance the counter, so it
		// repeats the previous number (0 if nothing was counted yet).
		Pattern pattern = Pattern.compile("^C:");
		Matcher matcher = pattern.matcher(line.toString());
		boolean result = matcher.find();
		
		if (!result) {
			lineNumber++;
		}
		
		Blame blame = new Blame();
		blame.setRevision(revision);
		blame.setAuthor(author);
		blame.setDate(date);
		blame.setLine(line.toString());
		blame.setArchive(archive);
		blame.setLineNumber(lineNumber);
		
		this.blameList.add(blame);
	}

	/**
	 * The merge arguments and the supplied lineNumber are not stored. Numbering comes from the
	 * field, which is why it is qualified with this.
	 */
	public void handleLine(Date date, long revision, String author,
			String line, Date mergedDate, long mergedRevision,
			String mergedAuthor, String mergedPath, int lineNumber)
			throws SVNException 
	{
		Pattern pattern = Pattern.compile("^C:");
		Matcher matcher = pattern.matcher(line.toString());
		boolean result = matcher.find();
		
		if (!result) {
			this.lineNumber++;
		}
		
		Blame blame = new Blame();
		blame.setRevision(revision);
		blame.setAuthor(author);
		blame.setDate(date);
		blame.setLine(line.toString());
		blame.setArchive(archive);
		blame.setLineNumber(this.lineNumber);
		
		this.blameList.add(blame);
		
	}

	/**
	 * The contents file's path is stored as the line text. A path (C:\ on Windows, / elsewhere)
	 * takes no line number, so the lines of the file are numbered from 1.
	 */
	public boolean handleRevision(Date date, long revision, String author,
			File contents) throws SVNException 
	{
		// A relative path matches neither alternative, so it advances the counter just as a source
		// line would.
		Pattern pattern = Pattern.compile("^(C:|/)");
		Matcher matcher = pattern.matcher(contents.toString());
		boolean result = matcher.find();
		
		if (!result) {
			lineNumber++;
		}
		
		Blame blame = new Blame();
		blame.setRevision(revision);
		blame.setAuthor(author);
		blame.setDate(date);
		blame.setLine(contents.toString());
		blame.setArchive(archive);
		blame.setLineNumber(lineNumber);
		
		
		this.blameList.add(blame);
		return false;
	}

	public List<Blame> getBlameList() {
		return blameList;
	}

	/**
	 * Replaces the list, so later callbacks append to the list passed in.
	 */
	public void setBlameList(List<Blame> blameList) {
		this.blameList = blameList;
	}
	
	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}
	

}
