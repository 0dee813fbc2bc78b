/*
 * Logs in to an issue tracker through a PageConnector, then saves, for every bug id in one CSV
 * file, the bug page and its activity page as HTML files in a per-release subdirectory.
 * performSetup reads the parameters and the HTTPS connector, enables a default cookie store and
 * posts the login form, so that the page requests made later by performImport run inside that
 * session. performImport derives the subdirectory from the CSV name, skips ids already saved and
 * writes the two pages for each remaining id. main runs one import per selected CSV in a releases
 * folder, each with a new connector and importer.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.PageConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.factory.connector.MozillaBugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtractBugsHtmlLoginImport extends Importer {

	private File csv;
	private String url1;
	private String url2;
	private String directory;
	/**
	 * Authenticated connector shared by the login in setup and by every page request in the
	 * import; it also carries the login URL, user and password.
	 */
	private PageConnector con;

	public static void main(String[] args) {

		File dir = new File(
				"C:\\workspace\\prenoticed-bugs\\htmls\\firefox\\releases");
		File[] csvs = dir.listFiles();
		for (File csv : csvs) {

			// Only files whose names contain one of the two release tags are processed;
			// subdirectories are skipped, including the output folders that earlier runs create in
			// this same folder.
			if (csv.isDirectory()
					|| (!csv.getName().contains("17_2012-11-20") && !csv
							.getName().contains("18_2013-01-08"))) {
				continue;
			}

			String user = "user@example.com";
			String password = "<password>";
			String url = "https://bugzilla.mozilla.org/index.cgi";

			String url1 = "https://bugzilla.mozilla.org/show_bug.cgi?id="; // without
																			// ID
			String url2 = "https://bugzilla.mozilla.org/show_activity.cgi?id="; // without
																				// ID
			String directory = "C:\\workspace\\prenoticed-bugs\\htmls\\firefox\\releases\\";

			// A new connector is built for each CSV, so each import logs in again.
			PageConnector con = new MozillaBugzillaConnectorFactory()
					.createConnector(user, password, url);

			ExtractBugsHtmlLoginImport imp = new ExtractBugsHtmlLoginImport();

			Map<ConnectorType, Connector> cons = new HashMap<ConnectorType, Connector>();
			cons.put(ConnectorType.HTTPS, con);

			Map<String, Object> ps = new HashMap<String, Object>();
			ps.put("urlBug", url1);
			ps.put("urlHistory", url2);
			ps.put("csv", csv);
			ps.put("directory", directory);

			imp.setConnectors(cons);
			imp.setParameters(ps);
			try {
				imp.executeImport();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void performSetup() throws Exception {

		this.csv = (File) parameters.get("csv");
		this.url1 = (String) parameters.get("urlBug");
		this.url2 = (String) parameters.get("urlHistory");
		this.directory = (String) parameters.get("directory");

		// If the HTTPS entry is not a PageConnector the cast throws; if it is missing, con stays
		// null and the next call throws.
		this.con = (PageConnector) this.connectors.get(ConnectorType.HTTPS);

		// make sure cookies is turn on
		CookieHandler.setDefault(new CookieManager());

		// 1. Send a "GET" request, so that you can extract the form's data.
		String pageLogin = this.con.getPageContent(this.con.getUrl());
		// The POST body is built from the login page just fetched plus the connector's user and
		// password, so the GET has to come first.
		String postParams = this.con.getFormParams(pageLogin,
				this.con.getUser(), this.con.getPassword());

		// 2. Construct above post's content and then send a POST request for
		// authentication
		this.con.sendPost(this.con.getUrl(), postParams);

	}

	@Override
	public void performImport() throws Exception {

		List<String> bugIds = loadBugIdsFromCsv(this.csv);
		// For a CSV named r17_2012-11-20.csv the subdirectory is r17_2012-11-20\ under directory;
		// the hard-coded backslash assumes Windows paths.
		String releaseDir = this.csv.getName().replace(".csv", "")
				+ "\\";
		File dirToCreate = new File(this.directory + releaseDir);
		// mkdir creates one level only and returns false without error when the folder exists, so
		// reruns reuse it; directory itself must already exist.
		dirToCreate.mkdir();
		dirToCreate = null;

		for (String bugId : bugIds) {

			File bugFormFile = new File(this.directory + releaseDir + bugId
					+ ".html");
			File bugHistoryFile = new File(this.directory + releaseDir + bugId
					+ "-history.html");

			// If either file exists the id is treated as done, which lets an interrupted run
			// resume.
			if (bugFormFile.exists() || bugHistoryFile.exists()) {
				continue;
			}

			String html1 = this.con
					.getPageContent(this.url1 + bugId);
			// The history page is requested only after the bug page is found valid, so an invalid
			// id costs one request.
			if (html1.contains("<title>Invalid Bug ID</title>")) {
				continue;
			}

			String html2 = this.con
					.getPageContent(this.url2 + bugId);

			// When createNewFile returns false because the file exists, the matching write below
			// is skipped.
			boolean bugCreated = bugFormFile.createNewFile();
			boolean bugHistoryCreated = bugHistoryFile.createNewFile();

			BufferedWriter bw1 = new BufferedWriter(new FileWriter(
					bugFormFile.getAbsoluteFile()));
			BufferedWriter bw2 = new BufferedWriter(new FileWriter(
					bugHistoryFile.getAbsoluteFile()));

			try {
				if (bugCreated) {
					bw1.write(html1);
				}

				if (bugHistoryCreated) {
					bw2.write(html2);
				}
			} finally {
				bw1.close();
				bw2.close();
			}
		}
	}

	@Override
	public void validateParameter() throws Exception {
	}

	private List<String> loadBugIdsFromCsv(File csv)
			throws FileNotFoundException {

		List<String> bugIds = new ArrayList<String>();

		BufferedReader br1 = new BufferedReader(new FileReader(csv));
		boolean headerFound = false;
		try {
			while (br1.ready()) {

				String line = br1.readLine();
				if (headerFound) {
					String[] tokens = line.split(",");
					// Unlike the other importer, the id is not trimmed, so any spaces before the
					// comma end up in the URL and the file names.
					String id = tokens[0];
					bugIds.add(id);
				} else {
					headerFound = true;
				}
			}
		} catch (IOException ioe) {
			// A read error is printed and the ids read before it are still returned.
			ioe.printStackTrace();
		} finally {
			try {
				br1.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bugIds;
	}

}
