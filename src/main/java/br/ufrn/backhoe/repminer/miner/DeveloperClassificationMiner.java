package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.connector.MXMLConnector;
import br.ufrn.backhoe.repminer.connector.impl.mxml.model.AuditTrailEntry;
import br.ufrn.backhoe.repminer.connector.impl.mxml.model.ProcessInstance;
import br.ufrn.backhoe.repminer.connector.impl.mxml.model.WorkflowLog;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DeveloperClassificationConstants;
import br.ufrn.backhoe.repminer.formatter.model.ClassifiedDeveloper;
import br.ufrn.backhoe.repminer.formatter.model.ClassifiedTeam;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Sorts each developer's process instance from an MXML log into core, active, peripheral or
 * bug-fixing lists, using the events they logged and how many consecutive months they contributed;
 * the team is stored under "result" in the parameters map.
 */
public class DeveloperClassificationMiner extends Miner {

    private static final Logger log = Logger
    .getLogger(DeveloperClassificationMiner.class);

    private MXMLConnector connector;

    // MXML log values
    private boolean vcsaFound = false;
    /**
     * Only calculateContinuity sets these, and only when verifyEvents is true;
     * performClassification reads them for the instance being processed.
     */
    private boolean vcsmFound = false;
    private boolean bugclosedFound = false;

    // Parameters values
    private String thresholdType = "";
    private int coreThreshold;
    private int activeThreshold;

    /* (non-Javadoc)
     * @see br.ufrn.backhoe.repminer.miner.Miner#validateParameter()
     */
    @Override
    public void validateParameter() throws Exception {
    }

    /* (non-Javadoc)
     * @see br.ufrn.backhoe.repminer.miner.Miner#performSetup()
     */
    @Override
    public void performSetup() throws Exception {
	this.connector = (MXMLConnector) this.connectors
	.get(ConnectorType.MXML);
	this.thresholdType = (String) this.parameters
	.get(DeveloperClassificationConstants.THRESHOLD_TYPE.v());
    }

    /* (non-Javadoc)
     * @see br.ufrn.backhoe.repminer.miner.Miner#performMining()
     */
    @Override
    public  void performMining()  throws Exception{

	List<ClassifiedDeveloper> leadersDevelopers = new ArrayList<ClassifiedDeveloper>();
	List<ClassifiedDeveloper> coreDevelopers = new ArrayList<ClassifiedDeveloper>();
	List<ClassifiedDeveloper> activeDevelopers = new ArrayList<ClassifiedDeveloper>();
	List<ClassifiedDeveloper> peripheralDevelopers = new ArrayList<ClassifiedDeveloper>();
	List<ClassifiedDeveloper> bugfixingDevelopers = new ArrayList<ClassifiedDeveloper>();

	try {
	    InputStream is = (InputStream) this.parameters
	    .get(DeveloperClassificationConstants.MXML_FILE.v());
	    WorkflowLog workflowLog = this.connector
	    .getEncapsulation().unmarshall(is);
	    br.ufrn.backhoe.repminer.connector.impl.mxml.model.Process process = workflowLog.getProcess();

	    // Must run before the loop, because performClassification reads coreThreshold and
	    // activeThreshold set here.
	    findContinuousThreshold(process);

	    for (ProcessInstance instance : process.getInstances()) {
		// Reset the collectors in the new instance
		this.vcsaFound = false;
		this.vcsmFound = false;
		this.bugclosedFound = false;

		// The flags reset above are set only inside this call, so one developer's events never
		// carry into the next instance.
		clusteringDevelopers(instance, coreDevelopers,leadersDevelopers, activeDevelopers,peripheralDevelopers,	bugfixingDevelopers);
	    }
	    ClassifiedTeam team = new ClassifiedTeam(coreDevelopers,
		    leadersDevelopers, activeDevelopers, peripheralDevelopers,
		    bugfixingDevelopers);

	    // store the list of classified developers in the parameters
	    // map

	    this.parameters.put("result", team);
	} catch (JAXBException jaxbe) {
	    // On a JAXBException nothing is stored under "result"; other exceptions propagate to the
	    // caller.
	    log.error(jaxbe);
	}
    }


    /**
     * @param instance
     * @param coreDevelopers
     * @param leadersDevelopers
     * @param activeDevelopers
     * @param peripheralDevelopers
     * @param bugfixingDevelopers
     * @throws ParseException
     */
    public void clusteringDevelopers(ProcessInstance instance,
	    List<ClassifiedDeveloper> coreDevelopers,
	    List<ClassifiedDeveloper> leadersDevelopers,
	    List<ClassifiedDeveloper> activeDevelopers,
	    List<ClassifiedDeveloper> peripheralDevelopers,
	    List<ClassifiedDeveloper> bugfixingDevelopers)
    throws ParseException {

	// calculateContinuity compares each entry with the one before it, so the list is sorted in
	// place by date first.
	List<AuditTrailEntry> entries = instance.getEntries();

	// Order the audit trail entries using the date attribute
	Collections.sort(entries, new Comparator<AuditTrailEntry>() {
	    @Override
	    public int compare(AuditTrailEntry a1, AuditTrailEntry a2) {
		return a1.getDate().compareTo(a2.getDate());
	    }
	});

	// Function that verify if exists a continuity contributions in the
	// trail.
	int continuity = this.calculateContinuity(entries, true);

	// Execute the classification with information obtained by MXML
	performClassification(coreDevelopers, activeDevelopers,
		peripheralDevelopers, bugfixingDevelopers, continuity, instance);
    }


