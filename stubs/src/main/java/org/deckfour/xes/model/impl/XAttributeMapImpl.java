// Stand-in for OpenXES's XAttributeMapImpl: written from this project's callers, which create
// empty attribute maps and fill them.
package org.deckfour.xes.model.impl;

import java.util.LinkedHashMap;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeMap;

/**
 * An attribute map that keeps the order in which attributes were put, so they are written in
 * that order.
 */
public class XAttributeMapImpl extends LinkedHashMap<String, XAttribute> implements XAttributeMap {
}
