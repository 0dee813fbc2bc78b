/*
 * Runs the tracer that follows a linked fix back through a file's history, started the way a
 * caller starts it, and checks what it stores. The helper commits a four-revision history, clears
 * the project's earlier rows and links revision 4 to an issue. The tracer then runs, and the test
 * reads back the bug-introducing lines, the date of a writing revision, and the processed and
 * finished markers for the project.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import static br.ufrn.backhoe.Database.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Subversion;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.szz.workers.AnnotationGraphBuilderFurtherBack;
import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;

import java.math.BigInteger;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * J53: the relational tracer follows the lines of a linked fix back to the revisions that wrote
 * them, run as a caller starts it.
 */
public class AnnotationGraphBuilderFurtherBackTest {

	@Test
	public void storesTheRevisionsThatWroteTheLinesTheFixChanged() throws Exception {
		String url = "svn://localhost/scratch2/Apache/tuscany-mirror";
		SzzInput.commitFixHistory(new Subversion("scratch2/Apache/tuscany-mirror"));
		SzzInput.clear("Tuscany", "TUSCANY-");
		SzzInput.link("Tuscany", "TUSCANY-9001", 4);

		LinkedIssueSvnDAO dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		// Sets the class-wide DAO before constructing the tracer, which is also given the same
		// instance.
		AnnotationGraphBuilderFurtherBack.setDao(dao);
		// Calling run() directly keeps the tracing on the test's thread, so the rows exist when
		// the queries below run.
		new AnnotationGraphBuilderFurtherBack(new SubversionConnectorFactory().createConnector("", "", url)
				.getEncapsulation(), dao, "Tuscany", url, false).run();

		List<Object[]> codes = query("select revision, linenumber, content, path from bugintroducingcode "
				+ "where project = 'Tuscany' and fixrevision = 4 order by revision, path");
		assertEquals(4, codes.size());
		assertArrayEquals(new Object[] { BigInteger.ONE, 9 }, Arrays.copyOf(codes.get(0), 2));
		assertEquals("for (int i = 0; i < size; i++) {", codes.get(0)[2].toString().trim());
		assertArrayEquals(new Object[] { BigInteger.ONE, 4 }, Arrays.copyOf(codes.get(1), 2));
		assertEquals("int count;", codes.get(1)[2].toString().trim());
		assertArrayEquals(new Object[] { BigInteger.valueOf(2), 9 }, Arrays.copyOf(codes.get(2), 2));
		assertEquals("int limit = size / 2;", codes.get(2)[2].toString().trim());
		assertArrayEquals(new Object[] { BigInteger.valueOf(3), 5 }, Arrays.copyOf(codes.get(3), 2));
		// the date of a writing revision is its svn:date, which counts microseconds in UTC
		Process svnlook = new ProcessBuilder("svnlook", "propget", "--revprop", "-r", "1",
				Subversion.ROOT + "scratch2/Apache/tuscany-mirror", "svn:date").start();
		// Instant.parse keeps the microsecond digits, and Date.from truncates them to
		// milliseconds, the precision of the comparison below.
		Date date = Date.from(Instant.parse(new String(svnlook.getInputStream().readAllBytes()).trim()));
		// The stored value is copied into a plain Date so the comparison uses only its
		// milliseconds.
		assertEquals(date, new Date(((Date) query("select distinct szzdate from bugintroducingcode "
				+ "where project = 'Tuscany' and revision = 1").get(0)).getTime()));
		// The processed marker holds the fix revision, 4, and one finished row marks the whole
		// project done.
		assertEquals(BigInteger.valueOf(4), query("select revision from projectrevisionsprocessed where project = 'Tuscany'").get(0));
		assertEquals(1, query("select * from szzfinishedproject where project = 'Tuscany'").size());
	}
}
