package br.ufrn.backhoe;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Test helper: Subversion repositories under the root that svnserve and apache2 serve (.ci/hosts),
 * made with svnadmin and filled through a working copy with the svn client.
 */
public class Subversion {

	public static final String ROOT = "/srv/backhoe-svn/";

	private final File repository;

	private final File workingCopy;

	/**
	 * Makes an empty repository at ROOT + path, replacing any there, and checks it out.
	 */
	public Subversion(String path) throws Exception {
		repository = new File(ROOT + path);
		delete(repository);
		repository.getParentFile().mkdirs();
		run(null, "svnadmin", "create", repository.getPath());
		workingCopy = new File(path.replace('/', '_') + "-wc").getAbsoluteFile();
		delete(workingCopy);
		run(null, "svn", "checkout", "-q", "file://" + repository.getPath(), workingCopy.getPath());
	}

	private static void delete(File file) throws IOException {
		if (file.exists()) {
			Files.walk(file.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	private static String pipe(String input, File directory, String... command) throws Exception {
		Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes());
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes());
		if (process.waitFor() != 0) {
			throw new IllegalStateException(Arrays.toString(command) + ": " + output);
		}
		return output.trim();
	}

	private static String run(File directory, String... command) throws Exception {
		return pipe("", directory, command);
	}

	/**
	 * Adds empty revisions, so that the next commit gets the given revision number.
	 */
	public Subversion nextRevision(long revision) throws Exception {
		StringBuilder dump = new StringBuilder("SVN-fs-dump-format-version: 2\n\n");
		for (long r = Long.parseLong(run(null, "svnlook", "youngest", repository.getPath())) + 1; r < revision; r++) {
			dump.append("Revision-number: " + r + "\nProp-content-length: 10\nContent-length: 10\n\nPROPS-END\n\n");
		}
		pipe(dump.toString(), null, "svnadmin", "load", "-q", "--no-flush-to-disk", repository.getPath());
		run(workingCopy, "svn", "update", "-q");
		return this;
	}

	/**
	 * Writes a file of the working copy, with its lines.
	 */
	public Subversion write(String path, String... lines) throws Exception {
		File file = new File(workingCopy, path);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(String.join("\n", lines) + "\n");
		writer.close();
		return this;
	}

	public Subversion remove(String path) throws Exception {
		run(workingCopy, "svn", "rm", "-q", path);
		return this;
	}

	/**
	 * Runs a subcommand of the svn client in the working copy, e.g. copy or propset.
	 */
	public Subversion svn(String... arguments) throws Exception {
		String[] command = new String[arguments.length + 1];
		command[0] = "svn";
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		run(workingCopy, command);
		return this;
	}

	/**
	 * Adds the new files and commits the working copy as the author.
	 */
	public void commit(String author, String message) throws Exception {
		run(workingCopy, "svn", "add", "-q", "--force", ".");
		run(workingCopy, "svn", "commit", "-q", "--username", author, "-m", message);
		run(workingCopy, "svn", "update", "-q");
	}
}
