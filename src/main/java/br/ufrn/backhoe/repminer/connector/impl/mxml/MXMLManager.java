/*
 * Turns an MXML workflow-log stream into a WorkflowLog object tree with JAXB. It reads through a
 * StAX reader whose factory has DTD and external-entity support switched off.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml;

import br.ufrn.backhoe.repminer.connector.impl.mxml.model.WorkflowLog;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class MXMLManager {

	public void parse() throws JAXBException {

	}
	
	public WorkflowLog unmarshall(InputStream is) throws JAXBException{
	    // The context is rebuilt on each call; nothing is kept between calls.
	    JAXBContext jc = JAXBContext.newInstance(WorkflowLog.class);
	    Unmarshaller unmarshaller = jc.createUnmarshaller();
	    // parse without DTDs or external entities
	    XMLInputFactory xif = XMLInputFactory.newInstance();
	    // Both properties must be set before the reader is created, since the factory applies them
	    // only to readers it makes afterwards.
	    xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
	    xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
	    XMLStreamReader reader;
	    try {
	        reader = xif.createXMLStreamReader(is);
	    } catch (XMLStreamException e) {
	        // Wrapping the StAX failure lets callers handle a single exception type for every
	        // parse error.
	        throw new JAXBException(e);
	    }
	    WorkflowLog workflowLog = (WorkflowLog) unmarshaller.unmarshal(reader);
	    return workflowLog;
	}
}
