/*
 * Checks the CSV-driven Bugzilla job: it reads bug ids from a fixed input path, fetches those bugs
 * from JSON served from a bundled resource, and writes each distinct component and then each
 * distinct product. Bug 700001 is listed twice but adds its component and product only once.
 */
package br.ufrn.backhoe.repminer.miner;

import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J16: the distinct components and products of the bugs that a CSV lists, through one Bug.get.
 */
public class ExtractBugsHtmlXmlRpcImportTest {

	/**
	 * The job reads this fixed path, so the test writes the input there before running it.
	 */
	private static final String IN = "C:\\data\\prenoticed-bugs\\scripts\\csv\\mozilla-bugs-to-files.csv";

	private static final String OUT = "C:\\data\\prenoticed-bugs\\scripts\\csv\\product-and-components.csv";

	@Test
	public void writesTheComponentsAndProductsOfTheListedBugs() throws Exception {
		IssuePages.startWebStandIn(IssuePages.resource("/bugzilla-standin.json"));
		Files.write(new File(IN).toPath(), "bug_id,file\n700001,browser/base/a.js\n700002,browser/base/b.js\n700003,netwerk/c.cpp\n700001,browser/base/d.js\n"
				.getBytes(StandardCharsets.UTF_8));
		// The old output is deleted, so the assertion reads only what this run wrote.
		new File(OUT).delete();

		ExtractBugsHtmlXmlRpcImport.main();

		assertEquals("Components\nGeneral\nTabbed Browser\nNetworking\nProducts\nFirefox\nCore\n",
				new String(Files.readAllBytes(new File(OUT).toPath()), StandardCharsets.UTF_8));
	}
}
