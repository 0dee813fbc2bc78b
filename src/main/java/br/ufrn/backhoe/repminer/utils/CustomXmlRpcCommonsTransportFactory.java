package br.ufrn.backhoe.repminer.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcCommonsTransport;
import org.apache.xmlrpc.client.XmlRpcCommonsTransportFactory;
import org.apache.xmlrpc.client.XmlRpcStreamTransport;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fábrica de transporte para as requisições XML-RPC. Irá substituir o transporte <code>XmlRpcCommonsTransport</code> por um 
 * transporte que faz o log das requisições e respostas. 
 * 
 *
 */
public class CustomXmlRpcCommonsTransportFactory extends XmlRpcCommonsTransportFactory {

	/** Logger para a classe atual */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	public CustomXmlRpcCommonsTransportFactory(XmlRpcClient pClient) {
		super(pClient);
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.xmlrpc.client.XmlRpcTransportFactory#getTransport()
	 */
	public XmlRpcTransport getTransport() {
		// Every call builds a fresh transport, so requests share no transport state.
		return new LoggingTransport(this);
	}

	/**
	 * Classe interna que trata de fazer o log de entrada e saída
	 * 
	 *
	 */
	class LoggingTransport extends XmlRpcCommonsTransport {

		/**
		 * Construtor padrão
		 * 
		 * @param pFactory Fábrica atual do XML
		 */
		public LoggingTransport(CustomXmlRpcCommonsTransportFactory pFactory) {
			super(pFactory);
		}

		@Override
		protected void writeRequest(XmlRpcStreamTransport.ReqWriter pWriter) throws XmlRpcException {
			// The request is logged after it is written, so the request entity is already set on
			// method.
			super.writeRequest(pWriter);

			if (logger.isDebugEnabled()){
				CustomLoggingUtils.logRequest(logger, method.getRequestEntity());
			}
		}

		@Override
		protected InputStream getInputStream() throws XmlRpcException {
			InputStream istream = super.getInputStream();

			if (logger.isDebugEnabled()) {		
				// In debug mode the whole response is read into a string for the log and replayed
				// from memory, since the original stream can be read only once. The replay uses
				// the platform default charset.
				return new ByteArrayInputStream(CustomLoggingUtils.logResponse(logger, istream).getBytes());
			} else {
				return istream;
			}
		}
	}

}
