package br.ufrn.backhoe.repminer.exception;

/**
 * Define uma excecao para a mineração de dados.
 */
public class MiningException extends Exception {

	private static final long serialVersionUID = -4975427541257115822L;

	/**
	 * Carries only a message; no constructor here takes a cause.
	 */
	public MiningException(String message) {
		super(message);
	}
}
