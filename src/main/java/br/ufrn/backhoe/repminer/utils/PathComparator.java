/*
 * Orders Path objects by ascending revision, returning 1, 0 or -1 from direct comparisons.
 */
package br.ufrn.backhoe.repminer.utils;

import br.ufrn.backhoe.repminer.model.Path;

import java.util.Comparator;

public class PathComparator implements Comparator<Path>{

	public int compare(Path o1, Path o2) {
		return (o1.getRevision() > o2.getRevision() ? 1 : (o1.getRevision() == o2.getRevision() ? 0 : -1));
	}

}
