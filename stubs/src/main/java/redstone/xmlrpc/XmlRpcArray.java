// Stand-in for Redstone XML-RPC's XmlRpcArray: written from this project's only caller, which
// casts a value of a response map to it and iterates over its elements.
package redstone.xmlrpc;

import java.util.ArrayList;

/**
 * An XML-RPC array: the values it holds, in order.
 */
public class XmlRpcArray extends ArrayList<Object> {
}
