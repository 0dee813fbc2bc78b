/*
 * Writes a CSV of day gaps between releases. Every release is loaded, sorted by release date, and
 * paired with the earliest other release dated on or after it. The comp field orders both lists,
 * and performSetup must run first to fill the DAO. The whole file is built in memory before it is
 * written to the path held in outputDirectory.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.Release;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * The Class ReleasesIntervalsImporter. It imports the intervals (number of days)
 * between each Release for a product.
 */
public class ReleasesIntervalsImporter extends Importer {
	
	/** The dao. */
	private ReleaseDAO dao;
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		ReleasesIntervalsImporter imp = new ReleasesIntervalsImporter();
		// outputDirectory here names the CSV file itself, not a folder, because performImport
		// opens it directly as the file to write.
		String out = "C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\release-intervals-days.csv";
		imp
				.setOutputDirectory(out);
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.importer.Importer#performSetup()
	 */
	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.importer.Importer#performImport()
	 */
	@Override
	public void performImport() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("from,to,days\n");
		List<Release> releases = this.dao.getAllReleases();
		List<Release> releasesToCompare = new ArrayList<Release>();
		releasesToCompare.addAll(releases);
		// Both lists run by ascending date, so the inner scan meets candidates earliest first and
		// its first match is the nearest later release.
		Collections.sort(releases, comp);
		Collections.sort(releasesToCompare, comp);

		// pair each release with the first other release not launched before it
		out: for (Release release : releases) {
			Iterator<Release> iterator = releasesToCompare.iterator();
			while (iterator.hasNext()) {
				Release toCompare = iterator.next();
				// Same-version entries are skipped so a release never pairs with itself; a
				// different version sharing the same date still matches and gives a 0-day row.
				if (release.getVersion().equals(toCompare.getVersion())) {
					continue;
				}
				if (release.getReleaseDate().compareTo(
						toCompare.getReleaseDate()) > 0) {
					continue;
				}
				DateTime d1 = new DateTime(release.getReleaseDate());
				DateTime d2 = new DateTime(toCompare.getReleaseDate());
				// Days.daysBetween counts whole days, so a release followed by another 30 days
				// later gives a row such as "1.0,1.1,30".
				int days = Days.daysBetween(d1, d2).getDays();
				sb.append(release.getVersion() + "," + toCompare.getVersion()
						+ "," + days + "\n");
				// Only the first qualifying match is kept per release; the latest release, with
				// nothing dated on or after it, gets no row.
				continue out;
			}
		}
		File output = new File(this.outputDirectory);
		// createNewFile only ensures the file exists; FileWriter then truncates any earlier
		// content.
		output.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(output));
		try {
			bw.write(sb.toString());
		} finally {
			bw.close();
		}
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.importer.Importer#validateParameter()
	 */
	@Override
	public void validateParameter() throws Exception {
	}
	
	/** The comp. */
	private Comparator<Release> comp = new Comparator<Release>() {
		@Override
		public int compare(Release r1, Release r2) {
			return r1.getReleaseDate().compareTo(r2.getReleaseDate());
		}
	};
}
