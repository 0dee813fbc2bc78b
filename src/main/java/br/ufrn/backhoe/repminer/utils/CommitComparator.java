/*
 * Orders Commit objects by ascending revision, returning 1, 0 or -1 from direct comparisons.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.model.Commit;

import java.util.Comparator;

public class CommitComparator implements Comparator<Commit>{

	public int compare(Commit o1, Commit o2) {
		return (o1.getRevision() > o2.getRevision() ? 1 : (o1.getRevision() == o2.getRevision() ? 0 : -1));
	}

}
