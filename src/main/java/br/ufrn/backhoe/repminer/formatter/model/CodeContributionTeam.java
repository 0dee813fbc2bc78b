/*
 * Root XML element listing code contributions, plus a count taken from the list rather than
 * stored.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CodeContributionTeam {
	
	private List<CodeContribution> codeContributions;
	
	/**
	 * Computed on each read from the list size; calling it before setCodeContributions throws a
	 * NullPointerException.
	 */
	@XmlElement(name = "total-contributions")
	public int getTotalContributions(){
		return codeContributions.size();
	}

	@XmlElement(name = "code-contribution")
	public List<CodeContribution> getCodeContributions() {
		return codeContributions;
	}

	public void setCodeContributions(List<CodeContribution> codeContributions) {
		this.codeContributions = codeContributions;
	}
}
