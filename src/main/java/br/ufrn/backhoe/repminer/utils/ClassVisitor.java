/*
 * Gathers every method and field declaration the parser visitor reaches into two lists, read back
 * through the getters. The overridden visits do not call super, so nothing inside a method body or
 * a field initializer is visited. The lists grow with each traversal and are never cleared.
 */
package br.ufrn.backhoe.repminer.utils;

import japa.parser.ast.body.FieldDeclaration;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.visitor.VoidVisitorAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClassVisitor extends VoidVisitorAdapter {
    
    private List<FieldDeclaration> fields = new ArrayList<FieldDeclaration>();
    private List<MethodDeclaration> methods = new ArrayList<MethodDeclaration>();
    
    @Override
     public void visit(MethodDeclaration n, Object arg) {
           methods.add(n);
     }
    
    @Override
     public void visit(FieldDeclaration n, Object arg) {
           this.fields.add(n);
     }
    
    public List<FieldDeclaration> getFields(){
           return fields;
     }
    
    public List<MethodDeclaration> getMethods(){
           return methods;
     }


}
