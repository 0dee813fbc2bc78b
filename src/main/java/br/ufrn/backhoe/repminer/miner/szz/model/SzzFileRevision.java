package br.ufrn.backhoe.repminer.miner.szz.model;

import org.tmatesoft.svn.core.io.SVNFileRevision;

/**
 * A revision of a file, as SVNRepository.getFileRevisions lists it, with what the revision did to
 * the file besides its text: copied it from a branch over an existing file (merge), copied it to a
 * new path (branch), or changed its properties.
 */
public class SzzFileRevision extends SVNFileRevision {

	private boolean mergerev;

	private boolean branchrev;

	private boolean changeproperty;

	public SzzFileRevision(SVNFileRevision revision) {
		super(revision.getPath(), revision.getRevision(), revision.getRevisionProperties(), revision
				.getPropertiesDelta(), revision.isResultOfMerge());
	}

	public boolean getMergerev() {
		return mergerev;
	}

	public void setMergerev(boolean mergerev) {
		this.mergerev = mergerev;
	}

	public boolean getBranchrev() {
		return branchrev;
	}

	public void setBranchrev(boolean branchrev) {
		this.branchrev = branchrev;
	}

	public boolean getChangeproperty() {
		return changeproperty;
	}

	public void setChangeproperty(boolean changeproperty) {
		this.changeproperty = changeproperty;
	}
}