    /**
     * Whole days from dateBefore to curDate in the default time zone; negative when curDate is
     * earlier.
     */
    private int getContinuityDays( Date curDate, Date dateBefore){

	DateTime current = new DateTime( curDate );
	DateTime before = new DateTime(dateBefore);

	int days = Days.daysBetween(before, current).getDays();

	return days;

    }
    
    /**
     * Compares month of year only. The caller asks only when the gap is at most 31 days, and
     * within that gap the same month number means the same calendar month, so the year is not
     * needed.
     */
    private boolean areMonthsDifferent(Date curDate, Date dateBefore) {
	 
    	DateTime current = new DateTime(curDate);
    	DateTime before = new DateTime(dateBefore);
    	
    	int curMonth = current.getMonthOfYear();
    	int beforeMonth = before.getMonthOfYear();

	if( curMonth != beforeMonth ) {
	    return true;
	}
	    return false;
	  
    }
    

    /**
     * @param process
     */
    private void findContinuousThreshold(br.ufrn.backhoe.repminer.connector.impl.mxml.model.Process process) {

	// Integer division truncates: a longest run of 10 months at 75 percent gives coreThreshold 7.
	// Unboxing throws if a percentage parameter is absent.
	if (this.thresholdType
		.equals(DeveloperClassificationConstants.RELATIVE_TO_PROJECT
			.v())) {

	    // discover the maximum number of consecutive work periods month
	    // always increasing
	    int threshold = this.calculateHigherConsecutiveWorkPeriod(process);

	    // get the contributors threshold percentage
	    int coreThresholdPercentage = (Integer) this.parameters
	    .get(DeveloperClassificationConstants.THRESHOLD_PERCENTAGE_CORE
		    .v());
	    int activeThresholdPercentage = (Integer) this.parameters
	    .get(DeveloperClassificationConstants.THRESHOLD_PERCENTAGE_ACTIVE
		    .v());

	    // Calculate the threshold for core contributors
	    this.coreThreshold = (threshold * coreThresholdPercentage) / 100;
	    // Calculate the activity threshold
	    this.activeThreshold = (threshold * activeThresholdPercentage) / 100;

	}

	// DEFAULT uses a fixed 36-month core threshold; the DEFAULT branch of performClassification
	// never reads activeThreshold. If thresholdType matches neither constant, both thresholds stay
	// 0.
	if (this.thresholdType
		.equals(DeveloperClassificationConstants.DEFAULT.v())) {
	    this.coreThreshold = 36;
	    this.activeThreshold = 0;
	}

    }

    /**
     * @param process
     * @return
     */
    private int calculateHigherConsecutiveWorkPeriod(br.ufrn.backhoe.repminer.connector.impl.mxml.model.Process process) {

	int result = 0;

	List<AuditTrailEntry> allEntries = new ArrayList<AuditTrailEntry>();

	for (ProcessInstance instance : process.getInstances()) {

	    // Names containing "null" or "sample.user" are left out of this project-wide threshold
	    // only; performMining still classifies them.
	    if (!instance.getInstanceName().contains("null") && !instance.getInstanceName().contains("sample.user") ) {
		allEntries.addAll(instance.getEntries());
	    }
	}

	// Order the combined audit trail entries using the date attribute
	Collections.sort(allEntries, new Comparator<AuditTrailEntry>() {
	    @Override
	    public int compare(AuditTrailEntry a1, AuditTrailEntry a2) {
		return a1.getDate().compareTo(a2.getDate());
	    }
	});

	// verifyEvents is false so the per-instance event flags are left untouched.
	result = calculateContinuity(allEntries, false);

	return result;

    }

