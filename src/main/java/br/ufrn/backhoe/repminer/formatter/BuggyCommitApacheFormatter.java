/*
 * Counts, over all stored commits and blame records, how many commits each author made and how
 * many distinct blamed revisions are attributed to them, then prints the result as formatted XML.
 * format builds the author list from the commits first. It then matches every blame against every
 * author to collect blamed revisions and the team total, counts each author's commits, and
 * marshals the project with JAXB. format obtains its own DAOs, so main can simply construct the
 * formatter and call it.
 */
package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.persistence.BlameDAO;
import br.ufrn.backhoe.persistence.CommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.formatter.model.DeveloperBuggyCommit;
import br.ufrn.backhoe.repminer.formatter.model.ProjectBuggyCommit;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.Commit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

public class BuggyCommitApacheFormatter extends Formatter {

	private static final Logger log = Logger
			.getLogger(BuggyCommitApacheFormatter.class);

	private CommitDAO commitDao;

	private BlameDAO blameDao;

	@Override
	public void format() {

		this.blameDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)
				.getBlameDao();
		this.commitDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)
				.getCommitDao();

		List<Blame> blames = blameDao.getAllBlames();

		ProjectBuggyCommit project = new ProjectBuggyCommit();
		project.setDevelopers(new ArrayList<DeveloperBuggyCommit>());

		DeveloperBuggyCommit developer;

		List<Commit> commits = commitDao.getAllCommits();

		for (Commit commit : commits) {
			developer = new DeveloperBuggyCommit();
			developer.setName(commit.getAuthor());

			if (commit.getAuthor() == null) {
				// Authorless commits are grouped under the literal name "null", and the commit
				// count below maps null authors the same way.
				developer.setName("null");

			}

			if (!project.getDevelopers().contains(developer)) {
				developer.setProject(project);
				project.getDevelopers().add(developer);
			}
		}

		for (Blame blame : blames) {
			for (DeveloperBuggyCommit developer2 : project.getDevelopers()) {

				if (developer2.getName().equals(blame.getAuthor())) {
					boolean countCommit = false;

					List<Long> blamedRevisionsOfDeveloper = new ArrayList<Long>();

					blamedRevisionsOfDeveloper.addAll(developer2
							.getBlamedRevisions());

					// A revision counts once per author: three blame rows for revision 42 by the
					// same author add only 1 to the team total.
					if (!blamedRevisionsOfDeveloper.isEmpty()) {
						if (!blamedRevisionsOfDeveloper.contains(blame
								.getRevision())) {
							countCommit = true;
						}
					} else {
						countCommit = true;
					}
					if (countCommit) {
						developer2.getBlamedRevisions().add(blame.getRevision());
						project.setTotalOfTeamBuggyCommits(project
								.getTotalOfTeamBuggyCommits() + 1.0);
					}
				}
			}
		}

		// This total includes authorless commits, which are attributed to the "null" entry.
		project.setTotalOfTeamCommits(commits.size());

		for (DeveloperBuggyCommit developer2 : project.getDevelopers()) {
			for (Commit commit : commits) {

				if (developer2.getName().equals(commit.getAuthor() == null ? "null" : commit.getAuthor())) {
					developer2.setTotalOfCommits(developer2.getTotalOfCommits() + 1.0);
				}

			}
		}

		try {

			JAXBContext jc = JAXBContext
					.newInstance(ProjectBuggyCommit.class);
			Marshaller jaxbMarshaller = jc.createMarshaller();

			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// The XML goes to standard output rather than a file; marshalling errors are printed
			// and swallowed.
			jaxbMarshaller.marshal(project, System.out);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		BuggyCommitApacheFormatter formatter = new BuggyCommitApacheFormatter();
		formatter.format();
	}
}
