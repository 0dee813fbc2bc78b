/*
 * Collects the SVN log entries that a log run passes to handleLogEntry, in arrival order.
 * getEntries returns the live list itself rather than a copy.
 */
package br.ufrn.backhoe.repminer.utils.svnutils;

import java.util.ArrayList;
import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNLogEntry;

public class BackhoeLogEntryHandler implements ISVNLogEntryHandler {
	
	private List<SVNLogEntry> entries;
	
	public BackhoeLogEntryHandler(){
		entries = new ArrayList<SVNLogEntry>();
	}

	@Override
	public void handleLogEntry(SVNLogEntry entry) {
		entries.add(entry);

	}

	public List<SVNLogEntry> getEntries() {
		return entries;
	}

}
