/*
 * Orders CommitArchive objects by ascending revision, using comparisons instead of subtraction, so
 * the int result cannot overflow.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.model.CommitArchive;

import java.util.Comparator;

public class CommitArchiveComparator implements Comparator<CommitArchive> {

	public int compare(CommitArchive o1, CommitArchive o2) {
		return (o1.getRevision() > o2.getRevision() ? 1 : (o1.getRevision() == o2.getRevision() ? 0 : -1));
	}

}
