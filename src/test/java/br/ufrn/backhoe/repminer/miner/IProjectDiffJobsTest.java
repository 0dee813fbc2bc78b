/*
 * Commits trunk and build-tag versions of a class, loads change logs from the
 * iproject-changelogs.xml resource with XStream, then runs the diff miner and its formatter over
 * one parameters map. The miner must run first, and the formatter leaves the written file in that
 * map under format_result. The test reads the file back, strips its whitespace and pulls out every
 * field and method record to compare them as a sorted list, then counts the class elements.
 */
package br.ufrn.backhoe.repminer.miner;

import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Subversion;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.factory.formatter.IProjectDiffFormatterFactory;
import br.ufrn.backhoe.repminer.factory.miner.IProjectDiffMinerFactory;
import br.ufrn.backhoe.repminer.model.BackhoeCL;
import br.ufrn.backhoe.repminer.model.BackhoeClassCL;
import br.ufrn.backhoe.repminer.model.BackhoeFieldCL;
import br.ufrn.backhoe.repminer.model.BackhoeMethodCL;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.thoughtworks.xstream.XStream;

/**
 * J41: the fields and methods of the changed classes of a change log (iproject-changelogs.xml),
 * compared between their revision in trunk and the build tag (repositories.properties names the
 * repository), written as XML.
 */
public class IProjectDiffJobsTest {

	/** The change logs as the iProject XML gives them. */
	private static List<BackhoeCL> changeLogs() {
		// XStream builds only the types it is allowed to, so the model package is allowed by
		// wildcard. The aliases map the resource's element names to the model classes and its root
		// element to an ArrayList.
		XStream xstream = new XStream();
		xstream.allowTypesByWildcard(new String[] { "br.ufrn.backhoe.repminer.model.*" });
		xstream.alias("changelogs", ArrayList.class);
		xstream.alias("changelog", BackhoeCL.class);
		xstream.alias("class", BackhoeClassCL.class);
		xstream.alias("field", BackhoeFieldCL.class);
		xstream.alias("method", BackhoeMethodCL.class);
		return (List<BackhoeCL>) xstream.fromXML(IProjectDiffJobsTest.class.getResource("/iproject-changelogs.xml"));
	}

	@Test
	public void changedFieldsAndMethodsOfTheModifiedClassesAreWrittenAsXml() throws Exception {
		Subversion svn = new Subversion("iproject/sigaa");
		// Revision 1: trunk's A has count, total, run, stop, reset and length, the tag's A is
		// empty, and C exists only in trunk.
		svn.write("trunk/SIGAA/src/br/ufrn/A.java", "package br.ufrn;", "public class A {", "\tint count;", "\tlong total;",
				"\tvoid run() { count += 2; }", "\tvoid stop() { }", "\tvoid reset() { count = 0; }",
				"\tint length() { return count; }", "}")
				.write("trunk/SIGAA/src/br/ufrn/C.java", "package br.ufrn;", "class C {", "}")
				.write("tag/3.2/src/br/ufrn/A.java", "package br.ufrn;", "public class A {", "}").commit("dev", "r1");
		// the tag's last revision is the build, trunk's revision that of the change log
		svn.write("tag/3.2/src/br/ufrn/A.java", "package br.ufrn;", "public class A {", "\tint count;", "\tString name;",
				"\tvoid run() { count++; }", "\tvoid stop() { }", "\tint size() { return count; }", "}").commit("dev", "r2");
		// Revision 3 strips trunk's A after the change log's revision. The expected records still
		// list total, reset, length and run, so the miner has to read trunk at the logged
		// revision, not at its head.
		svn.write("trunk/SIGAA/src/br/ufrn/A.java", "package br.ufrn;", "public class A {", "\tvoid later() { }", "}")
				.commit("dev", "r3");

		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, new SubversionConnectorFactory().createConnector("dev", "", "svn://localhost/iproject/sigaa"));
		Map parameters = new HashMap();
		parameters.put(IProjectDiffMiner.USERNAME, "dev");
		parameters.put(IProjectDiffMiner.PASSWORD, "");
		// The build name 3.2 matches the tag/3.2 directory committed above.
		parameters.put(IProjectDiffMiner.TARGET_BUILD_NAME, "3.2");
		parameters.put(IProjectDiffMiner.SOURCE_CHANGELOGS, changeLogs());
		new IProjectDiffMinerFactory().createMiner(connectors, parameters, MinerType.IPROJECT_DIFF_MINER).executeMining();
		new IProjectDiffFormatterFactory().createFormatter(parameters).format();

		// Removing all whitespace lets the pattern below match a record that spans several lines.
		String xml = new String(Files.readAllBytes(((File) parameters.get("format_result")).toPath())).replaceAll("\\s", "");
		List<String> records = new ArrayList<String>();
		// The back-reference \1 makes a match close on the same element name it opened with, and
		// the lazy .*? stops it at the first such closing tag.
		Matcher matcher = Pattern.compile("<(field|method)>.*?</\\1>").matcher(xml);
		while (matcher.find()) {
			records.add(matcher.group());
		}
		// Sorted, because the order of the records in the file is not part of what is checked.
		Collections.sort(records);
		// stop() is the same; size() of the tag is length() of trunk; B is new and C not in the tag
		assertEquals(Arrays.asList(
				"<field><name>name</name><changeType>D</changeType><signature>String:name</signature></field>",
				"<field><name>total</name><changeType>A</changeType><signature>long:total</signature></field>",
				"<method><name>length</name><signature>int#length()</signature><changeType>U</changeType><codepieces/></method>",
				"<method><name>reset</name><signature>void#reset()</signature><changeType>A</changeType><codepieces/></method>",
				"<method><name>run</name><signature>void#run()</signature><changeType>U</changeType><codepieces/></method>"),
				records);
		// split with limit -1 keeps trailing empty strings, so the piece count minus one is the
		// number of <class> occurrences, expected to be 3.
		assertEquals(3, xml.split("<class>", -1).length - 1);
	}
}
