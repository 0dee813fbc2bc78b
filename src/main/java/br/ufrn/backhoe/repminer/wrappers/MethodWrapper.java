package br.ufrn.backhoe.repminer.wrappers;

import br.ufrn.backhoe.repminer.utils.McCabeCalculatorStrategy;

import japa.parser.ast.body.MethodDeclaration;

/**
 * A method of a parsed class with its name and its cyclomatic complexity (McCabe).
 */
public class MethodWrapper {

	private MethodDeclaration method;

	public MethodWrapper(MethodDeclaration method) {
		this.method = method;
	}

	public String getName() {
		return method.getName();
	}

	public int getCyclomaticComplexity() {
		return new McCabeCalculatorStrategy().getCyclomaticComplexity(method);
	}
}
