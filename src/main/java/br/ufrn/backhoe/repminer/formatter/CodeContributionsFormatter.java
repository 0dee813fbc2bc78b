/*
 * Totals code-change counts per author from complex commits and prints them as XML. format() loads
 * every complex commit and finds its author by looking up the commit with the same revision. It
 * groups complex commits by author, sums seven counters per author into a CodeContribution and
 * gathers these in a CodeContributionTeam. That team is marshalled with JAXB to standard output.
 * main only runs format().
 */
package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.persistence.CommitDAO;
import br.ufrn.backhoe.persistence.ComplexCommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.formatter.model.CodeContribution;
import br.ufrn.backhoe.repminer.formatter.model.CodeContributionTeam;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.ComplexCommit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

public class CodeContributionsFormatter extends Formatter{
	
	private static final Logger log = Logger.getLogger(CodeContributionsFormatter.class);
	
	private ComplexCommitDAO ccDao;
	private CommitDAO commitDao;

	@Override
	public void format() {
		
		// Both DAOs are fetched on every format() call from the Hibernate factory.
		ccDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getComplexCommitDao();
		commitDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getCommitDao();
		
		List<ComplexCommit> ccs = ccDao.loadAllComplexCommits();
		
		Map<String, List<ComplexCommit>> authorCCs = new HashMap<>();
		
		for(ComplexCommit cc : ccs){
			// The author comes from the Commit for this revision, since the grouping below needs
			// it. A null author becomes its own HashMap group under a null key.
			Commit commit = commitDao.getCommitPerRevision(cc.getRevision());
			List<ComplexCommit> complexCommits = authorCCs.get(commit.getAuthor());
			
			// The first complex commit of an author creates that author's list; later ones are
			// appended to the same list.
			if(complexCommits == null){
				complexCommits = new ArrayList<>();
				complexCommits.add(cc);
				authorCCs.put(commit.getAuthor(), complexCommits);
			}else{
				complexCommits.add(cc);
				authorCCs.put(commit.getAuthor(), complexCommits);
			}
		}
		
		CodeContributionTeam ccteam = new CodeContributionTeam();
		ccteam.setCodeContributions(new ArrayList<CodeContribution>());
		
		for(Map.Entry<String, List<ComplexCommit>> entry : authorCCs.entrySet()){
			CodeContribution cccontrib = new CodeContribution();
			String author = entry.getKey();
			
			cccontrib.setAuthor(author);
			
			// Plain int sums restart for each author; for example, two complex commits with
			// additions 10 and 5 give additions 15. Deleted classes from getClassesDeleted are
			// summed into classesRemoved.
			int classesAdded = 0;
			int classesRemoved = 0;
			int classesModified = 0;
			int methodsAdded = 0;
			int methodsModified = 0;
			int linesAdded = 0;
			int linesRemoved = 0;
			
			for(ComplexCommit cc : entry.getValue()){
				
				classesAdded += cc.getClassesAdded();
				classesRemoved += cc.getClassesDeleted();
				classesModified += cc.getClassesModified();
				methodsAdded += cc.getMethodsAdded();
				methodsModified += cc.getMethodsModifieds();
				linesAdded += cc.getAdditions();
				linesRemoved += cc.getRemovals();
			}
			
			cccontrib.setAdditions(linesAdded);
			cccontrib.setRemovals(linesRemoved);
			cccontrib.setClassesAdded(classesAdded);
			cccontrib.setClassesDeleted(classesRemoved);
			cccontrib.setClassesModified(classesModified);
			cccontrib.setMethodsAdded(methodsAdded);
			cccontrib.setMethodsModifieds(methodsModified);
			
			// Contributions are added in HashMap iteration order, so author order in the XML is
			// not sorted.
			ccteam.getCodeContributions().add(cccontrib);
		}
		
		try {

			// A new JAXB context is built on every call. Any exception from building it or
			// marshalling is printed and not rethrown.
			JAXBContext jc = JAXBContext.newInstance(CodeContributionTeam.class);
			 
			Marshaller jaxbMarshaller = jc.createMarshaller();

            // output pretty printed
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            jaxbMarshaller.marshal(ccteam, System.out);

        } catch (Exception e) {
		    e.printStackTrace();
        }
		
	}
	
	public static void main(String[] args) {
		CodeContributionsFormatter f = new CodeContributionsFormatter();
		f.format();
	}

}
