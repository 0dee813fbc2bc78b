/*
 * Holds a client type value of type C and leaves building a client from a URL to subclasses.
 */
package br.ufrn.backhoe.repminer.model;

import java.net.MalformedURLException;

public abstract class Client<C> {

	protected C clientType;

	/**
	 * T is chosen by the caller's assignment, not checked here.
	 */
	protected abstract <T> T getClient(String url) throws MalformedURLException;

	public C getClientType() {
		return clientType;
	}

	public void setClientType(C clientType) {
		this.clientType = clientType;
	}

}
