package br.ufrn.backhoe.repminer.model;

/**
 * A feature named by a change log.
 */
public class BackhoeFeatureCL {

	private String name;

	@Override
	public String toString() {
		return "Feature [name=" + name + "]";
	}
}
