/*
 * Stores one diff hunk through the Hibernate DAO, runs TestingBlameComments, and compares its
 * whole printed output. The hunk has three removed lines and one added line. Only the two removed
 * lines that look like comments are expected: a line comment and the end of a block comment. The
 * code line and the added comment must not appear.
 */
package br.ufrn.backhoe.repminer.utils;

import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.Database.stdout;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.persistence.AbstractDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.DiffChild;

import org.hibernate.Transaction;
import org.junit.Test;

/**
 * J07: the removed lines of the stored diff hunks that look like comments.
 */
public class TestingBlameCommentsTest {

	@Test
	public void printsTheRemovedLinesThatAreComments() throws Exception {
		// These tables are emptied before diffchild, so the job reads only the hunk stored below.
		sql("delete from blame");
		sql("delete from diffchild_additions");
		sql("delete from diffchild_removals");
		sql("delete from diffchild");
		DiffChild child = new DiffChild();
		child.setHeader("@@ -10,4 +10,3 @@");
		child.getRemovals().add("-   // old check");
		child.getRemovals().add("-   int a = b - c;");
		child.getRemovals().add("-    * the size */");
		child.getAdditions().add("+   // new check");
		AbstractDAO dao = (AbstractDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getDiffChildDao();
		// The commit makes the hunk visible to the job's own database reads.
		Transaction tx = dao.beginTransaction();
		dao.persist(child);
		tx.commit();

		String out = stdout(() -> TestingBlameComments.main(new String[0]));

		// Windows line endings are turned into "\n" so the comparison holds on any platform.
		assertEquals("-   // old check\n-    * the size */\n", out.replace("\r\n", "\n"));
	}
}
