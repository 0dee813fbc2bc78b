/*
 * Reads bug ids from the first column of a CSV, fetches them all in one Bug.get XML-RPC call
 * through the BUGZILLA connector, and writes the distinct component names, then the distinct
 * product names, to an output file. performSetup takes the client from the inherited connector map
 * and the two file paths from the inherited import and output directory fields. performImport does
 * the fetch and the write, and main wires a connector and both paths through setters before
 * calling executeImport.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.factory.connector.BugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.importer.Importer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;

public class ExtractBugsHtmlXmlRpcImport extends Importer {

	private XmlRpcClient client;

	private File csv;

	private File outputCsv;

	public ExtractBugsHtmlXmlRpcImport() {
		super();
	}

	@Override
	public void performSetup() throws Exception {
		client = (XmlRpcClient) this.connectors.get(ConnectorType.BUGZILLA)
				.getEncapsulation();
		// importDirectory and outputDirectory hold file paths, not directories.
		csv = new File(this.importDirectory);
		outputCsv = new File(this.outputDirectory);
	}

	@Override
	public void performImport() throws Exception {
		List<String> bugIds = loadBugIds(csv);
		List<String> components = new ArrayList<String>();
		List<String> products = new ArrayList<String>();
		
		String[] allIds = new String[bugIds.size()];
		allIds = bugIds.toArray(allIds);
		Map struct = new HashMap();
		struct.put("ids", allIds);
		// A single request carries every id as a string; the reply's "bugs" entry holds one map
		// per returned bug.
		Map result = (Map) client.execute("Bug.get", new Object[] { struct });
		Object[] bugsObj = (Object[]) result.get("bugs");

		for (Object obj : bugsObj) {
			Map bugMap = (Map) obj;
			String component = (String) bugMap.get("component");
			String product = (String) bugMap.get("product");
			// A list with a contains check drops duplicates while keeping first-seen order, e.g.
			// components A, B, A are written as A, B.
			if (!components.contains(component)) {
				components.add(component);
			}
			if (!products.contains(product)) {
				products.add(product);
			}
		}
		// createNewFile does nothing if the file exists, and the FileWriter then overwrites its
		// content.
		outputCsv.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(outputCsv));
		try {
			bw.write("Components\n");
			for (String component : components) {
				bw.write(component + "\n");
			}

			bw.write("Products\n");
			for (String product : products) {
				bw.write(product + "\n");
			}
		} finally {
			bw.close();
		}
	}

	@Override
	public void validateParameter() throws Exception {
	}

	private List<String> loadBugIds(File csv) throws FileNotFoundException {
		List<String> bugIds = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(csv));
		// The first line is skipped as a header, so an empty or header-only file yields an empty
		// id list.
		boolean headerFound = false;

		try {
			while (reader.ready()) {
				String line = reader.readLine();
				if (headerFound) {
					String[] tokens = line.split(",");
					String id = tokens[0];
					bugIds.add(id);
				} else {
					headerFound = true;
				}
			}
		} catch (IOException ioe) {
			// A read error is printed and the ids read so far are still returned.
			ioe.printStackTrace();
		} finally {
			// Fecha o reader
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bugIds;
	}

	/**
	 * Builds a Bugzilla connector from the factory, registers it under BUGZILLA, sets both paths
	 * and runs the import; any exception is printed.
	 */
	public static void main(String... args) {
		String user = "bugzilla.user@example.com";
		String pass = "YOUR_PASSWORD";
		String url = "https://bugzilla.mozilla.org/xmlrpc.cgi";
		String inputDirectory = "C:\\data\\prenoticed-bugs\\scripts\\csv\\mozilla-bugs-to-files.csv";
		String outputDirectory = "C:\\data\\prenoticed-bugs\\scripts\\csv\\product-and-components.csv";
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		try {
			BugzillaConnector con = new BugzillaConnectorFactory()
					.createConnector(user, pass, url);
			connectors.put(ConnectorType.BUGZILLA, con);
			ExtractBugsHtmlXmlRpcImport imp = new ExtractBugsHtmlXmlRpcImport();
			imp.setConnectors(connectors);
			imp.setImportDirectory(inputDirectory);
			imp.setOutputDirectory(outputDirectory);
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
