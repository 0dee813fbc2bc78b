package br.ufrn.backhoe.repminer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;

/**
 * Writes the XML-RPC messages of the logging transports to a logger at debug level.
 */
public class CustomLoggingUtils {

	/**
	 * Logs the body of a request that was sent; the entity is written again into memory.
	 *
	 * @param logger
	 *            the logger of the transport
	 * @param entity
	 *            the request entity, which must be repeatable
	 * @throws XmlRpcException
	 *             if the entity cannot be written
	 */
	public static void logRequest(Logger logger, RequestEntity entity) throws XmlRpcException {
		logger.debug("Request: {}", text(entity::writeRequest));
	}

	/**
	 * Reads a whole response, logs it and returns it.
	 *
	 * @param logger
	 *            the logger of the transport
	 * @param istream
	 *            the response, read to its end
	 * @return the response as text in the platform default charset
	 * @throws XmlRpcException
	 *             if the response cannot be read
	 */
	public static String logResponse(Logger logger, InputStream istream) throws XmlRpcException {
		String response = text(istream::transferTo);
		logger.debug("Response: {}", response);
		return response;
	}

	/** Something that writes a message to a stream. */
	private interface Message {
		void writeTo(OutputStream out) throws IOException;
	}

	/** The message as text in the platform default charset. */
	private static String text(Message message) throws XmlRpcException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			message.writeTo(out);
		} catch (IOException ioe) {
			throw new XmlRpcException("Failed to log the message", ioe);
		}
		return out.toString();
	}
}
