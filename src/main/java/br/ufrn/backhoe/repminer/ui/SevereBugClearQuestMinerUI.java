/*
 * Gets the ClearQuest severe-bug miner from the factory with no connectors or parameters and runs
 * performMining. Only that call is inside the try, so failures in creation or the cast leave main
 * uncaught.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.miner.SevereBugMinerFactory;
import br.ufrn.backhoe.repminer.miner.SevereBugClearQuestMiner;

public class SevereBugClearQuestMinerUI {
	
	public static void main(String[] args) {
				
		SevereBugMinerFactory sbmf = new SevereBugMinerFactory();
		
		SevereBugClearQuestMiner sbqqm = (SevereBugClearQuestMiner) sbmf.createMiner(null, null, MinerType.SEVERE_BUG_CLEARQUEST_MINER);
		
		try {
			sbqqm.performMining();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
