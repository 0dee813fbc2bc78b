/*
 * JAXB mapping of one audit trail entry holding the model element, event type, timestamp and
 * originator child elements; getDate converts the timestamp text into a Date.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class AuditTrailEntry {

	@XmlElement(name="WorkflowModelElement")
	private WorkflowModelElement event;
	
	@XmlElement(name="EventType")
	private EventType type;
	
	@XmlElement(name="Timestamp")
	private Timestamp timestamp;
	
	@XmlElement(name="Originator")
	private Originator originator;
	
	/**
	 * @return the event
	 */
	public WorkflowModelElement getEvent() {
		return event;
	}

	/**
	 * @return the type
	 */
	public EventType getType() {
		return type;
	}

	/**
	 * @return the timestamp
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	@XmlTransient
	public Date getDate(){
		Date date = null;
		// A missing Timestamp element makes getTimestamp() null, and the NullPointerException
		// escapes because this line is outside the try.
		String dateToBeConverted = getTimestamp().getValue();
		// Example: "2010-03-01T12:30:45.123+01:00" becomes "2010-03-01 12:30:45"; the regex drops
		// everything from the first dot onward.
		dateToBeConverted = dateToBeConverted.replace("T", " ").replaceAll("\\..+", "");
		try{
			java.sql.Timestamp ts = java.sql.Timestamp.valueOf(dateToBeConverted);
			date = new Date(ts.getTime());
		}catch(Exception e){
			// Fallback used when the text is not in java.sql.Timestamp format.
			SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
			sdf.applyPattern("yyy-MM-dd HH:mm:ss");
	        try {
				date = sdf.parse(dateToBeConverted);
			} catch (ParseException pe) {
				// If both parses fail, the trace is printed and null is returned.
				pe.printStackTrace();
			}
		}
		return date;
	}

	
}
