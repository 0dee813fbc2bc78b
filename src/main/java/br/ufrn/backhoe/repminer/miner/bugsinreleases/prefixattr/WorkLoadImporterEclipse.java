/*
 * Writes a CSV file with one workload figure per issue for the Eclipse data. For each issue the
 * severe-bug DAO returns, performImport finds a fix activity with getFixEvent and maps its date to
 * a release date with getNextReleaseDate. It then asks the DAO for a workload between those two
 * dates and writes an id, bug_id, workload line. performSetup must run before performImport,
 * because it assigns both DAO fields that the other methods read.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Release;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WorkLoadImporterEclipse extends Importer {

    private HibernateSevereBugDAO dao;

    private ReleaseDAO rDao;

    public static void main(String[] args) {

        WorkLoadImporterEclipse imp = new WorkLoadImporterEclipse();

        imp.setImportDirectory("C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\eclipse\\csv\\workload.csv");

        try {
            imp.executeImport();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void performSetup() throws Exception {

        // The cast fails with ClassCastException if the factory returns any SevereBugDAO
        // implementation other than the Hibernate one.
        dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
        rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();

    }

    public void performImport() throws Exception {

        List<IssueContents> issues = dao.issuesReleasesInsidePredictionObjs(null);

        List<Object[]> rows = new ArrayList<Object[]>();

        // Rows are collected in memory, so the output file is opened only after every issue has
        // been processed, and an exception during the lookups leaves an existing file untouched.
        for (IssueContents ic : issues) {
            Date fixDate = this.getFixEvent(ic).getDate();
            Date releaseDate = this.getNextReleaseDate(ic, fixDate);

            Integer workLoad = dao.getWorkLoad(releaseDate, fixDate);

            Object[] row = new Object[3];

            row[0] = ic.getId();
            row[1] = ic.getBug_id();
            row[2] = workLoad;

            rows.add(row);

        }

        // importDirectory is used as the path of the output CSV file, not a directory, and
        // FileWriter replaces any existing content.
        File file = new File(importDirectory);
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));

        try {

            bw.write("id,bug_id,workload\n");

            for (Object[] row : rows) {
                // Values are joined by string concatenation with no quoting, so a null id, bug id
                // or workload is written as the text null.
                bw.write(row[0] + "," + row[1] + "," + row[2] + "\n");
            }

        } finally {
            bw.close();
        }

    }

    /**
     * Compares each FIXED entry only with the FIXED entry seen just before it, not with the
     * current result, and moves result forward whenever an entry is later than its predecessor.
     * For activities in ascending date order this gives the latest FIXED entry; for FIXED dates on
     * days 5, 3 and 4 it gives the day-4 entry. Returns null when no activity has the new value
     * FIXED.
     */
    private IssueActivity getFixEvent(IssueContents issue) {

        List<IssueActivity> activities = issue.getActivities();
        Date releaseDate = issue.getReleaseDate();

        IssueActivity result = null;
        IssueActivity previous = null;

        for (IssueActivity activity : activities) {

            if (activity.getNewvalue().equals("FIXED")) {
                if (previous == null) {
                    previous = activity;
                    result = activity;
                } else {
                    if (activity.getDate().compareTo(previous.getDate()) > 0) {
                        result = activity;
                        previous = activity;
                    } else {
                        previous = activity;
                    }
                }
            }

        }

        return result;

    }

    /**
     * Performs no checks on the configured path.
     */
    public void validateParameter() throws Exception {
    }

    /**
     * Returns the earliest loaded release date strictly after fixDate, or the issue's own release
     * date if no loaded release is later. Releases are sorted newest first, so each qualifying
     * release overwrites result with a smaller date. For releases on days 10, 20 and 30 and a fix
     * on day 15, result becomes day 30 and then day 20.
     */
    private Date getNextReleaseDate(IssueContents issue, Date fixDate) {

        Date result = null;

        List<Release> releases = rDao.loadPreviousReleases(issue.getReleaseDate());

        Collections.sort(releases, new Comparator<Release>() {

            @Override
            public int compare(Release r1, Release r2) {
                return r1.getReleaseDate().compareTo(r2.getReleaseDate());
            }

        });

        Collections.reverse(releases);

        for (Release release : releases) {
            if (release.getReleaseDate().compareTo(fixDate) > 0) {
                result = release.getReleaseDate();
            }
        }

        // This fallback also covers an empty release list and a release dated exactly at the fix,
        // since only strictly later dates qualify.
        if (result == null) {
            result = issue.getReleaseDate();
        }

        return result;

    }

}
