/*
 * Orders SVN revisions ascending by revision number, for example 5 before 7.
 */
package br.ufrn.backhoe.repminer.utils;

import java.util.Comparator;

import org.tmatesoft.svn.core.wc.SVNRevision;

public class RevisionComparator implements Comparator<SVNRevision>{

	@Override
	public int compare(SVNRevision o1, SVNRevision o2) {
		return o1.getNumber() > o2.getNumber() ? 1 : (o1.getNumber() == o2.getNumber() ? 0 : -1);
	
	}

}