    /**
     * This method verify if exists sequence of consecutive activities for a
     * minimal threshold
     * @param entries 
     * @param verifyEvents 
     * 
     * @return
     */
    private int calculateContinuity(List<AuditTrailEntry> entries, boolean verifyEvents) {

	// Continuous contribution controller
	int continuousContributionCounter = 0;

	// Default value
	int continuity = 0;

	// Date tracker
	Date dateBefore = null;

	// Verify if exists a continuity contributions in the trail
	for (AuditTrailEntry entry : entries) {

	    // Only accessible when called in the clusteringDevelopers method
	    // to verify the resulting of VCS:A, VCS:M Tickets: closed events
	    // in the MXML log file.
	    if (verifyEvents) {
		// Exact string matches, including the space after the colon; flags are only ever set to
		// true here.
		if (entry.getEvent().getValue().equals("VCS: A")) {
		    this.vcsaFound = true;
		}
		if (entry.getEvent().getValue().equals("VCS: M")) {
		    this.vcsmFound = true;
		}
		if (entry.getEvent().getValue().equals("Ticket-closed")) {
		    this.bugclosedFound = true;
		}
	    }

	    // Counts a run of entries where each step is at most 31 days and reaches a new month.
	    // Example: Jan 10, Jan 20, Feb 5, Mar 1 gives counts 1, 1, 2, 3 and returns 3.
	    if (dateBefore == null) {
		continuousContributionCounter++;
		dateBefore = entry.getDate();

	    } else {

		int continuityDays = getContinuityDays(entry.getDate(), dateBefore);

		//Verify if the actual audit trail entry follows the previous one in a month increasing flow without interuption (31 days) 
		if (continuityDays <= 31) {
		    
			//Verify if the difference between the current audit trail entry and the previous one are in two coffecutive months 
			if( areMonthsDifferent(entry.getDate(), dateBefore) ) {
		    	continuousContributionCounter++;
		    	dateBefore = entry.getDate();
			} else {
				//In case that the two audit trail entry are in the same month the date tracker moves to the current entry without counting
				dateBefore = entry.getDate();
			}
		} else {
			//If the continuity IS interrupted then restarts the control flow 
		    continuousContributionCounter = 1;
		    // After a gap over 31 days the entry ending the gap restarts the counter at 1; the
		    // best run so far stays in continuity.
		    dateBefore = entry.getDate();
		}

		//Control the highest number of contiguous contribuitions
		if (continuousContributionCounter > continuity) {
		    // The maximum is updated only in the else branch, so an empty list or a single entry
		    // returns 0.
		    continuity = continuousContributionCounter;
		}
	    }
	}

	return continuity;
    }

    /**
     * @param coreDevelopers
     * @param activeDevelopers
     * @param peripheralDevelopers
     * @param bugfixingDevelopers
     * @param continuity
     * @param instance
     *
     */
    private void performClassification(List<ClassifiedDeveloper> coreDevelopers,
	    List<ClassifiedDeveloper> activeDevelopers,
	    List<ClassifiedDeveloper> peripheralDevelopers,
	    List<ClassifiedDeveloper> bugfixingDevelopers, int continuity,
	    ProcessInstance instance) {

	// Classification code with default option
	if (this.thresholdType
		.equals(DeveloperClassificationConstants.DEFAULT.v())) {

	    // In DEFAULT mode, an instance matching no combination below, such as one without VCS: M,
	    // is added to no list.
	    boolean continuousContribution = false;
	    // continuous contribution when continuity reaches the core threshold
	    if (continuity >= this.coreThreshold) {
		continuousContribution = true;
	    }

	    // seguindo protocolo
	    if (this.vcsaFound && this.vcsmFound && this.bugclosedFound
		    && continuousContribution) {
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		coreDevelopers.add(dev);
	    }

	    // Não são responsáveis pela correção dos bugs
	    if (this.vcsaFound && this.vcsmFound && !this.bugclosedFound
		    && continuousContribution) {
		// This branch and the one above are exclusive through bugclosedFound, so an instance is
		// added at most once.
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		coreDevelopers.add(dev);

	    }
	    // Não seguem o protocolo
	    else if (this.vcsaFound && this.vcsmFound && this.bugclosedFound
		    && !continuousContribution) {
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		activeDevelopers.add(dev);
	    }
	    // Não seguem e não são responsaveis
	    else if (this.vcsaFound && this.vcsmFound && !this.bugclosedFound
		    && !continuousContribution) {
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		peripheralDevelopers.add(dev);
	    }
	    // Não seguem e não são modificadores
	    else if (!this.vcsaFound && this.vcsmFound && this.bugclosedFound
		    && !continuousContribution) {
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		bugfixingDevelopers.add(dev);
	    }
	}

	// Relative to project
	else if (this.thresholdType
		.equals(DeveloperClassificationConstants.RELATIVE_TO_PROJECT
			.v())) {
	    // ###DIFFERENT_THRESHOLDS Protocol
	    if (this.vcsaFound && this.vcsmFound
		    && continuity >= this.coreThreshold) {
		// Ticket-closed is ignored in this mode. Core is tested first, so active covers continuity
		// from activeThreshold up to below coreThreshold; if activeThreshold exceeds
		// coreThreshold, nobody is active.
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		coreDevelopers.add(dev);

	    }

	    // ###DIFFERENT_THRESHOLDS Active developer
	    else if (this.vcsaFound && this.vcsmFound
		    && continuity >= this.activeThreshold) {
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		activeDevelopers.add(dev);

	    }

	    // ###DIFFERENT_THRESHOLDS Devs, peripheral
	    else if (this.vcsaFound && this.vcsmFound) {
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		peripheralDevelopers.add(dev);
	    }

	    // ###DIFFERENT_THRESHOLDS Devs without additions, peripheral
	    else if (!this.vcsaFound && this.vcsmFound) {
		// VCS: M without VCS: A is peripheral whatever the continuity; instances without VCS: M
		// are added nowhere.
		ClassifiedDeveloper dev = new ClassifiedDeveloper(instance
			.getInstanceName(), continuity);
		peripheralDevelopers.add(dev);
	    }
	}
    }
}
