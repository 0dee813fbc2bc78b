/*
 * Parses Java source from a stream with JavaParser, walks the resulting tree with a ClassVisitor,
 * and on request wraps each method declaration the visitor returns in a MethodWrapper.
 */
package br.ufrn.backhoe.repminer.wrappers;

import br.ufrn.backhoe.repminer.utils.ClassVisitor;

import japa.parser.JavaParser;
import japa.parser.ParseException;
import japa.parser.TokenMgrError;
import japa.parser.ast.CompilationUnit;
import japa.parser.ast.body.MethodDeclaration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassWrapper {
	private CompilationUnit compilationUnit;
	private ClassVisitor classVisitor;

	/**
	 * Parse and token errors are printed, not rethrown, so a failed parse still yields a wrapper
	 * whose visitor stays null.
	 */
	public ClassWrapper(final InputStream input) throws ParseException {
		try {
			compilationUnit = JavaParser.parse(input);
			classVisitor = new ClassVisitor();
			classVisitor.visit(compilationUnit, null);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (TokenMgrError e) {
			e.printStackTrace();
		}
	}

	public List<MethodWrapper> getMethods() {
		ArrayList<MethodWrapper> methods = new ArrayList<MethodWrapper>();
		// source that failed to parse has no visitor and thus no methods
		if (classVisitor == null) {
			return methods;
		}
		// Every call builds fresh wrappers.
		for (MethodDeclaration methodDeclaration : classVisitor.getMethods()) {
			methods.add(new MethodWrapper(methodDeclaration));
		}
		return methods;
	}
}
