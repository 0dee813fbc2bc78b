/*
 * Loads a project name from a classpath properties file, mines that project's mailing lists, then
 * runs the formatter. The formatter is made from the same parameter map before the project list is
 * added to it. The miner factory gets null for both connectors and miner type.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.factory.formatter.ApacheMailingListsFormatterFactory;
import br.ufrn.backhoe.repminer.factory.miner.ApacheMailingListsMinerFactory;
import br.ufrn.backhoe.repminer.formatter.ApacheMailingListsFormatter;
import br.ufrn.backhoe.repminer.miner.ApacheMailingListsMiner;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ApacheMailingListsUI {

	
	public static void main(String[] args) {
	
		Map parameters = new HashMap();
		
		ApacheMailingListsFormatterFactory apmlff = new ApacheMailingListsFormatterFactory();
		
		ApacheMailingListsFormatter apmlf = apmlff.createFormatter(parameters);
		
		try {
		
			// The messages of the project the formatter reads are mined first.
			Properties developers = new Properties();
			// Properties.load throws NullPointerException if the resource is absent, which the
			// outer catch prints; try-with-resources closes the stream.
			try (InputStream in = ApacheMailingListsUI.class.getResourceAsStream("/regexp-mail-developers.properties")) {
				developers.load(in);
			}
			// getProperty returns null for a missing key, which would give a one-element list
			// holding null.
			parameters.put(ApacheMailingListsMiner.PROJECTS, Arrays.asList(developers.getProperty("project")));
			new ApacheMailingListsMinerFactory().createMiner(null, parameters, null).executeMining();
			// Formatting runs only after executeMining returns without throwing.
			apmlf.format();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
