package br.ufrn.backhoe.repminer.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Responsável por manipulações dentro da rede
 *
 */
public final class NetworkUtil {

	/** Protocolos de rede a serem removidos do endereço do servidor para tentar testar a conexão. */
	private static final String[] PROTOCOLS = {"http", "https", "ftp"};
	
	private NetworkUtil() {
		// Construtor curto
	}
	
	/**
	 * Verifica conexão com o servidor informado como parâmetro.
	 * 
	 * @param enderecoServidor endereço do servidor a ser verificado
	 * @return true - Host endereço está ativado. <br/>
	 *         false - Host não está ativado.
	 */
	public static boolean verifyConectionWithServer(String enderecoServidor) {
		boolean retorno = Boolean.FALSE;
		
		try {			
			String serverTemp = removePrefixProtocol(enderecoServidor);
			
			if (serverTemp.contains("/")) {
				serverTemp = serverTemp.substring(0, serverTemp.indexOf('/'));
			}

			int portSep = serverTemp.lastIndexOf(':');
			if (portSep > serverTemp.lastIndexOf(']')
					&& (serverTemp.startsWith("[") || portSep == serverTemp.indexOf(':'))) {
				serverTemp = serverTemp.substring(0, portSep);
			}

			// Only name resolution is tested and no connection is opened. An empty name resolves
			// to the loopback address and returns true.
			InetAddress ia = InetAddress.getByName(serverTemp);
			if (ia != null) {
				retorno = Boolean.TRUE;
			}

		} catch (UnknownHostException exception) {
			retorno = Boolean.FALSE;
		}
		
		return retorno;
	}
	
	/**
	 * Remove o prefixo do protocolo do endereço do servidor.
	 * 
	 * @param url endereço do servidor
	 * @return endereço do servidor sem a prefixo do protocolo
	 */
	private static String removePrefixProtocol(final String url) {
		String serverTemp = url;
		
		// Remove o prefixo do endereço web, exemplo "http://", "https://", "ftp://" do têxto capturado.
		for (String protocolo : PROTOCOLS) {
			if (serverTemp.startsWith(protocolo + "://")) {
				serverTemp = serverTemp.substring(protocolo.length() + 3);
			}
		}
		
		return serverTemp;
	}
}
