/*
 * Orders PathRevisionPair objects by ascending revision, using comparisons instead of subtraction,
 * so large gaps cannot overflow.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.wrappers.PathRevisionPair;

import java.util.Comparator;

public class PathRevisionPairComparator implements Comparator<PathRevisionPair> {

	public int compare(PathRevisionPair o1, PathRevisionPair o2) {
		return (o1.getRevision() > o2.getRevision() ? 1 : (o1.getRevision() == o2.getRevision() ? 0 : -1));
	}

}
