package br.ufrn.backhoe.repminer.enums;

/**
 * Chaves dos parametros do minerador de complexidade de codigo
 */
public enum ComplexCodeConstants {

	PATHS,

	PATHS_TO_FILTER;
}
