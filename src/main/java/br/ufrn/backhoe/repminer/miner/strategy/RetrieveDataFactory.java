/*
 * Static creators for the RetrieveData strategies; each call builds a new instance and nothing is
 * cached, so two calls never return the same object. Callers choose the data source by choosing
 * the method.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

public class RetrieveDataFactory {
	
	public static RetrieveDataBDSVN createDataBDSVN(){
		return new RetrieveDataBDSVN();
	}
	
	public static RetrieveDataBDSVN2Projects createDataBDSVN2Projects(){
		return new RetrieveDataBDSVN2Projects();
	}
	
	public static RetrieveDataSVN createDataSVN(){
		return new RetrieveDataSVN();
	}
	
	public static RetrieveDataInBatchSVN createInBatchDataSVN(){
		return new RetrieveDataInBatchSVN();
	}	
	
	public static RetrieveDataMercurial createDataMercurial(){
		return new RetrieveDataMercurial();
	}
	
	public static RetrieveDataMercurialDB createDataMercurialDB(){
		return new RetrieveDataMercurialDB();
	}
	
	

}
