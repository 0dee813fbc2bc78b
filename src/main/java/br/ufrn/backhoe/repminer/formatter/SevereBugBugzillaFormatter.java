/*
 * Loads all closed bugs through the Hibernate DAO, credits each bug's latest resolution (FIXED,
 * WONTFIX or INVALID) to the author of that activity, and prints one XML team report to standard
 * output. format groups the credited issues per author in a map, then counts per developer and for
 * the whole team how many are RESOLVED or CLOSED and how many of those are P1 or P2, and finally
 * marshals the PriorityBugsTeam with JAXB. verifyIsTheLatest decides which resolution activity of
 * an issue is credited.
 */
package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.formatter.model.DeveloperIssueActivity;
import br.ufrn.backhoe.repminer.formatter.model.PriorityBugsDeveloper;
import br.ufrn.backhoe.repminer.formatter.model.PriorityBugsTeam;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class SevereBugBugzillaFormatter extends Formatter {
    
    /**
     * Set from the factory at the start of each format call and null until then.
     */
    private SevereBugDAO bugDao;

    @Override
    public void format() {

    	bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
    	List<IssueContents> issues = bugDao.loadAllClosedBugs();
    	List<PriorityBugsDeveloper> developers = new ArrayList<PriorityBugsDeveloper>();
    	
    	Map<String, PriorityBugsDeveloper> controller = new HashMap<String, PriorityBugsDeveloper>();
		
		for(IssueContents issue : issues) {
			
			for(IssueActivity activity : issue.getActivities()) {
				
				// quando a atividade define a resolução
				// FIXED, WONTFIX ou INVALID
				if(activity.getNewvalue().equals("FIXED") || activity.getNewvalue().equals("WONTFIX") || activity.getNewvalue().equals("INVALID")) {
					
					// Only the latest resolution of an issue is credited, so an issue resolved,
					// reopened and resolved again is credited to whoever resolved it last, unless
					// two resolutions share the latest date.
					if(verifyIsTheLatest(activity, issue)) {
						
						PriorityBugsDeveloper developer = controller.get(activity.getAuthor());
						/**
						 * primeira vez, então cria um novo
						 * usuário e adiciona uma issue nova
						 * na lista de issues
						 */
						if(developer == null) {
							
							developer = new PriorityBugsDeveloper();
							developer.setAuthor(activity.getAuthor());
							DeveloperIssueActivity devIssue = new DeveloperIssueActivity();
							devIssue.setIssue(activity);
							// The priority slot is filled from bug_severity, and the P1/P2 test
							// below reads this value.
							devIssue.setPriority(issue.getBug_severity());
							devIssue.setStatus(issue.getBug_status());
							developer.getIssues().add(devIssue);
							controller.put(developer.getAuthor(), developer);
							
						/**
						 * se não então apenas adiciona
						 * a issue
						 */
						} else {
							
							DeveloperIssueActivity devIssue = new DeveloperIssueActivity();
							devIssue.setIssue(activity);
							devIssue.setPriority(issue.getBug_severity());
							devIssue.setStatus(issue.getBug_status());
							developer.getIssues().add(devIssue);
							controller.put(developer.getAuthor(), developer);
						}
					}
				}
								
			}
		}
		
		
		// Developers come out in HashMap iteration order, so their order in the XML is not fixed.
		for(Map.Entry<String, PriorityBugsDeveloper> entry : controller.entrySet()) {
			
			PriorityBugsDeveloper developer = entry.getValue();
			developers.add(developer);
		}
		
		/**
		 * cria o time e define que todos os desenvolvedores
		 * fazem parte dele
		 */
		PriorityBugsTeam team = new PriorityBugsTeam();
		team.setDevelopers(developers);
		
		int totalTeamBugs = 0;
		int totalTeamPriorityBugs = 0;
		
		// Only issues whose current status is RESOLVED or CLOSED count, and P1 or P2 ones also
		// count as priority. Example: (RESOLVED, P1), (CLOSED, P3), (REOPENED, P2) give totalBugs
		// 2 and totalPriorityBugs 1, and the same amounts are added to the team totals.
		for(PriorityBugsDeveloper developer : developers) {
			
			int totalPriorityBugs = 0;
			int totalBugs = 0;
			
			for(DeveloperIssueActivity devIssue : developer.getIssues()) {
				
				if(devIssue.getStatus().equals("RESOLVED") || devIssue.getStatus().equals("CLOSED")) {
					
					if(devIssue.getPriority().equals("P1") || devIssue.getPriority().equals("P2")) {
											
						totalTeamPriorityBugs++;
						totalPriorityBugs++;
						totalTeamBugs++;
						totalBugs++;
					} else {
						totalTeamBugs++;
						totalBugs++;
					}
				}
			}
			
			developer.setTotalPriorityBugs(totalPriorityBugs);
			developer.setTotalBugs(totalBugs);
			developer.setTeam(team);
		}
		
		team.setTotalOfBugs(totalTeamBugs);
		team.setTotalOfPriorityBugs(totalTeamPriorityBugs);

		// Marshalling errors are printed and swallowed; the report goes only to System.out, not to
		// a file.
		try { 
		  JAXBContext jc = JAXBContext.newInstance(PriorityBugsTeam.class);
		  Marshaller jaxbMarshaller = jc.createMarshaller();
		  jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		  jaxbMarshaller.marshal(team, System.out);
		} catch (Exception e) {
		   e.printStackTrace();
		}
    }
    
    /**
     * Returns false if any FIXED, WONTFIX or INVALID activity of the issue has a strictly later
     * date. The activity compares equal to itself, so it never rules itself out, and two
     * resolutions on the same latest date both return true.
     */
    private boolean verifyIsTheLatest(IssueActivity activity, IssueContents issue) {
    	
    	boolean result = true;
    	
    	for(IssueActivity elem : issue.getActivities()) {
    		
    		if(elem.getNewvalue().equals("FIXED") || elem.getNewvalue().equals("WONTFIX") || elem.getNewvalue().equals("INVALID")) {
    			
    			if(elem.getDate().compareTo(activity.getDate()) > 0) {
    				
    				result = false;
    			}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Entry point that runs a single format call and its printout.
     */
    public static void main(String args[]) {
    	
    	SevereBugBugzillaFormatter f = new SevereBugBugzillaFormatter();
    	f.format();
    }

}
