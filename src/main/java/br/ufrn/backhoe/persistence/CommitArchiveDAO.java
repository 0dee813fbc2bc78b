/*
 * Declares abstract CommitArchive lookups: one archive by name and revision, or all archives of a
 * revision.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CommitArchive;

import java.util.List;

public abstract class CommitArchiveDAO extends AbstractDAO<CommitArchive> {
	
	public abstract CommitArchive loadArchiveByNameAndRevision(String name, long revision);
	public abstract List<CommitArchive> loadArchiveByRevision(long revision);
	
}
