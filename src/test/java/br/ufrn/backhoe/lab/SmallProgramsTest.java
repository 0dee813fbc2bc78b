/*
 * Runs four small mains inside one captured standard output and checks the lines by position, so
 * the number of lines each main prints fixes where the next one's lines start.
 */
package br.ufrn.backhoe.lab;

import static br.ufrn.backhoe.Database.stdout;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.utils.RegularExpressionTester;
import br.ufrn.backhoe.repminer.utils.StackTraceUtil;

import org.junit.Test;

/**
 * J03: the small programs run from their mains.
 */
public class SmallProgramsTest {

	@Test
	public void smallProgramsPrintTheirResults() throws Exception {
		String[] lines = stdout(() -> {
			DaysBetweenDates.main(new String[0]);
			RegularExpressionTester.main(new String[] { "  import java.util.List;" });
			RegularExpressionTester.main(new String[] { "int imports = 0;" });
			StackTraceUtil.main(new String[0]);
		}).trim().split("\\R");
		assertEquals("151", lines[0]);
		// Leading spaces before the import keyword still make the line an import.
		assertEquals("it is an import", lines[1]);
		assertEquals("not an import", lines[2]);
		// stack01.txt as Java string concatenation
		assertEquals("+\" \\njava.lang.NullPointerException\"", lines[3]);
		// lines[4] is left unchecked, and the expected text holds a real tab after the escaped
		// newline.
		assertEquals("+\" \\n\tat org.example.Main.main(Main.java:10)\"", lines[5]);
	}
}
