package br.ufrn.backhoe.repminer.model;

import java.util.List;

/**
 * The change logs of a project, as the Java diff report writes them.
 */
public class BackhoeHistoryCL {

	private List<BackhoeCL> changelogs;

	public void setChangelogs(List<BackhoeCL> changelogs) {
		this.changelogs = changelogs;
	}
}
