/*
 * Holds a mining run's miner type, period and ignore-path prefixes, and derives a name from them.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.enums.MinerType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConfigurationMining {

	private MinerType minerType;
	private Date startDate;
	private Date endDate;
	/**
	 * Starts empty. getIgnorePaths hands out this list itself, so callers add prefixes through it.
	 */
	private ArrayList<String> ignorePaths = new ArrayList<String>();

	public ConfigurationMining(MinerType minerType, Date startDate, Date endDate){
		this.minerType = minerType;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Joins the miner type name and both dates with underscores, each date written as day,
	 * abbreviated month and year with no separators.
	 */
	public String getDatabaseName() {
		return minerType.getName() + "_" + getHumanizedStartDate() + "_" + getHumanizedEndDate();
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public ArrayList<String> getIgnorePaths() {
		return ignorePaths;
	}

	public String getHumanizedStartDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy");
		return dateFormat.format(startDate);
	}

	public String getHumanizedEndDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy");
		return dateFormat.format(endDate);
	}

}
