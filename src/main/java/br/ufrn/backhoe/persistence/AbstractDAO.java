package br.ufrn.backhoe.persistence;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;

/**
 * Base of the Hibernate DAOs. Every DAO works on the one session that SingletonSession opens on
 * hibernate.cfg.xml, so an entity loaded through one DAO is seen, and flushed, through any other;
 * a subclass may point currentSession at another session (HibernateSVNLogDAO).
 *
 * The native SQL helpers name their parameters :param1 to :paramN in the order they are given.
 * They neither open nor commit a transaction: callers wrap them in beginTransaction and commit.
 */
public abstract class AbstractDAO<T> implements DAO<T> {

	protected org.hibernate.Session currentSession;

	/**
	 * The JDBC connection of the session, for the batch inserts of the subclasses.
	 */
	protected Connection connection;

	public AbstractDAO() {
		currentSession = SingletonSession.getSession("hibernate.cfg.xml");
		connection = currentSession.doReturningWork(jdbcConnection -> jdbcConnection);
	}

	public T load(Long id) {
		return null;
	}

	public void persist(T object) {
		currentSession.persist(object);
	}

	public void update(T object) {
		currentSession.update(object);
	}

	public void remove(T object) {
		currentSession.delete(object);
	}

	public void prepareBatchInsert() {
	}

	public void addBatch(T object) {
	}

	public int[] executeBatch() {
		return null;
	}

	public Transaction beginTransaction() {
		return currentSession.beginTransaction();
	}

	public void commit(Transaction transaction) {
		transaction.commit();
	}

	/**
	 * Runs an insert, update or delete.
	 */
	public int executeSQL(String sql) {
		return executeSQLWithParams(sql);
	}

	public int executeSQLWithTwoParams(String sql, Object param1, Object param2) {
		return executeSQLWithParams(sql, param1, param2);
	}

	public int executeSQLUpdateWithTwoParam(String sql, Object param1, Object param2) {
		return executeSQLWithParams(sql, param1, param2);
	}

	public int executeSQLWithThreeParams(String sql, Object param1, Object param2, Object param3) {
		return executeSQLWithParams(sql, param1, param2, param3);
	}

	public int executeSQLWithFiveParams(String sql, Object param1, Object param2, Object param3,
			Object param4, Object param5) {
		return executeSQLWithParams(sql, param1, param2, param3, param4, param5);
	}

	public int executeSQLWithEightParams(String sql, Object param1, Object param2, Object param3,
			Object param4, Object param5, Object param6, Object param7, Object param8) {
		return executeSQLWithParams(sql, param1, param2, param3, param4, param5, param6, param7,
				param8);
	}

	/**
	 * Runs an insert, update or delete whose parameters are named :param1, :param2, ...
	 *
	 * @return the number of rows changed
	 */
	public int executeSQLWithParams(String sql, Object... params) {
		return bind(sql, params).executeUpdate();
	}

	/**
	 * @return the rows of the query, each an Object[] when it selects several columns
	 */
	public List executeSQLQuery(String sql) {
		return bind(sql).list();
	}

	public List executeSQLQueryWithOneParam(String sql, Object param1) {
		return bind(sql, param1).list();
	}

	public List executeSQLQueryWithTwoParams(String sql, Object param1, Object param2) {
		return bind(sql, param1, param2).list();
	}

	private SQLQuery bind(String sql, Object... params) {
		SQLQuery query = currentSession.createSQLQuery(sql);
		for (int i = 0; i < params.length; i++) {
			// Dates bind as timestamps, subclasses of Date too (SVNKit's dates are).
			if (params[i] instanceof Date) {
				query.setParameter("param" + (i + 1), params[i], StandardBasicTypes.TIMESTAMP);
			} else {
				query.setParameter("param" + (i + 1), params[i]);
			}
		}
		return query;
	}
}
