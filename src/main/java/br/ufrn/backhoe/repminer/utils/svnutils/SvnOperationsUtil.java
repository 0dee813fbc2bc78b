package br.ufrn.backhoe.repminer.utils.svnutils;

import br.ufrn.backhoe.repminer.miner.szz.OnlyAdditionAllDataSzz;
import br.ufrn.backhoe.repminer.miner.szz.model.DiffHunk;
import br.ufrn.backhoe.repminer.utils.SVNOperationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.tmatesoft.svn.core.io.SVNFileRevision;

/**
 * The SVN operations of the SZZ steps. The cat and diff of two file revisions are the ones of
 * SVNOperationUtils (file URL = repository URL + file path), and the hunks of a diff are read as
 * OnlyAdditionAllDataSzz reads them.
 */
public class SvnOperationsUtil extends SVNOperationUtils {

	/**
	 * @return the last segment of the path, e.g. "A.java" for "/trunk/src/A.java", or null for
	 *         null or a path made only of slashes
	 */
	public static String getSvnFileName(String path) {
		String[] segments = path == null ? new String[0] : path.split("/");
		return segments.length == 0 ? null : segments[segments.length - 1];
	}

	/**
	 * @return the text of the file at the path in that revision, empty when it cannot be read
	 */
	public static String catOperation(String repoUrl, String path, long revision) {
		return catOperation(repoUrl, new SVNFileRevision(path, revision, null, null)).toString();
	}

	/**
	 * @return the hunks of a unified diff between the previous and the next revision of a file,
	 *         one per header, their lines numbered on both sides and carrying both paths
	 */
	public static List<DiffHunk> getHunks(ByteArrayOutputStream diff, List<String> headers, String previousPath,
			String nextPath, long previousRevision, long nextRevision) throws IOException {
		return OnlyAdditionAllDataSzz.getHunks(diff, headers, previousPath, nextPath, previousRevision, nextRevision);
	}

	/**
	 * Headers with or without a count on each side, such as "@@ -5,2 +5,3 @@" or "@@ -5 +5,2 @@",
	 * are hunk headers.
	 */
	public static boolean isHunkHeader(String line) {
		return Pattern.compile("@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@").matcher(line).find();
	}

	/**
	 * @return whether the line, with or without its "+" or "-" diff marker, is an import
	 */
	public static boolean isImport(String line) {
		return line.trim().replaceFirst("^[+-]", "").trim().startsWith("import ");
	}

	/**
	 * @return whether the source imports JUnit, which makes it a test class
	 */
	public static boolean isTestFile(String content) {
		return content.contains("import org.junit") || content.contains("import junit.framework");
	}
}
