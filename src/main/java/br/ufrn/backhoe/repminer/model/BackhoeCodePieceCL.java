package br.ufrn.backhoe.repminer.model;

/**
 * A piece of code of a method that a change log touched.
 */
public class BackhoeCodePieceCL {

	private String code;

	@Override
	public String toString() {
		return "CodePiece [code=" + code + "]";
	}
}
