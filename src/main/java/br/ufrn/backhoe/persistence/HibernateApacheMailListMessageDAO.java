/*
 * Reads and writes ApacheMailListMessage rows through the inherited Hibernate currentSession and
 * leaves opening and committing transactions to the caller. The token search builds its HQL at run
 * time, with one author pattern per token inside a project filter.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.ApacheMailListMessage;

import java.util.List;

import org.hibernate.Query;

public class HibernateApacheMailListMessageDAO extends ApacheMailListMessageDAO {

	
	public HibernateApacheMailListMessageDAO() {
	}

	public void prepareBatchInsert() {
		
	}

	public void addBatch(ApacheMailListMessage obj) {
		
	}

	public int[] executeBatch() {
		return null;
	}

	public ApacheMailListMessage load(Long id) {
		return null;
	}

	public void persist(ApacheMailListMessage obj) {
		currentSession.persist(obj);
	}
	public void update(ApacheMailListMessage obj) {
		currentSession.update(obj);
	}

	public void remove(ApacheMailListMessage obj) {
		currentSession.delete(obj);
	}

	public List<ApacheMailListMessage> getAllMessages() {
		Query query = currentSession.createQuery("from ApacheMailListMessage");
		List<ApacheMailListMessage> messages = query.list();
		return messages;
	}

	public List<ApacheMailListMessage> getMessagesFromDevelopersTokens(String project, String...tokens) {
		
		// For tokens {"ann","bob"} the query becomes "...where project like :project and (author
		// like :token0 or author like :token1)". The group is built only from tokens, so at least
		// one is needed.
		StringBuilder hql = new StringBuilder("from ApacheMailListMessage where project like :project and (");
		for (int i = 0; i < tokens.length; i++) {
			hql.append("author like :token").append(i);
			if(i != (tokens.length - 1)){
				hql.append(" or ");
			}
		}
		hql.append(")");
		
		Query query = currentSession.createQuery(hql.toString());
		query.setParameter("project", project);
		for (int i = 0; i < tokens.length; i++) {
			// Each token is wrapped in % so it matches anywhere in the author. The project is
			// bound without wildcards, so it must match the whole value.
			query.setParameter("token" + i, "%" + tokens[i] + "%");
		}

		List<ApacheMailListMessage> messages = query.list();

		return messages;
	}

}
