package br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr;

import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugComments;

import java.io.IOException;
import java.util.List;

/**
 * Responsável por importar os comentários que aparecem em uma issue
 * */
public abstract class BugCommentsImporter extends Importer{

	
	/**Faz o parser do HTML para obter os comentários realizados*/
	public abstract List<BugComments> parseHtml() throws IOException;

	
}
