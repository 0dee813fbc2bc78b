/*
 * Unmarshals an MXML workflow log from the "mxml_file" stream and finds the earliest and latest
 * audit-trail entries whose event name contains "VCS". It then prints those two dates and the
 * number of whole months between them. performSetup must run first so that the MXML connector is
 * available.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.connector.MXMLConnector;
import br.ufrn.backhoe.repminer.connector.impl.mxml.model.AuditTrailEntry;
import br.ufrn.backhoe.repminer.connector.impl.mxml.model.ProcessInstance;
import br.ufrn.backhoe.repminer.connector.impl.mxml.model.WorkflowLog;
import br.ufrn.backhoe.repminer.enums.ConnectorType;

import java.io.InputStream;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Months;

public class ProjectCodeTimeMiner extends Miner {

	private static final Logger log = Logger.getLogger(ProjectTimeMiner.class);
	
	private MXMLConnector connector;
	
	@Override
	public void validateParameter() throws Exception {}

	@Override
	public void performSetup() throws Exception {
		connector = (MXMLConnector) connectors.get(ConnectorType.MXML);                
	}

	@Override
	public void performMining() throws Exception {
		
		try {
			
			// The caller must put an InputStream under "mxml_file"; a missing key would make the
			// unmarshall call below fail.
			InputStream is = (InputStream) parameters.get("mxml_file");
			
			WorkflowLog workflowLog = connector.getEncapsulation().unmarshall(is);
			
			br.ufrn.backhoe.repminer.connector.impl.mxml.model.Process process = workflowLog.getProcess();
			
			DateTime initialDate = null, finalDate = null;
			
			for (ProcessInstance instance : process.getInstances()) {
			    for (AuditTrailEntry entry : instance.getEntries()) {
			    	
			    	// Only entries whose event value contains the substring VCS take part in the
			    	// date range; all other entries are ignored.
			    	if (!entry.getEvent().getValue().contains("VCS")) continue;
			    	
			    	DateTime entryDate = new DateTime(entry.getDate());
			    	
			    	// Both bounds are set together on the first matching entry, so checking either
			    	// one for null is enough.
			    	if (initialDate == null || finalDate == null) {
			    		initialDate = entryDate;
			    		finalDate = entryDate;
			    	} else {
				    	if (initialDate.isAfter(entryDate)) {
				    		initialDate = entryDate;
				    	}
				    	
				    	if (finalDate.isBefore(entryDate)) {
				    		finalDate = entryDate;
				    	}
			    	}
			    	
			    }
			}
			
			// Without any VCS entry there is no range to measure, so a warning is logged and
			// nothing is printed.
			if (initialDate == null || finalDate == null) {
				log.warn("No audit trail entry with a VCS event was found.");
				return;
			}
			
			// monthsBetween counts only complete months, so Jan 15 to Mar 14 gives 1.
			int durationInMonths = Months.monthsBetween(initialDate, finalDate).getMonths();
			
			System.out.println("initial date: " + initialDate);
			System.out.println("final date: " + finalDate);
			System.out.println(durationInMonths);
			
		} catch (JAXBException jaxbe) {
			// An unmarshalling failure is logged and swallowed, so performMining still returns
			// normally.
			log.error(jaxbe);
		}

	}

}
