package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * How often a word occurs in the description of a bug of a delay class. Native SQL inserts rows
 * in the column order (id, clazz, occurrences, word, bug_id), which the schema file fixes.
 */
@Entity
public class WordOccurrence implements Serializable {

	private static final long serialVersionUID = 5127787337236924004L;

	@Id
	@GeneratedValue
	private Long id;

	private String clazz;

	private int occurrences;

	private String word;

	private String bug_id;

	public String getBug_id() {
		return bug_id;
	}

	public void setBug_id(String bug_id) {
		this.bug_id = bug_id;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public int getOccurrences() {
		return occurrences;
	}

	public void setOccurrences(int occurrences) {
		this.occurrences = occurrences;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	/**
	 * Two occurrences are the same when they count the same word in the same bug of the same
	 * class, whatever their counts: DescriptionWordCounterMiner finds the one to count this way.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof WordOccurrence)) {
			return false;
		}
		WordOccurrence o = (WordOccurrence) other;
		return Objects.equals(clazz, o.clazz) && Objects.equals(word, o.word) && Objects.equals(bug_id, o.bug_id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(clazz, word, bug_id);
	}
}
