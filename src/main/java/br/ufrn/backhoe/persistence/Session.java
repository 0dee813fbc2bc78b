/*
 * Opens a new Hibernate session on every call, from the session factory HibernateUtil provides for
 * the given configuration file.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.utils.HibernateUtil;

public abstract class Session {
	
	public static org.hibernate.Session getSession(String hibernateCfg){
		return HibernateUtil.getMySqlSessionFactory(hibernateCfg).openSession();
	}
}
