package br.ufrn.backhoe.repminer.miner.szz.model;

/**
 * The kind of a line of a unified diff hunk: unchanged, removed ("-") or added ("+").
 */
public enum LineType {
	CONTEXT, DELETION, ADDITION
}
