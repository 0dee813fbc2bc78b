/*
 * Selects the bugs that were in an open state at a reference date. performSetup reads
 * referenceDate from the shared parameters map and fixes four open status values. performMining
 * loads candidate bugs through the DAO and rebuilds each bug's status as of that date from its
 * Status activities. It stores the open bugs back in parameters under "result", where later steps
 * read them.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.subminer;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OpenedBugsMiner extends Miner {

    private List<String> openStatus;

    private SevereBugDAO bugDao;

    private Date referenceDate;

    public void performSetup() throws Exception {

        bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();

        // A value stored under this key must be a Date, or the cast throws ClassCastException.
        referenceDate = (Date) this.parameters.get("referenceDate");

        openStatus = new ArrayList<String>();
        openStatus.add("UNCONFIRMED");
        openStatus.add("REOPENED");
        openStatus.add("ASSIGNED");
        openStatus.add("NEW");

    }

    public void performMining() throws Exception {

        List<IssueContents> result = new ArrayList<IssueContents>();
        List<IssueContents> bugs = bugDao.loadNullReleasesIssueContentsBeforaDate(referenceDate);

        for (IssueContents bug : bugs) {

            List<IssueActivity> activities = bug.getActivities();
            List<IssueActivity> statuses = new ArrayList<IssueActivity>();

            for (IssueActivity activity : activities) {
                // Only status changes strictly before the reference date count; a change at that
                // exact instant is ignored.
                if (activity.getWhat().equals("Status") && (activity.getDate().compareTo(referenceDate) < 0)) {
                    statuses.add(activity);
                }
            }

            if (statuses.size() > 0) {
                // sort by date
                Comparator dateComparator = new Comparator() {

                    public int compare(Object o1, Object o2) {
                        Date d1 = ((IssueActivity) o1).getDate();
                        Date d2 = ((IssueActivity) o2).getDate();
                        return d1.compareTo(d2);
                    }

                };

                // Collections.sort is stable, so status changes with equal timestamps keep their
                // activity-list order, and the later-listed one ends up last.
                Collections.sort(statuses, dateComparator);

                // After the ascending sort, the last entry is the status in force at the reference
                // date. For NEW on day 1, RESOLVED on day 5 and REOPENED on day 8, with a
                // reference of day 10, REOPENED makes the bug count as open.
                IssueActivity lastIa = statuses.get(statuses.size() - 1);

                if (openStatus.contains(lastIa.getNewvalue())) {
                    result.add(bug);
                }

            } else {
                // With no status change before the reference date, the bug's current status field
                // decides instead.
                if (openStatus.contains(bug.getBug_status())) {
                    result.add(bug);
                }
            }

        }

        parameters.put("result", result);

    }

    public void validateParameter() throws Exception {
    }

}
