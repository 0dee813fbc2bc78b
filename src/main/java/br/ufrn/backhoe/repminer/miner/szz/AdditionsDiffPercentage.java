/*
 * Miner subclass whose setup, mining and parameter validation hooks all have empty bodies, so a
 * mining run does no work.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.repminer.miner.Miner;

public class AdditionsDiffPercentage extends Miner{

	@Override
	public void performSetup() throws Exception {
		
		
	}

	@Override
	public void performMining() throws Exception {


	}

	@Override
	public void validateParameter() throws Exception {

	}

}
