package br.ufrn.backhoe.repminer.enums;

/**
 * Chaves dos parametros da busca de commits que corrigem bugs do Bugzilla
 */
public enum FindFixBugBugzillaConstants {

	PRODUCTS;
}
