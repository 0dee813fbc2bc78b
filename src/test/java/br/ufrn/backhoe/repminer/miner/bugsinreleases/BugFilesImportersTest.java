/*
 * Runs the import jobs that read files and checks what they store or write against fixed text.
 * Each test empties its target table, writes an input file at the path the job reads, and calls
 * the job's main. It then renders the table through BugRows.rows, one bracketed row a line, or
 * reads the written file back. The three classifier tests share weka(), which writes one
 * prediction file per project and runs that project's interpreter. The milestone test instead
 * stores three bugs first and lets the job fill in their milestones.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.persist;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.read;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.rows;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Database;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugInARelease;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.ArffPostFixArgoUml;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.NumberOfFilesPerBugImporter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.weka.WekaArgoUMLResultInterpreter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.weka.WekaEclipseResultInterpreter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.weka.WekaFirefoxResultInterpreter;

import java.io.FileWriter;

import org.junit.Test;

/**
 * J31, J32, J33 and J37: jobs that read files laid at the paths they name, or on the classpath.
 */
public class BugFilesImportersTest {

	/**
	 * Folder of the per-project result files; weka() appends the project name and the results file
	 * name to it.
	 */
	private static final String PROJECTS = "C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\";

	/**
	 * The sixteen columns the three classifier tests compare, ordered by id so the expected text
	 * can list the rows in a fixed order.
	 */
	private static final String WEKA_COLUMNS = "select value, predicted, correct, p1, p4, time, month, reportername, experience, "
			+ "median_integration_time, component, platform, severity, hascode, priority, description_size from wekaoutput order by id";

