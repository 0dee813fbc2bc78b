/*
 * Copies a text resource from a URL to a local file line by line. performSetup turns the inherited
 * importDirectory string into the source URL and outputDirectory into the target file, and
 * performImport streams the text across. main uses it to save one CSV bug list for each half-year
 * creation window.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class ExtractCsvFromUrlImporter extends Importer {

	private URL url;
	private File export;
	
	@Override
	public void performSetup() throws Exception {
		// Here importDirectory holds a URL, not a directory; a malformed value throws
		// MalformedURLException.
		this.url = new URL(importDirectory);
		this.export = new File(outputDirectory);
	}

	@Override
	public void performImport() throws Exception {
		URLConnection conn = this.url.openConnection();
		// Decodes the response with the platform default charset.
		BufferedReader br1 = 
			new BufferedReader(new InputStreamReader(conn.getInputStream()));
		BufferedWriter bw = null;
		
		try {
			
			bw = new BufferedWriter(new FileWriter(this.export));
			String line;
			while((line = br1.readLine()) != null) {
				// Every line, the last included, is written with a \n ending, whatever line
				// endings the source used.
				bw.write(line + "\n");
			}
			
		} finally {
			// br1 is opened before the try so the finally can always close it; bw may still be
			// null if opening the output file failed.
			br1.close();
			if (bw != null) {
				bw.close();
			}
		}
	}

	@Override
	public void validateParameter() throws Exception {
	}
	
	public static void main(String[] args) {
		
		// Maps each half-year start date to its end date, 2002 through 2014, 26 windows in all.
		Map<String, String> initEnd = new HashMap<String, String>();
		
		initEnd.put("2002-01-02", "2002-06-30");
		initEnd.put("2002-07-01", "2002-12-31");
		initEnd.put("2003-01-01", "2003-06-30");
		initEnd.put("2003-07-01", "2003-12-31");
		initEnd.put("2004-01-01", "2004-06-30");
		initEnd.put("2004-07-01", "2004-12-31");
		initEnd.put("2005-01-01", "2005-06-30");
		initEnd.put("2005-07-01", "2005-12-31");
		initEnd.put("2006-01-01", "2006-06-30");
		initEnd.put("2006-07-01", "2006-12-31");
		initEnd.put("2007-01-01", "2007-06-30");
		initEnd.put("2007-07-01", "2007-12-31");
		initEnd.put("2008-01-01", "2008-06-30");
		initEnd.put("2008-07-01", "2008-12-31");
		initEnd.put("2009-01-01", "2009-06-30");
		initEnd.put("2009-07-01", "2009-12-31");
		initEnd.put("2010-01-01", "2010-06-30");
		initEnd.put("2010-07-01", "2010-12-31");
		initEnd.put("2011-01-01", "2011-06-30");
		initEnd.put("2011-07-01", "2011-12-31");
		initEnd.put("2012-01-01", "2012-06-30");
		initEnd.put("2012-07-01", "2012-12-31");
		initEnd.put("2013-01-01", "2013-06-30");
		initEnd.put("2013-07-01", "2013-12-31");
		initEnd.put("2014-01-01", "2014-06-30");
		initEnd.put("2014-07-01", "2014-12-31");

		// Output files are numbered from csv2 upward in HashMap iteration order, which does not
		// follow insertion order, so a file number alone does not identify its date range.
		int counter = 2;
		for (Map.Entry<String, String> entry : initEnd.entrySet()) {
			
			Importer imp = new ExtractCsvFromUrlImporter();

			String import2 = "https://bugzilla.mozilla.org/buglist.cgi?list_id=9636628";
			// The query selects FIXED bugs created in the window with status RESOLVED, VERIFIED or
			// CLOSED, and ctype=csv asks for CSV output.
			import2 += "&chfield=[Bug%20creation]";
			import2 += "&chfieldfrom=" + entry.getKey();
			import2 += "&resolution=FIXED";
			import2 += "&chfieldto=" + entry.getValue();
			import2 += "&query_format=advanced";
			import2 += "&bug_status=RESOLVED";
			import2 += "&bug_status=VERIFIED";
			import2 += "&bug_status=CLOSED";
			import2 += "&product=Firefox";
			import2 += "&limit=0";
			import2 += "&ctype=csv";
			import2 += "&human=1";
			
			String export = "C:\\workspace\\prenoticed-bugs\\scripts\\csv\\firefox\\csv" + counter + ".csv";
			
			// The query URL goes through setImportDirectory because performSetup parses
			// importDirectory as the source URL.
			imp.setImportDirectory(import2);
			imp.setOutputDirectory(export);
			
			try {
				imp.executeImport();
			} catch (Exception e) {
				e.printStackTrace();
			}
			counter++;
		}
	}
}
