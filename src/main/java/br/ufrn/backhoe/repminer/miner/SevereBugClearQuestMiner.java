/*
 * Fills in the author of each stored requisition from three bundled pipe-delimited resources, then
 * counts high- and other-priority defects per developer from requisition histories dated before a
 * fixed cutoff. Both phases share one requisition DAO. performMining uses the author written by
 * performSetup as a fallback, so setup is expected to run first. Results are printed, not
 * persisted.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateCQRequisitionDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.formatter.model.FotonDeveloper;
import br.ufrn.backhoe.repminer.model.CQRequisition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.StringUtils;
import org.hibernate.Transaction;
import org.joda.time.DateTime;

/**
 * This class is responsible for mining information from CQ File
 * 
 * **/
public class SevereBugClearQuestMiner extends Miner {

	private HibernateFactoryDAO factoryDAO;
	private HibernateCQRequisitionDAO cqRequisitionDao;

	/**
	 * Accepted developer names; a history author not in this list is replaced by the requisition's
	 * stored author.
	 */
	private List<String> developers = new ArrayList<String>(){{
		add("dev.alpha");
		add("dev.bravo");
		add("dev.charlie");
		add("dev.delta");
		add("dev.echo");		
		add("dev.foxtrot");
		add("dev.golf");
	}};
	
	@Override
	public void validateParameter() throws Exception {
		
	}
	
	public SevereBugClearQuestMiner(){
		// The DAO obtained here serves both the setup and mining phases.
		this.factoryDAO = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
		this.cqRequisitionDao = factoryDAO.getCQRequisitionDao();		
	}
	
	@Override
	public void performSetup() {
		
		// Resources are looked up from the classpath root; a missing one yields null, which the
		// reader constructor then rejects.
		InputStream is1 = this.getClass().getResourceAsStream("/cq1.txt");
		InputStream is2 = this.getClass().getResourceAsStream("/cq2.txt");
		InputStream is3 = this.getClass().getResourceAsStream("/cq3.txt");
		
		InputStreamReader isr1 = new InputStreamReader(is1);
		InputStreamReader isr2 = new InputStreamReader(is2);
		InputStreamReader isr3 = new InputStreamReader(is3);
		
        BufferedReader cq1 = new BufferedReader(isr1);
        BufferedReader cq2 = new BufferedReader(isr2);
        BufferedReader cq3 = new BufferedReader(isr3);
        
        List<BufferedReader> cqs = new ArrayList<BufferedReader>();
        cqs.add(cq1);
        cqs.add(cq2);
        cqs.add(cq3);
        
        //iterate over 3 different files        
		Transaction tx = this.cqRequisitionDao.beginTransaction();
		
        // All updates from the three files share one transaction, committed only after every
        // reader is closed; an IOException is printed and the commit still runs.
        try{        	
			for(BufferedReader cq: cqs){
	            // Reset per file, so the first line of each file is skipped as its header.
	            boolean headerFound = false;
	            String line = "";
	            // Reads rows until the end of the stream is reached.
	            while((line = cq.readLine()) != null){
	            	if(headerFound){
						// Encoding and decoding with ISO-8859-1 leaves Latin-1 text unchanged but
						// turns any character outside it into '?'.
						line = StringUtils.newStringIso8859_1(StringUtils.getBytesIso8859_1(line));
	            		// Field 0 is the key used to load the stored requisition; field 13 carries
	            		// the author.
	            		String[] tokens = line.split("\\|");
	            		CQRequisition requisition = this.cqRequisitionDao.loadByHeader(tokens[0]);
	            		
	            		// Index 13 needs at least 14 fields in the row; a row without an author,
	            		// whose empty last field split drops, is skipped.
	            		if(tokens.length < 14){
	            			System.out.println("aqui");
	            			continue;
	            		}
	            		
	            		requisition.setAuthor(tokens[13]);
	            		this.cqRequisitionDao.update(requisition);

	            	}else{
	            		headerFound = true;
	            	}
	            }
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			for(BufferedReader cq: cqs){
				try{
					cq.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		this.cqRequisitionDao.commit(tx);
		
	}
	
	@Override
	public void performMining() throws ParseException {
		List<CQRequisition> requisitions = this.cqRequisitionDao.loadAllRequisitions();
		
		Map<String, FotonDeveloper> developerController = new HashMap<String, FotonDeveloper>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Only history entries strictly earlier than this instant are considered.
		Date end = sdf.parse("2009-01-01 00:00:00");
		DateTime endDate = new DateTime(end);

		for(CQRequisition requisition: requisitions){		
			
			// Requisitions of any other type are ignored entirely.
			if(requisition.getType().equals("Produção") 
					|| requisition.getType().equals("Teste")
					|| requisition.getType().equals("Homologação")){
			
				DateTime lastDate = null;
				String author = "";
				boolean priority = false;
				boolean found = false;
				
				// "Alta" and "Imediata" count as priority; every other value counts as
				// non-priority.
				if(requisition.getPriority().equals("Alta") || requisition.getPriority().equals("Imediata"))
					priority = true;
				
				List<String> histories = requisition.getHistories();
				for(String history: histories){
					
					// Each history entry is tab-separated: index 1 timestamp, index 2 user, index
					// 3 action.
					String[] tokens = history.split("\t");
					DateTime current = new DateTime(sdf.parse(tokens[1]));
					String action = tokens[3];
					
					if(current.isBefore(endDate)){
						// The first entry before the cutoff sets lastDate whatever its action;
						// later ones replace the author only if they are "Implementar" and newer.
						// Example: entries at t1 "Abrir", t2 "Implementar" by A, t3 "Implementar"
						// by B give author B; an "Implementar" dated before lastDate is skipped.
						if(lastDate == null){
							lastDate = current;
							if(action.equals("Implementar")){
								author = tokens[2];
								found = true;
							}
						}else{
							if(current.isAfter(lastDate) && action.equals("Implementar")){
								lastDate = current;
								author = tokens[2];
								found = true;
							}
						}
					}
				}
				
				if(found){
					
					
					// The history author is kept only when listed; otherwise the author filled in
					// during setup is counted instead.
					if(!this.developers.contains(author))
						author = requisition.getAuthor();
	
					FotonDeveloper developer = developerController.get(author);

					if(developer == null){
						developer = new FotonDeveloper();
						developer.setName(author);
					}	
					
					if(priority)
						developer.setPriorityBugCounter(developer.getPriorityBugCounter() + 1);
					else
						developer.setNonPriorityBugCounter(developer.getNonPriorityBugCounter() + 1);
	
					// Re-putting an existing developer is harmless; it stores the same updated
					// object.
					developerController.put(author, developer);
				}
			}
		}
		
		// Output order follows the HashMap and is unspecified.
		for(Map.Entry<String, FotonDeveloper> developer: developerController.entrySet()){
			FotonDeveloper d = developer.getValue();
			System.out.println("Developer: " + d.getName() + ", Priority: " + d.getPriorityBugCounter() + ", Non-priority: " + d.getNonPriorityBugCounter());
		}
	}
	
}
