/*
 * Groups release issues into four classes by release delay and collects every distinct word found
 * in any issue description. It then writes, per class, one SQL insert per issue and vocabulary
 * word, holding how often that word occurs in that issue's description. performMining fills the
 * shared classIssueContents map, and the extraction methods read it. performSetup must have run
 * first, since bugDao is only assigned there.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.WordOccurrence;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DescriptionWordCounterMiner extends Miner {
	private SevereBugDAO bugDao;
	/**
	 * Maps a class label to its issues; as a HashMap its iteration order is unspecified, and that
	 * order decides which class is written first and gets the lowest ids.
	 */
	private final Map<String, List<IssueContents>> classIssueContents = new HashMap<String, List<IssueContents>>();
	
	@Override
	public void performSetup() throws Exception {
		this.bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();	
	}

	@Override
	public void performMining() throws Exception {
		List<IssueContents> issues = bugDao.loadReleasesIssueContents();
		// Creating all four lists up front means every class is in the map even with no issues, so
		// each class still gets at least one (possibly empty) SQL file.
		classIssueContents.put("next", new ArrayList<IssueContents>());
		classIssueContents.put("after-1", new ArrayList<IssueContents>());
		classIssueContents.put("after-2", new ArrayList<IssueContents>());
		classIssueContents.put("after-3-or-more", new ArrayList<IssueContents>());
		for (IssueContents issue : issues) {
			// Delays 0, 1, 2 and 3 or more map to the four classes; an issue with a negative delay
			// matches no branch and is left out of every class, as is one that ReleaseDelayMiner
			// gave no delay (it fills only issues inside the prediction).
			if(issue.getReleaseDelay() == null){
				continue;
			}
			if(issue.getReleaseDelay().intValue() == 0){
				populateClass("next", issue);
			}else if(issue.getReleaseDelay().intValue() == 1){
				populateClass("after-1", issue);
			}else if(issue.getReleaseDelay().intValue() == 2){
				populateClass("after-2", issue);
			}else if(issue.getReleaseDelay().intValue() >= 3){
				populateClass("after-3-or-more", issue);
			}
		}
		List<String> classes = new ArrayList<String>();
		classes.add("next");
		classes.add("after-1");
		classes.add("after-2");
		classes.add("after-3-or-more");
		extractWordsFromClasses(classIssueContents, classes);
	}

	/**
	 * The vocabulary is shared by all classes, so each class gets rows for every word, including
	 * words seen only in other classes' descriptions.
	 */
	private void extractWordsFromClasses(Map<String, List<IssueContents>> classIssueContents, List<String> classes) {
		List<String> totalWords = new ArrayList<String>();
		for (Iterator<Entry<String, List<IssueContents>>> iterator = classIssueContents.entrySet().iterator(); iterator.hasNext();) {
			Entry<String, List<IssueContents>> entry = iterator.next();
			List<IssueContents> issues = entry.getValue();
			for (IssueContents issue : issues) {
				getAllWords(totalWords, issue);
			}
		}
		populateWordOccurrences(totalWords, classIssueContents);
	}

	private void populateWordOccurrences(List<String> totalWords,
			Map<String, List<IssueContents>> classIssueContents) {
		// idCounter is not reset per class, so ids stay unique across all files; e.g. 2 issues and
		// 3 words in the first class take ids 1 to 6, and the next class starts at 7.
		int idCounter = 1;
		for (Iterator<Entry<String, List<IssueContents>>> iterator = classIssueContents.entrySet().iterator(); iterator.hasNext();) {
			// Builds the full issues-times-words grid with zero counts first, so a word absent
			// from a description is still written with 0.
			List<WordOccurrence> wordOccurrences = new ArrayList<WordOccurrence>();
			Entry<String, List<IssueContents>> entry = iterator.next();
			String clazz = entry.getKey();
			List<IssueContents> issues = entry.getValue();
			for (IssueContents issue : issues) {
				for (String word : totalWords) {
					WordOccurrence wo = new WordOccurrence();
					wo.setBug_id(issue.getBug_id());
					wo.setClazz(clazz);
					wo.setWord(word);
					wo.setOccurrences(0);
					wordOccurrences.add(wo);
				}
			}
			// Second pass: re-tokenises each description and increments the matching grid entries.
			for (IssueContents issue : issues) {		
				String text = issue.getDescription();
				String bug_id = issue.getBug_id();
				getWordsOccurrences(text,bug_id,wordOccurrences,clazz,totalWords);
			}
			FileWriter fw = null;
			try {
				// Files are numbered per class from 1; e.g. 250000 rows for "next" go to
				// next-1.sql and next-2.sql with 100000 each and next-3.sql with 50000.
				int archiveCounter = 1;
				int counter = 0;
				File file = new File("C:\\research-data\\prenoticed-bugs\\sqls\\"+clazz+"-"+archiveCounter+".sql");
				file.createNewFile();
				fw = new FileWriter(file);
				for (WordOccurrence wo : wordOccurrences) {
					// start a new file every 100000 statements
					if(counter == 100000){
						fw.close();
						archiveCounter++;
						File anotherFile = new File("C:\\research-data\\prenoticed-bugs\\sqls\\"+clazz+"-"+archiveCounter+".sql");
						anotherFile.createNewFile();
						fw = new FileWriter(anotherFile);
						counter = 0;
					}
					// Column order is id, class, occurrences, word, bug id; statements are written
					// back to back with no line break between them.
					fw.write(
							"insert into wordoccurrence values ("
							+idCounter+
							",'"+wo.getClazz()+
							"',"+wo.getOccurrences()+
							", '"+wo.getWord()+
							"','"+wo.getBug_id()+"');");
					idCounter++;
					counter++;
				}
			} catch (IOException ioe) {
				// Wrapping the IOException stops the loop, so classes not yet reached get no
				// files.
				throw new RuntimeException(ioe);
			}finally{
				if(fw != null){
					try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Get-or-create: the null branch only applies to a label not pre-created in performMining.
	 */
	private void populateClass(String classification, IssueContents issue) {
		List<IssueContents> issues = classIssueContents.get(classification);
		if(issues == null){
			issues = new ArrayList<IssueContents>();
		}
		issues.add(issue);
		classIssueContents.put(classification,issues);
	}
	
	@Override
	public void validateParameter() throws Exception {
	}
		
	private void getWordsOccurrences(String text,String bug_id, List<WordOccurrence> wordOccurrences, String clazz, List<String> totalWords) {
		countWords(text,separators(),totalWords,wordOccurrences,clazz,bug_id);
	}
	
	/**
	 * Adds this issue's description words to the vocabulary list shared across all issues.
	 */
	private void getAllWords(List<String> totalWords, IssueContents issue) {
		String description = issue.getDescription();
		processWords (description,separators(),totalWords);
	}

	// Splits the source recursively by every separator and collects the remaining tokens as distinct words.
	public void processWords(String source, List<String> separators, List<String> words){
		// Separators are tried in list order; the first one that yields several tokens wins, and
		// each lowercased, trimmed, non-empty token is re-processed from the first separator.
		for (String separator : separators) {            
			String[] tokens = source.split(separator);
			// split drops trailing empty strings, so a single token differing from the source
			// means only trailing separators were removed; e.g. "word." split by "\\." gives
			// ["word"], which then carries on as the source.
			if (tokens.length == 1 && !source.equals(tokens[0])) {
				source = tokens[0];
			}else if (tokens.length == 0) {
				return;
			}
			if (tokens.length  > 1) {
				for (String token : tokens) {
					token = treatWord(token);
					if(token.length() > 0){
						processWords(token ,separators,words);
					}
				}
				return;
			} else {
				// A token reaches the vocabulary only after the last separator fails to split it.
				// Only tokens produced by an earlier split are lowercased, so a source that no
				// separator splits is added as is.
				if(separators.indexOf(separator) == (separators.size() - 1)){
					for (String token : tokens) {
						if (token.equals("null")) {
							System.out.println("here");
						}
						// words.contains is a linear scan, so the duplicate check grows with the
						// vocabulary size.
						if (!words.contains(token)) {
							words.add(token);
						}
					}
				}
			}
		}                  
	}
	
	// Splits the source like processWords and counts each known word in the matching occurrence.
	public void countWords(String source, List<String> separators, List<String> words, List<WordOccurrence> wordOccurrences, String clazz, String bug_id){
		for (String separator : separators) {            
			String[] tokens = source.split(separator);
			if (tokens.length == 1 && !source.equals(tokens[0])) {
				source = tokens[0];
			}else if (tokens.length == 0) {
				return;
			}
			if (tokens.length  > 1) {
				for (String token : tokens) {
					token = treatWord(token);
					if(token.length() > 0){
						countWords(token ,separators,words,wordOccurrences,clazz,bug_id);
					}
				}
				return;
			} else {
				if(separators.indexOf(separator) == (separators.size() - 1)){
					for (String token : tokens) {
						// Only tokens already in the vocabulary are counted; the split logic
						// matches processWords, so the same tokens come out.
						if (words.contains(token)) {
							createOrCountWordOccurrence(wordOccurrences,token,clazz,bug_id);
						}
					}
				}
			}
		}                  
	}
		
	/**
	 * The new object is only a search key; List.contains and indexOf find an entry through
	 * WordOccurrence.equals. When no equal entry exists nothing is added, so only entries of the
	 * pre-built grid are ever incremented.
	 */
	public void createOrCountWordOccurrence(List<WordOccurrence> wordOccurrences, String treatedWord, String clazz, String bug_id) {
		WordOccurrence wo = new WordOccurrence();
		wo.setClazz(clazz);
		wo.setWord(treatedWord);
		wo.setBug_id(bug_id);
		if (wordOccurrences.contains(wo)) {
			int index = wordOccurrences.indexOf(wo);
			wo = wordOccurrences.get(index);
			wo.setOccurrences(wo.getOccurrences()+1);
		}
		
	}

	public String treatWord(String word) {
		// Lowercases with the default locale and trims surrounding whitespace.
		String outcome = word.toLowerCase().trim();
		return outcome;
	}

	/**
	 * Each entry is a regular expression passed to String.split; a new list is built on every
	 * call.
	 */
	public List<String> separators() {
		List<String> separators = new ArrayList<String>();
		separators.add("\n");
		separators.add("\r\n");
		separators.add("\\s+");
		separators.add("\\.");
		separators.add(";");
		separators.add("\\(");
		separators.add("\\)");
		separators.add("!");
		separators.add("\\?");
		separators.add(",");
		separators.add("'");
		separators.add("\"");
		separators.add(":");
		separators.add("\\*");
		separators.add("@");
		separators.add("\\}");
		separators.add("\\{");
		separators.add("\\[");
		separators.add("\\]");
		separators.add("\\<");
		separators.add("\\>");
		separators.add("\\$");
		separators.add("\\/");
		separators.add("\\/");
		separators.add("\\=");
		separators.add("\\#");
		separators.add("\\%");
		separators.add("\\_");
		separators.add("\\^");
		separators.add("\\\\");
		separators.add("\\>");
		separators.add("\\<");
		separators.add("\\&");
		separators.add("\\|");
		separators.add("\\~");
		separators.add("\\+");
		separators.add("-");
		return separators;
	}

	
	/**
	 * Runs the inherited executeMining; any failure is printed rather than rethrown.
	 */
	public static void main(String[] args) {
		DescriptionWordCounterMiner miner = new DescriptionWordCounterMiner();
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
