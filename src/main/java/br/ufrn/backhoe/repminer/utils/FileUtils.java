package br.ufrn.backhoe.repminer.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers shared by the importers of saved pages.
 */
public class FileUtils {

	/**
	 * Lists the entries of a directory sorted by name, so that "123-history.html" comes before
	 * "123.html".
	 *
	 * @param directory
	 *            the directory to list
	 * @return its files and sub-directories, empty when it cannot be read
	 */
	public static List<File> listFilesFromDirectory(File directory) {
		List<File> files = new ArrayList<File>();
		File[] entries = directory.listFiles();
		if (entries != null) {
			Arrays.sort(entries);
			files.addAll(Arrays.asList(entries));
		}
		return files;
	}
}
