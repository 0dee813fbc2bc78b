/*
 * Lists the release operations a concrete DAO must implement beyond AbstractDAO: full and
 * non-rapid listings, lookups by version and project, releases before or after a date, the highest
 * id and raw inserts.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Release;

import java.util.Date;
import java.util.List;

public abstract class ReleaseDAO extends AbstractDAO<Release>{
	abstract public List<Release> getAllReleases();
	abstract public List<Release> getAllTraditionalRelease();
	abstract public List<Release> loadPreviousReleases(Date date);
	abstract public Release loadByVersion(String version);
	abstract public Release loadByVersionAndProject(String version, String project);
	abstract public List<Release> loadFollowingReleases(Date date);
	abstract public List<Release> loadPreviousReleasesByProject(Date date, String project);
	abstract public int getLatestId();
	abstract public void insertRelease(Release r);
}
