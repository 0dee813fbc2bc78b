/*
 * Scores a method by running a new McCabeVisitor over it, starting from 1, so a method with no
 * decision points scores 1.
 */
package br.ufrn.backhoe.repminer.utils;

import japa.parser.ast.body.MethodDeclaration;

public class McCabeCalculatorStrategy extends CyclomaticComplexityCalculatorStrategy 
{
	@Override
	public int getCyclomaticComplexity(MethodDeclaration method) {
		McCabeVisitor complexityVisitor = new McCabeVisitor();
		Integer CC = 1;
		return complexityVisitor.visit(method, CC);
	}	
}
