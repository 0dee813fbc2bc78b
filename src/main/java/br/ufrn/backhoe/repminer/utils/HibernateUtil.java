package br.ufrn.backhoe.repminer.utils;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Builds one SessionFactory per Hibernate configuration resource and keeps it for the life of the
 * program.
 */
public class HibernateUtil {

	private static final Map<String, SessionFactory> sessionFactories = new HashMap<String, SessionFactory>();

	/**
	 * @param hibernateCfg
	 *            a configuration resource on the classpath, such as hibernate.cfg.xml
	 * @return the session factory of that configuration
	 */
	public static synchronized SessionFactory getMySqlSessionFactory(String hibernateCfg) {
		SessionFactory sessionFactory = sessionFactories.get(hibernateCfg);
		if (sessionFactory == null) {
			sessionFactory = new Configuration().configure(hibernateCfg).buildSessionFactory();
			sessionFactories.put(hibernateCfg, sessionFactory);
		}
		return sessionFactory;
	}
}
