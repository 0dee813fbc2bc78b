/*
 * Declares abstract lookups for mail list messages on top of AbstractDAO, leaving every query to a
 * concrete subclass.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.ApacheMailListMessage;

import java.util.List;

public abstract class ApacheMailListMessageDAO extends AbstractDAO<ApacheMailListMessage> {

	public abstract List<ApacheMailListMessage> getAllMessages();
	
	public abstract List<ApacheMailListMessage> getMessagesFromDevelopersTokens(String project, String... developersTokens);


}
