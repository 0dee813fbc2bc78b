package br.ufrn.backhoe.repminer.miner.szz.workers;

import br.ufrn.backhoe.repminer.miner.szz.model.SzzFileRevision;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Builds the relational lines model of a file's revisions, as AnnotationGraphBuilderFurtherBack
 * does, and tells which revisions did not simply edit the file: a revision reached through a copy
 * (the file's path differs from its previous revision's) is a merge when the copy replaced a path
 * that was there (log action R), else (action A) a branch; a revision that kept the path and
 * changed a property of the file is a property change.
 */
public class ProjectAnnotationGraphBuilderRdbNoBranch {

	private String svnUrl;

	private SVNRepository repository;

	public ProjectAnnotationGraphBuilderRdbNoBranch(String svnUrl, SVNRepository repository) {
		this.svnUrl = svnUrl;
		this.repository = repository;
	}

	/**
	 * Fills linesByRevision with the lines of each revision but the last, keyed by the revision,
	 * and flags the revisions.
	 *
	 * @param revisions
	 *            the revisions of one file, oldest first
	 */
	@SuppressWarnings("unchecked")
	public void buildLinesModel(Map linesByRevision, List<SzzFileRevision> revisions) throws Exception {
		new AnnotationGraphBuilderFurtherBack(repository, null, null, svnUrl, false).buildLinesModel(linesByRevision,
				new LinkedList<SzzFileRevision>(revisions));
		for (int i = 1; i < revisions.size(); i++) {
			SzzFileRevision revision = revisions.get(i);
			if (revisions.get(i - 1).getPath().equals(revision.getPath())) {
				revision.setChangeproperty(!revision.getPropertiesDelta().isEmpty());
			} else {
				SVNLogEntryPath copy = getCopy(revision);
				revision.setMergerev(copy != null && copy.getType() == SVNLogEntryPath.TYPE_REPLACED);
				revision.setBranchrev(!revision.getMergerev());
			}
		}
	}

	/**
	 * @return the changed path of the revision's log that copied the file: the topmost of the
	 *         file's own path and the folders above it that were copied (a branch made from a
	 *         working copy of mixed revisions copies the folder and replaces the file in it), or
	 *         null when the log names no copy
	 */
	private SVNLogEntryPath getCopy(SzzFileRevision revision) throws SVNException {
		Collection<SVNLogEntry> entries = repository.log(new String[] { "" }, null, revision.getRevision(),
				revision.getRevision(), true, false);
		SVNLogEntryPath copy = null;
		for (SVNLogEntryPath changed : entries.iterator().next().getChangedPaths().values()) {
			if (changed.getCopyPath() != null && (revision.getPath() + "/").startsWith(changed.getPath() + "/")
					&& (copy == null || changed.getPath().length() < copy.getPath().length())) {
				copy = changed;
			}
		}
		return copy;
	}
}
