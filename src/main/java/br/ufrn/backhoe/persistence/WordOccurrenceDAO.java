/*
 * Binds the generic AbstractDAO to WordOccurrence without adding operations.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.WordOccurrence;

public abstract class WordOccurrenceDAO extends AbstractDAO<WordOccurrence> {

}
