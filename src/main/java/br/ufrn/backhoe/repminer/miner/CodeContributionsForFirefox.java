/*
 * Declares an importer whose setup, import and parameter-validation steps all do nothing when run.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.repminer.importer.Importer;

public class CodeContributionsForFirefox extends Importer {

	@Override
	public void performSetup() throws Exception {
	}

	@Override
	public void performImport() throws Exception {
	}

	@Override
	public void validateParameter() throws Exception {
	}
	
}
