// Stand-in for OpenXES's XSerializer: written from this project's callers, which write a log
// to an output stream.
package org.deckfour.xes.out;

import java.io.IOException;
import java.io.OutputStream;

import org.deckfour.xes.model.XLog;

/**
 * Writes an event log to a stream.
 */
public interface XSerializer {

	/**
	 * Writes the log to the stream, flushes it and leaves it open.
	 */
	void serialize(XLog log, OutputStream out) throws IOException;
}
