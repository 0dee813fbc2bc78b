// Stand-in for OpenXES's XAttributeLiteralImpl: written from this project's callers, which
// create string attributes with or without an extension.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttributeLiteral;

/**
 * A string attribute.
 */
public class XAttributeLiteralImpl implements XAttributeLiteral {

	private final String key;

	private String value;

	public XAttributeLiteralImpl(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @param extension
	 *            the extension that defines the key; it is not kept, since the key already
	 *            carries the extension's prefix
	 */
	public XAttributeLiteralImpl(String key, String value, XExtension extension) {
		this(key, value);
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}
}
