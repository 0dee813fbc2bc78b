/*
 * Reads one plain-text bug list per release from the classpath, takes a bug ID from each line, and
 * passes the resulting releases on to HtmlBugMiner. performSetup opens the eleven resource streams
 * and keys each one by a "version,date" string. performMining later splits that key back apart and
 * drains each stream into a Release. The streams are opened only in performSetup, so it must run
 * before performMining. performMining then replaces the inherited parameters map with a target
 * directory and the release list, and runs HtmlBugMiner with them.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.model.Release;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This miner processes the bug lists of each release and hands them to HtmlBugMiner.
 */
public class BugsPerReleaseTxtMiner extends Miner {

	/**
	 * One stream per release list, named after the version digits; each is read to its end and
	 * closed by performMining.
	 */
	private InputStream r212;
	private InputStream r213;
	private InputStream r30;
	private InputStream r301;
	private InputStream r302;
	private InputStream r31;
	private InputStream r311;
	private InputStream r312;
	private InputStream r32;
	private InputStream r321;
	private InputStream r322;
	
	/**
	 * Each value is consumed and closed during mining, so the map can be mined only once per call
	 * to performSetup.
	 */
	private Map<String, InputStream> releaseInput;
	
	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#performSetup()
	 * 
	 */
	@Override
	public void performSetup() throws Exception {
		// getResourceAsStream resolves the name from the classpath root and returns null for an
		// absent file, so every list must be packaged as a resource.
		r212 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r212.txt");
		r213 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r213.txt");
		r30 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r30.txt");
		r301 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r301.txt");
		r302 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r302.txt");
		r31 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r31.txt");
		r311 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r311.txt");
		r312 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r312.txt");
		r32 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r32.txt");
		r321 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r321.txt");
		r322 = BugsPerReleaseTxtMiner.class.getClassLoader().getResourceAsStream("r322.txt");
		
		releaseInput = new HashMap<String, InputStream>();
		
		// key format: "<version>,<release date>"
		releaseInput.put("2.1.2,2003-11-03", r212);
		releaseInput.put("2.1.3,2004-03-10", r213);
		releaseInput.put("3.0,2004-06-25", r30);
		releaseInput.put("3.0.1,2004-09-16", r301);
		releaseInput.put("3.0.2,2005-03-11", r302);
		releaseInput.put("3.1,2005-06-28", r31);
		releaseInput.put("3.1.1,2005-09-29", r311);
		releaseInput.put("3.1.2,2006-01-19", r312);
		releaseInput.put("3.2,2006-06-30", r32);
		releaseInput.put("3.2.1,2006-09-21", r321);
		releaseInput.put("3.2.2,2007-02-12", r322);
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#performMining()
	 */
	@Override
	public void performMining() throws Exception {
			// One Release per map entry; because releaseInput is a HashMap, the releases come out
			// in no fixed order.
			List<Release> releases = new ArrayList<Release>();
			for (Map.Entry<String, InputStream> entry : releaseInput.entrySet()) {
				// tokens[0] is the version and tokens[1] the date, e.g. "3.0.1,2004-09-16" gives
				// "3.0.1" and "2004-09-16".
				String[] tokens = entry.getKey().split(",");
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(entry.getValue()));
				
				try {
					List<String> bugIds = new ArrayList<String>();
					while (reader.ready()) {
						String line = reader.readLine();
						
						// Only the first run of digits on each line is taken: "  Bug 12345 -
						// crash" yields "12345", "3.0 bug 42" yields "3", and a line with no
						// digits adds nothing.
						Pattern p = Pattern.compile("\\d+");
						line = line.trim();
						Matcher m = p.matcher(line);
						String match = null;
						if (m.find()) {
							match = m.group();
						}
						if (match != null) {
							bugIds.add(match);	
						}
						
					}
					
					Release release = new Release();
					release.setVersion(tokens[0]);
					release.setDateString(tokens[1]);
					// IDs keep their file order and are appended to whatever list the Release
					// already holds.
					release.getBugIds().addAll(bugIds);
					
					releases.add(release);
				} finally {
					// Closing the reader also closes the underlying resource stream, even when
					// reading fails.
					reader.close();
				}
			}
			
			// Replaces the inherited parameters map; the nested miner receives only the output
			// directory and the release list built above.
			parameters = new HashMap<String, Object>();
			parameters.put("dir", "c:\\research-data\\prenoticed-bugs\\htmls\\iteration3\\");
			parameters.put("releases", releases);
			HtmlBugMiner miner = new HtmlBugMiner();
			miner.setParameters(parameters);
			miner.executeMining();
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#validateParameter()
	 */
	@Override
	public void validateParameter() throws Exception {
		
	}

	/**
	 * No parameters are set before running, and the setup and mining code shown here reads none.
	 */
	public static void main(String[] args) {
		BugsPerReleaseTxtMiner miner = new BugsPerReleaseTxtMiner();
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
