/*
 * Downloads bug pages for the bugs listed in per-release text files. performImport reads every
 * plain file in the import directory, takes the file name minus ".txt" as the release and collects
 * the bug ids of its lines. downloadHtmls then fetches each bug's page and history page and writes
 * them into a subdirectory named after the release. The "-history" file names are what
 * ArgoUMLMetricsFromHtml uses to tell history pages from detail pages.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

public class BugsFromTxtImporter extends Importer {

	private String htmlDirectory;
	private String url;
	private String urlHistory;
	
	@Override
	public void performSetup() throws Exception {
		htmlDirectory = (String) parameters.get("htmlDirectory");
		url = (String) parameters.get("url");
		urlHistory = (String) parameters.get("urlHistory");
	}

	@Override
	public void performImport() throws Exception {
		Map<String, List<String>> releaseBugs = new HashMap<>();
		File directory = new File(this.importDirectory);
		for (File subfile : directory.listFiles()) {
			if (!subfile.isDirectory()) {
				List<String> bugs = new ArrayList<>();
				
				String release = subfile.getName().replace(".txt", "");
				
				BufferedReader br1 = new BufferedReader(new FileReader(subfile));
				try {
					// Lines that fail hasBugId are ignored; the id is the first token with its
					// colons removed, e.g. "12345: Crash on save" gives "12345".
					while (br1.ready()) {
						String line = br1.readLine();
						if (hasBugId(line)) {
							String[] tokens = line.trim().split("\\s");
							String bugId = tokens[0].replace(":", "");
							bugs.add(bugId);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					br1.close();
				}
				releaseBugs.put(release, bugs);
				
			}
		}
		
		downloadHtmls(releaseBugs);

	}
	
	/**
	 * Writes into htmlDirectory + release + "\\", which must already exist. Any failure fetching
	 * or writing one bug is logged and the loop moves on to the next bug. A timeout of 0 makes
	 * Jsoup wait without limit.
	 */
	private void downloadHtmls(Map<String, List<String>> releaseBugs) {
		for (Map.Entry<String, List<String>> entry : releaseBugs.entrySet()) {
			List<String> bugs = entry.getValue();
			String subdir = entry.getKey() + "\\";
			for (String bug : bugs) {
				try {
					String html = Jsoup.connect(url + bug).timeout(0).get().toString();
					String html2 = Jsoup.connect(urlHistory + bug).timeout(0).get().toString();
					
					File fhtml = new File(htmlDirectory + subdir + bug + ".html");
					File fhtml2 = new File(htmlDirectory + subdir + bug + "-history.html");
					fhtml.createNewFile();
					fhtml2.createNewFile();
					BufferedWriter bw = new BufferedWriter(new FileWriter(fhtml));
					BufferedWriter bw2 = new BufferedWriter(new FileWriter(fhtml2));
					bw.write(html);
					bw2.write(html2);
					bw.close();
					bw2.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean hasBugId(String str) {
		boolean result = false;
		// A bug line starts with digits followed by whitespace, or by a colon and whitespace, and
		// then more text: "123 fix" and "123: fix" match, while "123:fix" and a bare "123" do not.
		Pattern pattern = Pattern.compile("^(\\d+(\\s|\\:\\s).+)");
		Matcher m = pattern.matcher(str.trim());
		if (m.find())
			result = true;
		return result;
	}

	@Override
	public void validateParameter() throws Exception {
	}
	
	public static void main(String args[]) {
		String url = "https://bugs.eclipse.org/bugs/show_bug.cgi?id=";
		String urlHistory = "https://bugs.eclipse.org/bugs/show_activity.cgi?id=";
		String htmlDirectory = "C:\\research-data\\prenoticed-bugs\\releases-not-used\\htmls\\";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("url", url);
		parameters.put("htmlDirectory", htmlDirectory);
		parameters.put("urlHistory", urlHistory);
		BugsFromTxtImporter imp = new BugsFromTxtImporter();
		imp.setParameters(parameters);
		imp.setImportDirectory("C:\\research-data\\prenoticed-bugs\\releases-not-used\\");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
