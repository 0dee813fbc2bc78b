/*
 * Abstract strategy that maps a parsed method declaration to an integer cyclomatic complexity.
 */
package br.ufrn.backhoe.repminer.utils;

import japa.parser.ast.body.MethodDeclaration;

public abstract class CyclomaticComplexityCalculatorStrategy 
{
	public abstract int getCyclomaticComplexity(MethodDeclaration method);
}
