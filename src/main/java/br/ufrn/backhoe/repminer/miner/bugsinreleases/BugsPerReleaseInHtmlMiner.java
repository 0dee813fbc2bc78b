/*
 * Collects candidate bug ids for a set of releases from their online build notes and hands the
 * releases to HtmlBugMiner. Each releaseUrl key is "version,yyyy-MM-dd", e.g. "3.0,2004-06-25"
 * becomes version 3.0 dated that day. For each release, performMining fetches the notes page and
 * calls retrievePossibleBugIds, which follows the page's "jdt-core" links and gathers numbers from
 * their anchors. The releases then go into this same parameters map, together with a "dir" entry,
 * before HtmlBugMiner runs. The map is a HashMap, so releases are processed in no fixed order.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.model.Release;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BugsPerReleaseInHtmlMiner extends Miner {

	private Map<String, String> releaseUrl;

	@Override
	public void performSetup() throws Exception {
		this.releaseUrl = (Map<String, String>) parameters.get("releaseUrl");
	}

	@Override
	public void performMining() throws Exception {
		List<Release> releases = new ArrayList<>();
		for (Map.Entry<String, String> entry : this.releaseUrl.entrySet()) {
			
			List<String> possibleBugIds = new ArrayList<>();
			String url = entry.getValue();
			String release = entry.getKey();
			
			// Building release objects
			String[] tokens = release.split(",");
			Release r = new Release();
			r.setVersion(tokens[0]);
			SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);
			// A key without a comma or with a date not in yyyy-MM-dd form fails here and ends the
			// mining for all releases.
			Date rDate = sdf.parse(tokens[1]);
			r.setDateString(tokens[1]);
			r.setReleaseDate(rDate);
			r.setProject("Eclispe");
			
			Document doc = Jsoup.connect(url).timeout(0).get();
						
			Elements links = doc.getElementsByTag("a");
			
			possibleBugIds.addAll(retrievePossibleBugIds(links, url));
			r.getBugIds().addAll(possibleBugIds);
			
			releases.add(r);
		}
		
		HtmlBugMiner miner = new HtmlBugMiner();
		parameters.put("dir", "c:\\research-data\\prenoticed-bugs\\htmls\\eclipse-releases\\");
		parameters.put("releases", releases);
		miner.setParameters(parameters);
		// Errors from the delegated miner are logged and rethrown so that executeMining fails too.
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	

	@Override
	public void validateParameter() throws Exception {
	}

	/**
	 * Only links whose href contains "jdt-core" are followed. Each is resolved by removing
	 * "buildNotes.php" from the notes URL and appending the href. On each linked page, the first
	 * run of digits in every anchor text becomes an id: "Bug 45678 fixed" gives "45678", and
	 * "Build 3.0" gives "3". Duplicates are dropped, and the order of first appearance is kept.
	 */
	public List<String> retrievePossibleBugIds(Elements links, String url) throws IOException {
		List<String> possibleBugIds = new ArrayList<>();
		List<String> urlsToGo = new ArrayList<>();
		for (Element link : links) {
			String href = link.attr("href");
			if (!href.contains("jdt-core"))
				continue;
			urlsToGo.add(url.replace("buildNotes.php", "") + href);
		}
		
		for (String urlToGo : urlsToGo) {
			Document doc = Jsoup.connect(urlToGo).timeout(0).get();
			Elements elems = doc.getElementsByTag("a");
			for (Element elem : elems) {
				String text = elem.text();
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(text);
				if (m.find()) {
					text = m.group();
					if (!possibleBugIds.contains(text))
						possibleBugIds.add(text);
				}
			}
		}
		return possibleBugIds;
	}
	
	public static void main(String args[]) {
		String url1 = "http://archive.eclipse.org/eclipse/downloads/drops/R-2.1.2-200311030802/buildNotes.php";
		String release1 = "2.1.2,2003-11-03";
		String url2 = "http://archive.eclipse.org/eclipse/downloads/drops/R-2.1.3-200403101828/buildNotes.php";
		String release2 = "2.1.3,2004-03-10";
		String url3 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.0-200406251208/buildNotes.php";
		String release3 = "3.0,2004-06-25";
		String url4 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.0.1-200409161125/buildNotes.php";
		String release4 = "3.0.1,2004-09-16";
		String url5 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.0.2-200503110845/buildNotes.php";
		String release5 = "3.0.2,2005-03-11";
		String url6 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.1-200506271435/buildNotes.php";
		String release6 = "3.1,2005-06-28";
		String url7 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.1.1-200509290840/buildNotes.php";
		String release7 = "3.1.1,2005-09-29";
		String url8 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.1.2-200601181600/buildNotes.php";
		String release8 = "3.1.2,2006-01-19";
		String url9 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.2-200606291905/buildNotes.php";
		String release9 = "3.2,2006-06-30";
		String url10 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.2.1-200609210945/buildNotes.php";
		String release10 = "3.2.1,2006-09-21";
		String url11 = "http://archive.eclipse.org/eclipse/downloads/drops/R-3.2.2-200702121330/buildNotes.php";
		String release11 = "3.2.2,2007-02-12";

		// Eleven releases are mapped to their build notes pages. Keys follow the "version,date"
		// form that performMining splits.
		Map<String, Object> parameters = new HashMap<>();
		Map<String, String> releaseUrl = new HashMap<>();
		releaseUrl.put(release1, url1);
		releaseUrl.put(release2, url2);
		releaseUrl.put(release3, url3);
		releaseUrl.put(release4, url4);
		releaseUrl.put(release5, url5);
		releaseUrl.put(release6, url6);
		releaseUrl.put(release7, url7);
		releaseUrl.put(release8, url8);
		releaseUrl.put(release9, url9);
		releaseUrl.put(release10, url10);
		releaseUrl.put(release11, url11);
		
		
		
		parameters.put("releaseUrl", releaseUrl);
		BugsPerReleaseInHtmlMiner miner = new BugsPerReleaseInHtmlMiner();
		miner.setParameters(parameters);
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
