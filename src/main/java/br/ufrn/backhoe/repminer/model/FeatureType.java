/*
 * Four bare constants with no fields or methods; their ordinal values follow this declaration
 * order.
 */
package br.ufrn.backhoe.repminer.model;

public enum FeatureType {
	MANDATORY, OPTIONAL, ALTERNATIVE, OR_FEATURE;

}
