package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J01 and J02: the MXML jobs run from their mains on the logs shipped in src/main/resources.
 */
public class MxmlJobsTest {

	@Test
	public void classifiesDevelopersRelativeToTheProject() throws Exception {
		String xml = stdout(() -> BackhoeUI.main(new String[0]));
		// alice contributes in ten months in a row, the project's longest run, so bob's four reach
		// the 40% core threshold; carol only modifies, in two months far apart; dave only closes
		// tickets and so lands in no list.
		assertTrue(xml, xml.contains("<core-developer continuity=\"10\">alice</core-developer>"));
		assertTrue(xml, xml.contains("<core-developer continuity=\"4\">bob</core-developer>"));
		assertTrue(xml, xml.contains("<peripheral-developer continuity=\"1\">carol</peripheral-developer>"));
		assertTrue(xml, !xml.contains("dave"));
	}

	@Test
	public void projectTimeCountsAllEventsAndCodeTimeOnlyVcsEvents() throws Exception {
		String[] lines = stdout(() -> {
			TimeOfProject.main(new String[0]);
			TimeCodeOfProject.main(new String[0]);
		}).trim().split("\\R");
		assertEquals("initial date: 2003-05-02T10:00:00.000Z", lines[0]);
		assertEquals("15", lines[2]);
		// taglibs: the ticket of January 2000 and the one of January 2002 are left out.
		assertEquals("initial date: 2000-03-01T10:00:00.000Z", lines[3]);
		assertEquals("final date: 2001-02-10T10:00:00.000Z", lines[4]);
		assertEquals("11", lines[5]);
	}
}
