package br.ufrn.backhoe;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.SingletonSession;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Transaction;

/**
 * Test helper: native SQL on the database of hibernate.cfg.xml (PostgreSQL on localhost, as
 * .ci/run sets it up), and the standard output of a job.
 */
public class Database {

	public interface Job {
		void run() throws Exception;
	}

	private static AbstractDAO dao() {
		return (AbstractDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	/**
	 * Runs one statement whose values are :param1, :param2, ... in one transaction, and empties
	 * the shared session so that the jobs read the rows anew.
	 */
	public static void sql(String statement, Object... params) {
		AbstractDAO dao = dao();
		Transaction tx = dao.beginTransaction();
		dao.executeSQLWithParams(statement, params);
		tx.commit();
		SingletonSession.getSession("hibernate.cfg.xml").clear();
	}

	public static List query(String sql) {
		SingletonSession.getSession("hibernate.cfg.xml").clear();
		return dao().executeSQLQuery(sql);
	}

	/**
	 * @return the rows of a query, each as a list of its columns: "[[a, 1], [b, 2]]"
	 */
	public static String rows(String sql) {
		List<String> rows = new ArrayList<String>();
		for (Object row : query(sql)) {
			rows.add(Arrays.toString((Object[]) row));
		}
		return rows.toString();
	}

	/**
	 * @return what the job printed on the standard output
	 */
	public static String stdout(Job job) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			job.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}
}
