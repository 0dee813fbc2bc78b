/*
 * Prints a banner, then drives a GHTorrent exception miner from the factory. Instead of
 * executeMining, it calls validateParameter, performSetup and performMining one after another. An
 * exception in any of them skips the later calls and is printed.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.factory.miner.ClassificationOfExceptionsMinerFactory;
import br.ufrn.backhoe.repminer.miner.ExceptionsGHTorrentMiner;

public class ExceptionsTypeGHTorrentUI {

	public static void main(String[] args) {

		try {
			
			System.out.println("-------------------------------------------------");
			System.out.println("CHAMANDO O MINERADOR GHTORRENT PELO UI  ");
			System.out.println("-------------------------------------------------");

			ClassificationOfExceptionsMinerFactory fac = new ClassificationOfExceptionsMinerFactory();
			ExceptionsGHTorrentMiner excm = fac.createGHTorrentMiner();
			excm.validateParameter();
			excm.performSetup();
			excm.performMining();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
