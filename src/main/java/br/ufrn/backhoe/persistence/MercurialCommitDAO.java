/*
 * Declares the Mercurial commit queries a concrete DAO must supply on top of the generic
 * AbstractDAO operations: loading all commits and finding one by change set or by revision.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.MercurialCommit;

import java.util.Collection;

public abstract class MercurialCommitDAO extends AbstractDAO<MercurialCommit> {

  abstract public Collection<MercurialCommit> loadAll();
  abstract public MercurialCommit loadCommitFromChangeSet(String changeSet);
  abstract public MercurialCommit loadCommitFromRevision(String revision);

}
