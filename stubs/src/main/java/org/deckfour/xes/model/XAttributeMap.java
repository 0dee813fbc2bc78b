// Stand-in for OpenXES's XAttributeMap: written from this project's callers, which put and get
// attributes under their own short keys.
package org.deckfour.xes.model;

import java.util.Map;

/**
 * The attributes of a log, trace or event. The map key is only a handle; the serializer writes
 * each attribute under its own XES key.
 */
public interface XAttributeMap extends Map<String, XAttribute> {
}
