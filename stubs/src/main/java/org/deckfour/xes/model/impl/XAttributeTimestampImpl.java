// Stand-in for OpenXES's XAttributeTimestampImpl: the date attribute made by the factory for
// this project's callers.
package org.deckfour.xes.model.impl;

import java.util.Date;

import org.deckfour.xes.model.XAttributeTimestamp;

/**
 * A date attribute.
 */
public class XAttributeTimestampImpl implements XAttributeTimestamp {

	private final String key;

	private Date value;

	public XAttributeTimestampImpl(String key, Date value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public Date getValue() {
		return value;
	}

	@Override
	public void setValue(Date value) {
		this.value = value;
	}
}
