/*
 * Reads and writes bug-tracker issues (IssueContents) and their status-change history
 * (issueactivity rows) through the Hibernate session inherited from SevereBugDAO, using HQL for
 * entity queries and native SQL for counts and joins. The CRUD and transaction methods share that
 * one session: a caller opens a transaction with beginTransaction, calls persist, update or
 * remove, then passes the transaction to commit. The native-SQL methods compute per-date or
 * per-release numbers such as open bugs, reporter experience, popularity and issues reported or
 * closed between two releases. The methods ending in Objs fold joined rows, ordered by issue id,
 * back into IssueContents objects carrying their activities or affected versions.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Release;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Transaction;

/*
 * This DAO is hibernate based 
 */
public class HibernateSevereBugDAO extends SevereBugDAO {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#load(java.lang.Long)
	 */
	@Override
	public IssueContents load(Long id) {
		// Looks up one issue by its primary key; uniqueResult gives null when no row matches and
		// throws Hibernate's NonUniqueResultException if more than one does.
		Query query = this.currentSession
				.createQuery("from IssueContents ic where ic.id = :id");
		query.setParameter("id", id);
		// query foi definida
		IssueContents result = (IssueContents) query.uniqueResult();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#persist(java.lang.Object)
	 */
	@Override
	public void persist(IssueContents obj) {
		// Only schedules the insert in the session; no flush happens here, so the row reaches the
		// database at the next flush or at commit.
		this.currentSession.persist(obj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#update(java.lang.Object)
	 */
	@Override
	public void update(IssueContents obj) {
		// The flush sends the UPDATE immediately, inside whatever transaction is open, so database
		// errors surface from this call rather than later at commit.
		this.currentSession.update(obj);
		this.currentSession.flush();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#remove(java.lang.Object)
	 */
	@Override
	public void remove(IssueContents obj) {
		// Flushing right after delete makes the DELETE run now, so a constraint violation is
		// raised here and not at commit.
		this.currentSession.delete(obj);
		this.currentSession.flush();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#loadAllClosedBugs()
	 */
	@Override
	public List<IssueContents> loadAllClosedBugs() {
		// LIKE without wildcards matches the whole value, so only a status of exactly CLOSED or
		// RESOLVED (subject to the database's case rules) is returned.
		Query query = this.currentSession
				.createQuery("from IssueContents ic where ic.bug_status like 'CLOSED' or ic.bug_status like 'RESOLVED'");
		// objeto query criado para executar a query hql
		List<IssueContents> result = (List<IssueContents>) query.list();
		// lista de bugs como resultados.
		return result;
	}

	/**
	 * @return the currentSession
	 */
	private org.hibernate.Session getCurrentSession() {
		return currentSession;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#prepareBatchInsert()
	 */
	@Override
	public void prepareBatchInsert() {

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#addBatch(java.lang.Object)
	 */
	@Override
	public void addBatch(IssueContents obj) {

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see br.ufrn.backhoe.persistence.SevereBugDAO#executeBatch()
	 */
	@Override
	public int[] executeBatch() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.ufrn.backhoe.persistence.SevereBugDAO#beginTransaction()
	 */
	@Override
	public org.hibernate.Transaction beginTransaction() {
		// The returned transaction must be handed back to commit; all DAO calls in between run on
		// the same session and so join it.
		return currentSession.beginTransaction();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#commit(org.hibernate.Transaction)
	 */
	@Override
	public void commit(Transaction transaction) {
		// Commits only the given transaction; the shared session stays open for later calls.
		transaction.commit();

	}




	/*
	 * (non-Javadoc)
	 * 
	 * @see br.ufrn.backhoe.persistence.SevereBugDAO#loadAll()
	 */
	@Override
	public List<IssueContents> loadAll() {
		List<IssueContents> allissues = new ArrayList<IssueContents>();

		// Loads every issue row as a managed entity, so memory grows with the size of the table.
		String hql = "from IssueContents ic";
		Query query = this.currentSession.createQuery(hql);

		allissues = query.list();
		return allissues;

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see br.ufrn.backhoe.persistence.SevereBugDAO#loadAllIds()
	 */
	@Override
	public List<String> loadAllIds() {
		// Returns the bug_id property of every issue, with duplicates kept when several rows share
		// a bug_id.
		String hql = "select bug_id from IssueContents";
		Query query = this.currentSession.createQuery(hql);

		List<String> bugIds = (List<String>) query.list();

		return bugIds;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.ufrn.backhoe.persistence.SevereBugDAO#updateIssueWithComments(java.util.Map)
	 */
	@Override
	public void updateIssueWithComments(Map<String, List<String>> bugIdComments) {
		// Each map entry pairs a bug_id with comments to append to that issue's comment
		// collection.
		for (Map.Entry<String, List<String>> entry : bugIdComments.entrySet()) {
			String bugId = entry.getKey();
			List<String> bugComments = entry.getValue();
			// Only the first issue matching the bug_id gets the comments; if none matches, get(0)
			// throws IndexOutOfBoundsException and the remaining entries are not processed.
			IssueContents ics = loadFromBugId(bugId).get(0);
			ics.getComments().addAll(bugComments);
			// No flush follows, so the changes are written at the next flush or commit of the
			// caller's transaction.
			this.currentSession.update(ics);

		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see br.ufrn.backhoe.persistence.SevereBugDAO#loadFromBugId(java.lang.String)
	 */
	@Override
	public List<IssueContents> loadFromBugId(String bugId) {
		// The parameter is matched with LIKE, so any % or _ in bugId acts as a wildcard and can
		// return several issues.
		String hql = "from IssueContents ic where ic.bug_id like :bugId";
		Query query = this.currentSession.createQuery(hql);
		query.setParameter("bugId", bugId);

		List<IssueContents> issues = (List<IssueContents>) query.list();
		return issues;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see br.ufrn.backhoe.persistence.SevereBugDAO#loadAllCommentsFromIssue(long)
	 */
	@Override
	public List<String> loadAllCommentsFromIssue(long issueId) {
		// Selecting the comments collection yields one list element per stored comment of the
		// issue; an unknown id gives an empty list.
		String hql = "select comments from IssueContents ic where ic.id = :id";
		Query query = this.currentSession.createQuery(hql);
		query.setParameter("id", issueId);

		List<String> comments = (List<String>) query.list();
		return comments;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#loadNullReleasesIssueContents()
	 */
	@Override
	public List<IssueContents> loadNullReleasesIssueContents() {
		String hql = "from IssueContents ic where ic.release = null";
		Query query = this.currentSession.createQuery(hql);
		List<IssueContents> issues = (List<IssueContents>) query.list();
		return issues;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#loadReleasesIssueContents()
	 */
	@Override
	public List<IssueContents> loadReleasesIssueContents() {
		// Returns every issue that has a release assigned, including several rows that share one
		// bug_id.
		String hql = "from IssueContents ic where ic.release is not null";
		Query query = this.currentSession.createQuery(hql);
		List<IssueContents> issues = (List<IssueContents>) query.list();
		return issues;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#loadDuplciatesThroughReleases()
	 */
	@Override
	public List<IssueContents> loadDuplciatesThroughReleases() {
		// The subquery keeps bug_ids that occur on more than one released row; the outer query
		// returns all released rows for those ids. For example, a bug_id with two released rows
		// and one unreleased row yields just the two released rows.
		String hql = "from IssueContents ic where ic.bug_id in "
				+ "(select ic2.bug_id from IssueContents ic2 where ic2.release is not null group by ic2.bug_id having count(ic2.bug_id) > 1) "
				+ "and ic.release is not null";
		Query query = this.currentSession.createQuery(hql);
		List<IssueContents> issues = (List<IssueContents>) query.list();
		return issues;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.persistence.SevereBugDAO#loadNullReleasesIssueContentsBeforaDate(java.util.Date)
	 */
	@Override
	public List<IssueContents> loadNullReleasesIssueContentsBeforaDate(
			java.util.Date referenceDate) {
		// Only issues with no release. The date bound is strict, so issues created exactly at
		// referenceDate are excluded.
		String hql = "from IssueContents ic where ic.release is null and ic.creationDate < :date";
		Query query = this.currentSession.createQuery(hql);
		query.setParameter("date", referenceDate);

		List<IssueContents> result = (List<IssueContents>) query.list();
		return result;
	}

	/**
	 * Counts unreleased issues by the same reporter created before the release date of the given
	 * issue. The given issue must itself have a release; if it has none, or the id does not exist,
	 * no pair matches and the count is 0. The native count comes back as BigInteger, hence the
	 * cast.
	 */
	public BigInteger loadReporterExperience(long issueid) {
		String sql = "select count(ic2.id) "
				+ "from issuecontents ic1 inner join issuecontents ic2"
				+ " on ic1.releasedate > ic2.creationdate "
				+ "where ic1.reporter = ic2.reporter and ic2.release is null and "
				+ "ic1.release is not null "
				+ "and ic1.id = :issueid";
		Query query = this.currentSession.createSQLQuery(sql).setParameter(
				"issueid", issueid);
		BigInteger result = (BigInteger)query.uniqueResult();
		return result;
	}

	/**
	 * Counts unreleased issues whose latest FIXED activity, among those written by an author
	 * matching reporteralias through LIKE, falls strictly before releasedate. MAX(date) per issue
	 * means an issue marked FIXED several times is judged only by its last such entry.
	 */
	public BigInteger loadPopularity(Date releasedate, String reporteralias) {
	String sql = "select count(*) "
				+ "from issuecontents ic inner join "
				+ "(select issue_id, MAX(date) as maxdate from issueactivity ia where newvalue like 'FIXED' and "
				+ "ia.author like :reporter group by issue_id) subtable on subtable.issue_id = ic.id  "
				+ "where  "
				+ "ic.release is null and subtable.maxdate < :releasedate";
			
		Query query = this.currentSession.createSQLQuery(sql).setParameter(
				"releasedate", releasedate).setParameter("reporter", reporteralias);
		BigInteger result = (BigInteger)query.uniqueResult();
		return result;
	}
	
	/**
	 * Same count as loadPopularity, restricted to a window of one year ending at releasedate.
	 */
	public BigInteger loadPopularity2(Date releasedate, String reporteralias) {
		// one year before the release date
		 Calendar cal = Calendar.getInstance();
         cal.setTime(releasedate);
         cal.add(Calendar.YEAR, -1);
         Date yearBefore = cal.getTime();

	// Both bounds are strict, so an issue whose latest FIXED entry falls exactly on yearbefore or
	// on releasedate is not counted.
	String sql = "select count(*) "
				+ "from issuecontents ic inner join "
				+ "(select issue_id, MAX(date) as maxdate from issueactivity ia where newvalue like 'FIXED' and "
				+ "ia.author like :reporter group by issue_id) subtable on subtable.issue_id = ic.id  "
				+ "where  "
				+ "ic.release is null and subtable.maxdate < :releasedate and subtable.maxdate > :yearbefore";
			
		Query query = this.currentSession.createSQLQuery(sql).setParameter(
				"releasedate", releasedate).setParameter("reporter", reporteralias)
				.setParameter("yearbefore", yearBefore);
		BigInteger result = (BigInteger)query.uniqueResult();
		return result;
	}
	
	/**
	 * Lists the releasedelay values of the reporter's integrated issues (released and inside
	 * prediction) with release dates before releasedate, largest delay first; an unknown reporter
	 * gives an empty list.
	 */
	public List<Integer> loadReleaseDelays(Date releasedate, String reporteralias) {
		String sql = "select releasedelay "
					+ "from issuecontents "
					+ "where reporter = :reporteralias and releasedate < :releasedate and release is not null "
					+ "and insideprediction = true "
					+ "order by releasedelay desc";
			
			Query query = this.currentSession.createSQLQuery(sql).setParameter(
					"releasedate", releasedate).setParameter("reporteralias", reporteralias);
			List<Integer> result = (List<Integer>) query.list();
			return result;
	}

	/**
	 * Counts unreleased issues created before referencedate that were open at that moment. sub1
	 * holds each issue's latest RESOLVED, VERIFIED or CLOSED status change before the date, sub2
	 * its latest REOPENED, NEW or STARTED change. An issue counts when it was never closed before
	 * the date, or was reopened after its last close: closed at t1 and reopened at t2 later than
	 * t1 is counted, while closed again after t2 is not.
	 */
	public BigInteger loadOpenedBugs(Date referencedate) {
		String sql = "select count(*) "
					+ "from issuecontents ic left join "
					+ "( select ia.issue_id as subid1, max(ia.date) as closedate "
					+ "from issueactivity ia where ia.what like 'Status' and "
					+ "( ia.newvalue like 'RESOLVED' or ia.newvalue like 'VERIFIED' or ia.newvalue like 'CLOSED') and ia.date < :referencedate "
					+ "group by ia.issue_id ) sub1 on ic.id = sub1.subid1 "
					+ "left join "
					+ "( select ia2.issue_id as subid2, max(ia2.date) opendate "
					+ "from issueactivity ia2 where ia2.what like 'Status' and "
					+ "( ia2.newvalue like 'REOPENED' or ia2.newvalue like 'NEW' or ia2.newvalue like 'STARTED') and ia2.date < :referencedate "
					+ "group by ia2.issue_id) sub2 on ic.id = sub2.subid2 "
					+ "where ic.creationdate < :referencedate and ic.release is null and (sub1.closedate < sub2.opendate or sub1.closedate is null)";
		
		// The one named parameter fills all three :referencedate placeholders, so both subqueries
		// and the creation bound use the same instant.
		Query query = this.currentSession.createSQLQuery(sql).setParameter(
				"referencedate", referencedate);
		BigInteger result = (BigInteger)query.uniqueResult();
		return result;
	}
		
	/**
	 * Entity query for issues with a release that are flagged insidePrediction.
	 */
	public List<IssueContents> issuesReleasesInsidePrediction() {
		String hql = "from IssueContents ic where ic.release is not null "
					+ "and ic.insidePrediction = true";
			Query query = this.currentSession.createQuery(hql);
			List<IssueContents> issues = (List<IssueContents>) query.list();
			return issues;
	}
	
	
	/**
	 * Builds released, inside-prediction issues with their activities from a single native join
	 * instead of loading entities. Issues without any activity row are dropped by the inner join.
	 */
	public List<IssueContents> issuesReleasesInsidePredictionObjs(Date referenceDate) {
		String sql = "";
		// A null referenceDate means no date filter; otherwise only issues created strictly after
		// it are kept.
		if(referenceDate==null)
			sql = "select ic.id, ic.creationdate, ic.bug_id, ic.bug_severity, ic.priority, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.releasedate, ia.id as ia_id, ic.reporteralias, ic.description, ic.component, ic.op_sys, ic.releasedelay, ic.reporter from issuecontents ic inner join issueactivity ia on ic.id = ia.issue_id where ic.release is not null and ic.insideprediction = true order by ic.id";
		else
			sql = "select ic.id, ic.creationdate, ic.bug_id, ic.bug_severity, ic.priority, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.releasedate, ia.id as ia_id, ic.reporteralias, ic.description, ic.component, ic.op_sys, ic.releasedelay, ic.reporter from issuecontents ic inner join issueactivity ia on ic.id = ia.issue_id where ic.release is not null and ic.insideprediction = true and ic.creationdate > :referenceDate order by ic.id";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		if(referenceDate!=null)
			query.setParameter("referenceDate", referenceDate);
		// Each row holds issue columns at indexes 0-4, 9 and 11-16 and activity columns at 5-8
		// plus the activity id at 10 (aliased ia_id).
		List<Object[]> objs = query.list();
		List<IssueContents> issues = new ArrayList<IssueContents>();
		IssueContents lastIssue = null;
		// rows are ordered by issue id: consecutive rows of one issue only add activities
		for(Object[] obj : objs) {
			// Folding relies on the SQL order by ic.id: rows of one issue are adjacent, so a
			// repeat of the previous id only adds an activity. Rows with ids 5, 5, 7 give two
			// issues, id 5 with two activities and id 7 with one.
			if(lastIssue != null && lastIssue.getId() == ((BigInteger)obj[0]).longValue()){
				IssueActivity ia = new IssueActivity();
				ia.setDate((Date)obj[5]);
				ia.setNewvalue((String)obj[6]);
				ia.setOldvalue((String)obj[7]);
				ia.setWhat((String)obj[8]);
				ia.setId(((BigInteger)obj[10]).longValue());
				lastIssue.getActivities().add(ia);
			} else {
				IssueContents issue = new IssueContents();
				issue.setId(((BigInteger)obj[0]).longValue());
				issue.setCreationDate((Date)obj[1]);
				issue.setBug_id((String) obj[2]);
				issue.setBug_severity((String)obj[3]);
				issue.setPriority((String)obj[4]);
				issue.setReleaseDate((Date)obj[9]);
				issue.setReporteralias((String)obj[11]);
				issue.setDescription((String)obj[12]);
				issue.setComponent((String)obj[13]);
				issue.setOp_sys((String)obj[14]);
				// The casts assume the driver returns ids as BigInteger and releasedelay as
				// Integer; any other column type throws ClassCastException.
				issue.setReleaseDelay((Integer)obj[15]);
				issue.setReporter((String)obj[16]);
				IssueActivity ia = new IssueActivity();
				ia.setDate((Date)obj[5]);
				ia.setNewvalue((String)obj[6]);
				ia.setOldvalue((String)obj[7]);
				ia.setWhat((String)obj[8]);
				ia.setId(((BigInteger)obj[10]).longValue());
				issue.getActivities().add(ia);
				lastIssue = issue;
				issues.add(issue);
			}
		}
		// Sorts the folded issues by id; a repeated id that was not adjacent would already have
		// produced a second IssueContents for it.
		Comparator<IssueContents> comp = new Comparator<IssueContents>() {

			@Override
			public int compare(IssueContents ic1, IssueContents ic2) {
				return (new Long(ic1.getId())).compareTo(new Long(ic2.getId()));
			}
		};
		Collections.sort(issues, comp);
		return issues;
	}
	
	/**
	 * Builds issues with their affected versions from the join with
	 * issuecontents_affectedversions; issues with no affected version are left out by the inner
	 * join, and each row after the first for an id only appends a version.
	 */
	public List<IssueContents> issuesAffectedRevisionsObjs() {
		String sql = "";
		sql = "select ic.id, ic.creationdate, ic.bug_id, ic.priority, ic.reporter, ic.description, ic.component, ic.op_sys, icv.affectedversions from issuecontents ic inner join issuecontents_affectedversions icv on ic.id = icv.issuecontents_id order by ic.id";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> objs = query.list();
		List<IssueContents> issues = new ArrayList<IssueContents>();
		IssueContents lastIssue = null;
		for(Object[] obj : objs) {
			// Same adjacency rule as above: consecutive rows with the previous id add one
			// affected-version string to that issue.
			if(lastIssue != null && lastIssue.getId() == ((BigInteger)obj[0]).longValue()){
				lastIssue.getAffectedVersions().add(((String)obj[8]));
			} else {
				IssueContents issue = new IssueContents();
				issue.setId(((BigInteger)obj[0]).longValue());
				issue.setCreationDate((Date)obj[1]);
				issue.setBug_id((String) obj[2]);
				issue.setPriority((String)obj[3]);
				issue.setReporter((String)obj[4]);
				issue.setDescription((String)obj[5]);
				issue.setComponent((String)obj[6]);
				issue.setOp_sys((String)obj[7]);
				issue.getAffectedVersions().add((String)obj[8]);
				issues.add(issue);
		 		lastIssue = issue;
			} 
		}
		
		Comparator<IssueContents> comp = new Comparator<IssueContents>() {

			@Override
			public int compare(IssueContents ic1, IssueContents ic2) {
				return (new Long(ic1.getId())).compareTo(new Long(ic2.getId()));
			}
		};
		Collections.sort(issues, comp);
		return issues;
	}
	
	/**
	 * Like issuesAffectedRevisionsObjs, but keeps only issues whose bug_id appears in blamebugs. A
	 * bug_id listed n times in blamebugs repeats each of its affected-version rows n times, and so
	 * each version n times in the list.
	 */
	public List<IssueContents> issuesToVerifyReleaseChanges() {
			String sql = "";
			sql = "select ic.id, ic.creationdate, ic.bug_id, ic.priority, ic.reporter, ic.description, ic.component, ic.op_sys, icv.affectedversions from issuecontents ic " +
					"inner join issuecontents_affectedversions icv on ic.id = icv.issuecontents_id " +
					"inner join blamebugs bb on ic.bug_id = bb.bug_id " +
					"order by ic.id";
			SQLQuery query = this.currentSession.createSQLQuery(sql);
			List<Object[]> objs = query.list();
			List<IssueContents> issues = new ArrayList<IssueContents>();
			IssueContents lastIssue = null;
			for(Object[] obj : objs) {
				if(lastIssue != null && lastIssue.getId() == ((BigInteger)obj[0]).longValue()){
					lastIssue.getAffectedVersions().add(((String)obj[8]));
				} else {
					IssueContents issue = new IssueContents();
					issue.setId(((BigInteger)obj[0]).longValue());
					issue.setCreationDate((Date)obj[1]);
					issue.setBug_id((String) obj[2]);
					issue.setPriority((String)obj[3]);
					issue.setReporter((String)obj[4]);
					issue.setDescription((String)obj[5]);
					issue.setComponent((String)obj[6]);
					issue.setOp_sys((String)obj[7]);
					issue.getAffectedVersions().add((String)obj[8]);
					issues.add(issue);
			 		lastIssue = issue;
				} 
			}
			
			Comparator<IssueContents> comp = new Comparator<IssueContents>() {

				@Override
				public int compare(IssueContents ic1, IssueContents ic2) {
					return (new Long(ic1.getId())).compareTo(new Long(ic2.getId()));
				}
			};
			Collections.sort(issues, comp);
			return issues;
		}
	

	/**
	 * Counts unreleased issues outside prediction created strictly between the two release dates;
	 * an issue created exactly on either date is excluded. The BigInteger count is narrowed with
	 * intValue.
	 */
	public int issuesReportedPerRelease(Release pre, Release release) {
		String sql = "select count(*) from issuecontents ic " +
				"where ic.release is null and insideprediction = false and ic.creationDate > :preRelease and ic.creationdate < :releaseDate";
		 SQLQuery query = this.currentSession.createSQLQuery(sql);
		 query.setParameter("releaseDate", release.getReleaseDate());
		 query.setParameter("preRelease", pre.getReleaseDate());
		 BigInteger result = (BigInteger)query.uniqueResult();
		 return result.intValue();
	}
	
	/**
	 * Same count as the two-argument overload, restricted to issues whose product column equals
	 * product.
	 */
	public int issuesReportedPerRelease(Release pre, Release release, String product) {
		String sql = "select count(*) from issuecontents ic " +
				"where ic.release is null and insideprediction = false and ic.creationDate > :preRelease and ic.creationdate < :releaseDate and ic.product = :product";
		 SQLQuery query = this.currentSession.createSQLQuery(sql);
		 query.setParameter("releaseDate", release.getReleaseDate());
		 query.setParameter("preRelease", pre.getReleaseDate());
		 query.setParameter("product", product);
		 BigInteger result = (BigInteger)query.uniqueResult();
		 return result.intValue();
	}
	
	/**
	 * count(distinct) means an issue with several FIXED activities between the two release dates
	 * counts once; both bounds are strict and only issues outside prediction are considered.
	 */
	public int issuesFixedPerRelease(Release pre, Release release) {
		String sql = "select count(distinct(ia.issue_id)) from issueactivity ia inner join issuecontents ic on ia.issue_id = ic.id where ia.newvalue = 'FIXED' and ia.date > :preRelease and ia.date < :releaseDate and ic.insideprediction = false";
		 SQLQuery query = this.currentSession.createSQLQuery(sql);
		 query.setParameter("releaseDate", release.getReleaseDate());
		 query.setParameter("preRelease", pre.getReleaseDate());
		 BigInteger result = (BigInteger)query.uniqueResult();
		 return result.intValue();
	}
	
	/**
	 * Same as the two-argument overload, restricted to issues of the given product.
	 */
	public int issuesFixedPerRelease(Release pre, Release release, String product) {
		String sql = "select count(distinct(ia.issue_id)) from issueactivity ia inner join issuecontents ic on ia.issue_id = ic.id where ia.newvalue = 'FIXED' and ia.date > :preRelease and ia.date < :releaseDate and ic.insideprediction = false and ic.product = :product";
		 SQLQuery query = this.currentSession.createSQLQuery(sql);
		 query.setParameter("releaseDate", release.getReleaseDate());
		 query.setParameter("preRelease", pre.getReleaseDate());
		 query.setParameter("product", product);
		 BigInteger result = (BigInteger)query.uniqueResult();
		 return result.intValue();
	}
	
	/**
	 * Matches the issue's release column against the release's version string, not its date, and
	 * counts only inside-prediction issues.
	 */
	public int issuesIntegratedRelease(Release release) {
		String sql = "select count(*) from issuecontents ic where ic.insideprediction = true and ic.release = :release";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		query.setParameter("release", release.getVersion());
		BigInteger result = (BigInteger)query.uniqueResult();
		return result.intValue();
	}
	
	/**
	 * Same folding as issuesReleasesInsidePredictionObjs for one release version; no re-sort
	 * follows, so the result keeps the SQL order by ic.id.
	 */
	public List<IssueContents> issuesInsidePredictionPerRelease(Release release) {
		String sql = "select ic.id, ic.creationdate, ic.bug_id, ic.bug_severity, ic.priority, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.releasedate, ia.id as ia_id, ic.reporteralias, ic.description, ic.component, ic.op_sys, ic.releasedelay, ic.reporter from issuecontents ic inner join issueactivity ia on ic.id = ia.issue_id where ic.release is not null and ic.insideprediction = true and ic.release = :release order by ic.id";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		query.setParameter("release", release.getVersion());
		List<Object[]> objs = query.list();
		List<IssueContents> issues = new ArrayList<IssueContents>();
		IssueContents lastIssue = null;
		for(Object[] obj : objs) {
			if(lastIssue != null && lastIssue.getId() == ((BigInteger)obj[0]).longValue()){
				IssueActivity ia = new IssueActivity();
				ia.setDate((Date)obj[5]);
				ia.setNewvalue((String)obj[6]);
				ia.setOldvalue((String)obj[7]);
				ia.setWhat((String)obj[8]);
				ia.setId(((BigInteger)obj[10]).longValue());
				lastIssue.getActivities().add(ia);
			} else {
				IssueContents issue = new IssueContents();
				issue.setId(((BigInteger)obj[0]).longValue());
				issue.setCreationDate((Date)obj[1]);
				issue.setBug_id((String) obj[2]);
				issue.setBug_severity((String)obj[3]);
				issue.setPriority((String)obj[4]);
				issue.setReleaseDate((Date)obj[9]);
				issue.setReporteralias((String)obj[11]);
				issue.setDescription((String)obj[12]);
				issue.setComponent((String)obj[13]);
				issue.setOp_sys((String)obj[14]);
				issue.setReleaseDelay((Integer)obj[15]);
				issue.setReporter((String)obj[16]);
				IssueActivity ia = new IssueActivity();
				ia.setDate((Date)obj[5]);
				ia.setNewvalue((String)obj[6]);
				ia.setOldvalue((String)obj[7]);
				ia.setWhat((String)obj[8]);
				ia.setId(((BigInteger)obj[10]).longValue());
				issue.getActivities().add(ia);
				lastIssue = issue;
				issues.add(issue);
			}
		}
		return issues;
	}
	
	/**
	 * Bug ids of released, inside-prediction issues in issue-id order.
	 */
	public List<String> loadBugIdsInsidePrediction() {
		String sql = "select bug_id from issuecontents ic where ic.release is not null and ic.insideprediction = true order by ic.id";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<String> ids = (List<String>) query.list();
		return ids;
	}
	
	/**
	 * Follows issue to commit through issuecontents_mercurialcommit, then commit to files through
	 * mercurialcommit_files, and returns each file entry once for inside-prediction issues.
	 */
	public List<String> loadAllFilesFromIssueContentsInsidePrediction() {
		String sql = "select distinct(files) "
					+ "from issuecontents ic inner join issuecontents_mercurialcommit im "
					+ "on ic.id = im.issuecontents_id inner join mercurialcommit_files mf "
					+ "on im.mercurialcommits_id = mf.mercurialcommit_id where ic.insideprediction = true";
		Query query = this.currentSession.createSQLQuery(sql);
		List<String> result = (List<String>)query.list();
		return result;
	}

	/**
	 * Raw rows of id, date, newvalue, oldvalue, what and bug_id for Severity changes of
	 * inside-prediction issues; there is no order by, so row order is whatever the database
	 * returns.
	 */
	public List<Object[]> loadIssueContentsWithSeverity() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and ia.what = 'Severity'";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}

	/**
	 * Same row layout as loadIssueContentsWithSeverity, for changes labelled Assignee.
	 */
	public List<Object[]> loadIssueContentsWithAssignment() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and ia.what = 'Assignee'";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}

	/**
	 * Same layout, using the 'Assigned to' label for assignment changes instead of Assignee.
	 */
	public List<Object[]> loadIssueContentsWithAssignmentArgoUML() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and ia.what = 'Assigned to'";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}
	
	/**
	 * Same layout, for Priority changes.
	 */
	public List<Object[]> loadIssueContentsWithPriority() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and ia.what = 'Priority'";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}

	/**
	 * Same layout, for Severity, Priority and Assignee changes mixed together; callers tell them
	 * apart by the what column at index 4.
	 */
	public List<Object[]> loadIssueContentsWithPrioritySeverityAssignment() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and (ia.what = 'Severity' or ia.what = 'Priority' or ia.what = 'Assignee')";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}

	/**
	 * Same layout, for Priority and Assignee changes.
	 */
	public List<Object[]> loadIssueContentsWithPriorityAssignment() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and (ia.what = 'Priority' or ia.what = 'Assignee')";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}

	/**
	 * Same layout, for Severity and Assignee changes.
	 */
	public List<Object[]> loadIssueContentsWithSeverityAssignment() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and (ia.what = 'Severity' or ia.what = 'Assignee')";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}
	
	/**
	 * Same layout; the filter keeps only Priority and 'Assigned to' changes.
	 */
	public List<Object[]> loadIssueContentsWithPrioritySeverityAssignmentArgoUML() {
		String sql = "select ic.id, ia.date, ia.newvalue, ia.oldvalue, ia.what, ic.bug_id "
					+ "from issuecontents ic inner join issueactivity ia "
					+ "on ic.id = ia.issue_id where ic.insideprediction = true and (ia.what = 'Priority' or ia.what = 'Assigned to')";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		List<Object[]> result = query.list();
		return result;
	}
	
	/**
	 * Counts unreleased P1 issues created before initialdate that were still open at finaldate:
	 * the latest closing status before finaldate is either absent or earlier than the latest
	 * REOPENED, ASSIGNED or NEW change before finaldate.
	 */
	public BigInteger loadOpenBugsP1AfterReleaseBugZilla(Date initialdate, Date finaldate) {
		/* And the issue is P1 */
		String sql = "select count(*) from issuecontents ic left join "
				+ "(select ia.issue_id as sub_id, max(ia.date) as closedate from issueactivity ia "
				+ "where ia.what like 'Status' and ( ia.newvalue like 'RESOLVED' or ia.newvalue like 'VERIFIED' or ia.newvalue like 'CLOSED') "
				+ "and ia.date < :finaldate group by ia.issue_id) sub1 on ic.id = sub1.sub_id "
				+ "left join (select ia2.issue_id as sub_id2, max(ia2.date) opendate "
				+ "from issueactivity ia2 where ia2.what like 'Status' and ( ia2.newvalue like 'REOPENED' or ia2.newvalue like 'ASSIGNED' or ia2.newvalue like 'NEW') "
				+ "and ia2.date < :finaldate group by ia2.issue_id) sub2 on ic.id = sub2.sub_id2 where ic.release is null "
				+ "and ic.creationdate < :initialdate and (sub1.closedate < sub2.opendate or sub1.closedate is null) and ic.priority like 'P1'";
		Query query = this.currentSession.createSQLQuery(sql);
		query.setParameter("initialdate", initialdate);
		query.setParameter("finaldate", finaldate);
		BigInteger result = (BigInteger)query.uniqueResult();
		return result;
	}
	
	/**
	 * Same count as the BugZilla variant, with STARTED instead of ASSIGNED among the reopening
	 * statuses.
	 */
	public BigInteger loadOpenBugsP1AfterReleaseIssueZilla(Date initialdate, Date finaldate) {
		/* And the issue is P1 */
		String sql = "select count(*) from issuecontents ic left join "
				+ "(select ia.issue_id as sub_id, max(ia.date) as closedate from issueactivity ia "
				+ "where ia.what like 'Status' and ( ia.newvalue like 'RESOLVED' or ia.newvalue like 'VERIFIED' or ia.newvalue like 'CLOSED') "
				+ "and ia.date < :finaldate group by ia.issue_id) sub1 on ic.id = sub1.sub_id "
				+ "left join (select ia2.issue_id as sub_id2, max(ia2.date) opendate "
				+ "from issueactivity ia2 where ia2.what like 'Status' and ( ia2.newvalue like 'REOPENED' or ia2.newvalue like 'STARTED' or ia2.newvalue like 'NEW') "
				+ "and ia2.date < :finaldate group by ia2.issue_id) sub2 on ic.id = sub2.sub_id2 where ic.release is null "
				+ "and ic.creationdate < :initialdate and (sub1.closedate < sub2.opendate or sub1.closedate is null) and ic.priority like 'P1'";
		Query query = this.currentSession.createSQLQuery(sql);
		query.setParameter("initialdate", initialdate);
		query.setParameter("finaldate", finaldate);
		BigInteger result = (BigInteger)query.uniqueResult();
		return result;
	}
	
	/**
	 * Counts inside-prediction issues with a FIXED activity at or before fixDate and a release
	 * date at or after releaseDate; both bounds are inclusive, and group by ic.id makes each issue
	 * count once however many FIXED entries it has.
	 */
	public Integer getWorkLoad(Date releaseDate, Date fixDate) {
		String sql = "select ic.id from issuecontents ic " +
				"inner join issueactivity ia on ic.id = ia.issue_id where ia.newvalue = 'FIXED' and ic.insideprediction = true " +
				"and ia.date <= :fixDate and ic.releasedate >= :releaseDate group by ic.id;";
		 SQLQuery query = this.currentSession.createSQLQuery(sql);
		 query.setParameter("fixDate", fixDate);
		 query.setParameter("releaseDate", releaseDate);
		 List<Object[]> result = query.list();
		 return result.size();
	}
	
	/**
	 * group by bug_id gives each blamed bug id once, sorted by the database's ordering of that
	 * column.
	 */
	@Override
	public List<String> allBlameBugs() {
		String sql = "select bug_id from blamebugs group by bug_id order by bug_id";
		SQLQuery query = this.currentSession.createSQLQuery(sql);
		return query.list();
	}
}
