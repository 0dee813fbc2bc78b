package br.ufrn.backhoe.repminer.miner.szz;

/**
 * The results of the only-addition SZZ step: OnlyAdditionAllDataSzz logs the fixes it finds under
 * this class's name.
 */
public class OnlyAdditionSzzResult {
}
