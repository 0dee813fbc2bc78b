// Stand-in for OpenXES's XExtension: the base of the standard extensions, written from this
// project's callers and holding only what the XES serializer writes for a declared extension.
package org.deckfour.xes.extension;

/**
 * An XES extension, which gives meaning to the attribute keys that start with its prefix.
 */
public abstract class XExtension {

	private final String name;

	private final String prefix;

	private final String uri;

	protected XExtension(String name, String prefix, String uri) {
		this.name = name;
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getUri() {
		return uri;
	}
}