	/**
	 * Overwrites any earlier content of the file, and creates no folders, unlike IssuePages.write.
	 */
	private static void write(String file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/**
	 * @return the rows the interpreter stored from the Weka output laid for the project
	 */
	private static String weka(String project, String output, Database.Job interpreter) throws Exception {
		sql("delete from wekaoutput");
		write(PROJECTS + project + "\\results\\weka-10-fold-classification.weka", output);
		interpreter.run();
		return rows(WEKA_COLUMNS);
	}

	private static BugInARelease bug(String bugId) {
		BugInARelease bug = new BugInARelease();
		bug.setBug_id(bugId);
		bug.setProduct("Platform");
		return bug;
	}

	@Test
	public void targetMilestonesFromTheCsvOfEachMilestone() throws Exception {
		sql("delete from buginarelease");
		// Three bugs; the expected rows give 1001 and 1003 a milestone each and leave 1009 without
		// one.
		persist(bug("1001"), bug("1003"), bug("1009"));
		CsvExtractorMiner.main(new String[0]);
		assertEquals("[1001, 3.4.1]\n[1003, 4.0.0]\n[1009, null]\n",
				rows("select bug_id, target_milestone from buginarelease order by bug_id"));
	}

	@Test
	public void filesOfEachBugIntoBugfile() throws Exception {
		sql("delete from bugfile");
		// The second data line names a file containing a single quote, and the expected row shows
		// it stored unchanged.
		write("C:\\researcher-workspace\\prenoticed-bugs\\svn\\relese-prediction-project\\argouml\\csv\\bugs-to-files.csv",
				"bug_id,date,file,loc,additions,deletions\n101,2010-03-01,src/Save.java,200,10,3\n102,2010-06-10,src/O'Brien.java,50,1,0\n");
		NumberOfFilesPerBugImporter.main();
		assertEquals("[101, 2010-03-01, src/Save.java, 200, 10, 3]\n[102, 2010-06-10, src/O'Brien.java, 50, 1, 0]\n",
				rows("select * from bugfile order by bug_id"));
	}

	@Test
	public void postFixCsvToArffWithoutTheBugsThatChangedNoFile() throws Exception {
		String dir = "C:\\workspace-data\\prenoticed-bugs\\csvs\\argouml\\";
		// The after-1 line changed zero files; the expected file drops it and keeps the other two
		// lines in their order.
		write(dir + "postfix-argouml.csv", "class,number_of_files,number_of_comments,number_of_tossing,number_of_reopenings\n"
				+ "next,2,5,1,0\nafter-1,0,3,0,0\nafter-2,4,8,2,1\n");
		ArffPostFixArgoUml.main(new String[0]);
		assertEquals("@relation 'argouml_postfix'\n@attribute class {next,after-1,after-2,after-3-or-more}\n"
				+ "@attribute number_of_files numeric\n@attribute number_of_comments numeric\n@attribute number_of_tossing numeric\n"
				+ "@attribute number_of_reopenings numeric\n@data\nnext,2,5,1,0\nafter-2,4,8,2,1\n", read(dir + "postfix-argouml.arff"));
	}

	@Test
	public void argoUmlPredictionsIntoWekaoutput() throws Exception {
		// Reading the first line: with no + mark, correct is true. The starred first probability
		// 0.7 becomes p1 and the fourth, 0.1, becomes p4. The quoted reporter loses its quotes.
		// Severity stays null because none is present, and the last value 1 becomes hascode true.
		assertEquals("[1:next, 1:next, true, 0.7, 0.1, 10, 3, Ann Lee, 12, 30.5, Diagram, Windows XP, null, true, P2, 120]\n"
				+ "[2:after-1, 1:next, false, 0.5, 0.1, 14, 6, bob, 3, 12.0, Core UI, Linux, null, false, P3, 15]\n",
				weka("argouml", "1 1:next 1:next *0.7 0.1 0.1 0.1 (10,2,15,3,'Ann Lee',4,1,12,30.5,40,Diagram,'Windows XP',P2,120,1)\n"
						+ "2 2:after-1 1:next + *0.5 0.3 0.1 0.1 (14,5,20,6,bob,0,0,3,12.0,35,'Core UI',Linux,P3,15,0)\n",
						() -> WekaArgoUMLResultInterpreter.main(new String[0])));
	}

	@Test
	public void eclipsePredictionsIntoWekaoutput() throws Exception {
		// These lines start with padding spaces and carry a severity before a 0/1 code flag, so
		// severity and hascode come from other positions than in the previous project; the + on
		// the second line gives correct false.
		assertEquals("[3:after-2, 3:after-2, true, 0.1, 0.1, 9, 7, Ann Lee, 12, 30.5, UI, Windows XP, major, false, P2, 120]\n"
				+ "[1:next, 2:after-1, false, 0.3, 0.1, 11, 2, bob, 3, 12.0, Debug, All, normal, true, P3, 15]\n",
				weka("eclipse", "     1 3:after-2 3:after-2   0.1 0.2 *0.6 0.1 (9,1,2,7,'Ann Lee',4,1,12,30.5,40,UI,'Windows XP',major,0,P2,120)\n"
						+ "     2 1:next 2:after-1   +   0.3 *0.5 0.1 0.1 (11,4,9,2,bob,0,0,3,12.0,35,Debug,'All',normal,1,P3,15)\n",
						() -> WekaEclipseResultInterpreter.main(new String[0])));
	}

	@Test
	public void firefoxPredictionsIntoWekaoutputQuotedOnce() throws Exception {
		// A quoted component or reporter loses one pair of quotes, and the unstarred 0 of the
		// second line comes back as 0.0 for p4.
		assertEquals("[1:next, 4:after-3-or-more, false, 0.2, 0.6, 23, 12, Ann Lee, 12, 30.5, Layout Engine, Linux, critical, true, P1, 250]\n"
				+ "[1:next, 1:next, true, 0.9, 0.0, 8, 1, bob, 3, 12.0, General, Windows, major, false, P3, 15]\n",
				weka("firefox", "1 1:next 4:after-3-or-more + 0.2 0.1 0.1 *0.6 (23,7,31,12,'Ann Lee',4,1,12,30.5,40,'Layout Engine',Linux,critical,P1,250,1)\n"
						+ "2 1:next 1:next *0.9 0.1 0 0 (8,3,4,1,bob,0,0,3,12.0,35,General,Windows,major,P3,15,0)\n",
						() -> WekaFirefoxResultInterpreter.main(new String[0])));
	}
}
