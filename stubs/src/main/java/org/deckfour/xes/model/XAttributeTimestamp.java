// Stand-in for OpenXES's XAttributeTimestamp: written from this project's callers, which read a
// date attribute out of a map and set its value.
package org.deckfour.xes.model;

import java.util.Date;

/**
 * An attribute holding a point in time.
 */
public interface XAttributeTimestamp extends XAttribute {

	Date getValue();

	void setValue(Date value);
}
