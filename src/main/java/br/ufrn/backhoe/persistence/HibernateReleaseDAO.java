/*
 * Persists and queries Release rows for ReleaseDAO. Whole-entity listings use HQL, while date- and
 * version-based lookups use native SQL against the release table. Every native query selects five
 * columns in a fixed order (id, project, rapid, releasedate, version) and copies each row by
 * position into a new Release, so those objects are built by hand rather than returned as
 * session-managed entities. Date queries return results sorted by release date, oldest first.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Release;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.SQLQuery;

public class HibernateReleaseDAO extends ReleaseDAO {

	@Override
	public void prepareBatchInsert() {
		
	}

	@Override
	public void addBatch(Release release) {
		
	}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public Release load(Long id) {
		return null;
	}

	@Override
	public void persist(Release release) {
		currentSession.persist(release);
	}

	/**
	 * The flush writes the UPDATE immediately, so native queries such as loadByVersion see the
	 * change within the same transaction.
	 */
	@Override
	public void update(Release release) {
		currentSession.update(release);
		currentSession.flush();

	}

	@Override
	public void remove(Release release) {
		
	}

	/**
	 * Returns every mapped Release via HQL, in no specified order.
	 */
	@Override
	public List<Release> getAllReleases() {
		List<Release> releases = new ArrayList<Release>();
		return currentSession.createQuery("from Release r").list();
	}

	/**
	 * The condition is sent on to the database. Under SQL semantics 'is not true' also holds when
	 * rapid is null, so releases with no rapid flag count as traditional.
	 */
	@Override
	public List<Release> getAllTraditionalRelease() {
		List<Release> releases = new ArrayList<Release>();
		return currentSession.createQuery("from Release r where r.rapid is not true").list();
	}

	/**
	 * Strict comparison: a release dated exactly on date is excluded. A row dated the day before
	 * comes first if it is the earliest, since the list is ascending by release date.
	 */
	@Override
	public List<Release> loadPreviousReleases(Date date) {
		SQLQuery query = currentSession.createSQLQuery("select id, project, rapid, releasedate, version from release where releasedate < :date order by releasedate");
		query.setParameter("date", date);
		List<Object[]> list = query.list();
		List<Release> releases = new ArrayList<Release>();
		Iterator<Object []> i = list.iterator();
		while (i.hasNext()){
			Object[] o = i.next();
			Release r = new Release();
			// The native query returns the id as BigInteger, narrowed here with longValue; the
			// other casts expect the driver to return String, Boolean and Date for those columns.
			r.setId(((BigInteger)o[0]).longValue());
			r.setProject((String)o[1]);
			r.setRapid((Boolean)o[2]);
			r.setReleaseDate((Date)o[3]);
			r.setVersion((String)o[4]);
			releases.add(r);
		}
		return releases;
	}

	/**
	 * Same row mapping as loadPreviousReleases, but only rows whose project equals the given name
	 * exactly are kept.
	 */
	@Override
	public List<Release> loadPreviousReleasesByProject(Date date, String project) {
		SQLQuery query = currentSession.createSQLQuery("select id, project, rapid, releasedate, version from release where releasedate < :date and project = :project order by releasedate");
		query.setParameter("date", date);
		query.setParameter("project", project);
		List<Object[]> list = query.list();
		List<Release> releases = new ArrayList<Release>();
		Iterator<Object []> i = list.iterator();
		while (i.hasNext()){
			Object[] o = i.next();
			Release r = new Release();
			r.setId(((BigInteger)o[0]).longValue());
			r.setProject((String)o[1]);
			r.setRapid((Boolean)o[2]);
			r.setReleaseDate((Date)o[3]);
			r.setVersion((String)o[4]);
			releases.add(r);
		}
		return releases;
	}
	
	/**
	 * Returns null when no row has this version. If two projects both have, say, version 2.0,
	 * uniqueResult throws because more than one row matches.
	 */
	@Override
	public Release loadByVersion(String version) {
		SQLQuery query = currentSession.createSQLQuery("select id, project, rapid, releasedate, version from release where version = :version");
		query.setParameter("version", version);
		Object[] o = (Object[]) query.uniqueResult();
		if (o!=null){
			Release r = new Release();
			r.setId(((BigInteger)o[0]).longValue());
			r.setProject((String)o[1]);
			r.setRapid((Boolean)o[2]);
			r.setReleaseDate((Date)o[3]);
			r.setVersion((String)o[4]);
			return r;
		}
		return null;
	}
	
	/**
	 * Strictly later than date, sorted oldest first, across all projects.
	 */
	@Override
	public List<Release> loadFollowingReleases(Date date) {
		SQLQuery query = currentSession.createSQLQuery("select id, project, rapid, releasedate, version from release where releasedate > :date order by releasedate");
		query.setParameter("date", date);
		List<Object[]> list = query.list();
		List<Release> releases = new ArrayList<Release>();
		Iterator<Object []> i = list.iterator();
		while (i.hasNext()){
			Object[] o = i.next();
			Release r = new Release();
			r.setId(((BigInteger)o[0]).longValue());
			r.setProject((String)o[1]);
			r.setRapid((Boolean)o[2]);
			r.setReleaseDate((Date)o[3]);
			r.setVersion((String)o[4]);
			releases.add(r);
		}
		return releases;
	}

	/**
	 * The releasedate null filter means a release that exists without a date is reported as
	 * absent, and null is returned.
	 */
	@Override
	public Release loadByVersionAndProject(String version, String project) {
		SQLQuery query = currentSession.createSQLQuery("select id, project, rapid, releasedate, version from release where version = :version and project = :project and releasedate is not null");
		query.setParameter("version", version);
		query.setParameter("project", project);
		Object[] o = (Object[]) query.uniqueResult();
		if (o!=null){
			Release r = new Release();
			r.setId(((BigInteger)o[0]).longValue());
			r.setProject((String)o[1]);
			r.setRapid((Boolean)o[2]);
			r.setReleaseDate((Date)o[3]);
			r.setVersion((String)o[4]);
			return r;
		}
		return null;
	}

	@Override
	public int getLatestId() {
		SQLQuery query = currentSession.createSQLQuery("select max(id) from release");
		// On an empty table max(id) is null and 0 is returned.
		BigInteger max = (BigInteger) query.uniqueResult();
		return max == null ? 0 : max.intValue();
	}

	@Override
	public void insertRelease(Release release) {
		this.executeSQLWithFiveParams("insert into release values (:param1, :param2, :param3, :param4, :param5) ", release.getId(), release.getProject(), release.isRapid(), release.getReleaseDate(), release.getVersion());
	}
}
