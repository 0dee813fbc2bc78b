/*
 * Lazily opens one Hibernate session and hands that same session to every later caller, whatever
 * configuration file they pass.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.utils.HibernateUtil;

public class SingletonSession {
	
	/**
	 * Shared by all callers for the life of the class; nothing here closes or resets it.
	 */
	private static  org.hibernate.Session hibernateSession;
	
	public static org.hibernate.Session getSession(String hibernateCfg){
		if ( hibernateSession != null )
			return hibernateSession;
		else {
			hibernateSession = HibernateUtil.getMySqlSessionFactory(hibernateCfg).openSession();
			return hibernateSession;
		}
	}
	
}
