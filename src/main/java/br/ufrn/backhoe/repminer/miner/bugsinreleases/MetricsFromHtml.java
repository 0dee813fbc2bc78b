/*
 * Declares the two parsing steps that an HTML importer supplies: one that adds history-page
 * activity rows to an issue, and one that fills the issue's fields from its bug page.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.text.ParseException;

import org.jsoup.nodes.Document;

public abstract class MetricsFromHtml extends Importer{

	protected abstract void buildIssueActivities(IssueContents issueContents,Document document) throws ParseException;
	
	protected abstract void populateIssueContents(IssueContents bugInARelease, Document document) throws ParseException;
	
}
