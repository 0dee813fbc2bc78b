/*
 * Approximates McCabe complexity by threading a running count through the visits: each overload
 * takes the count and returns it with its own additions. Each for, foreach, if, while, switch
 * entry (default included) and catch clause adds one. The &&, || and ? operators are counted by
 * regex on the printed text of expression statements, and && and || also in while conditions.
 * Children are routed through the private dispatcher rather than accept, so only the listed node
 * types are examined. For example, "if (a) { for (;;) {} } else { x = b ? 1 : 2; }" scores 1 + 1 +
 * 1 + 1 = 4.
 */
package br.ufrn.backhoe.repminer.utils;

import japa.parser.ast.Node;
import japa.parser.ast.body.MethodDeclaration;
import japa.parser.ast.expr.ConditionalExpr;
import japa.parser.ast.expr.Expression;
import japa.parser.ast.stmt.BlockStmt;
import japa.parser.ast.stmt.CatchClause;
import japa.parser.ast.stmt.ExpressionStmt;
import japa.parser.ast.stmt.ForStmt;
import japa.parser.ast.stmt.ForeachStmt;
import japa.parser.ast.stmt.IfStmt;
import japa.parser.ast.stmt.Statement;
import japa.parser.ast.stmt.SwitchEntryStmt;
import japa.parser.ast.stmt.SwitchStmt;
import japa.parser.ast.stmt.TryStmt;
import japa.parser.ast.stmt.WhileStmt;
import japa.parser.ast.visitor.GenericVisitorAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class McCabeVisitor extends GenericVisitorAdapter<Integer, Integer> {
	
	
	@Override
	public Integer visit(MethodDeclaration methodDeclaration, Integer arg) {
		
		//  para cada instrução i no método declarado
		// methodDeclaration: all block;

		if(methodDeclaration.getBody() == null){
			// A method without a body, such as an abstract one, returns the starting value
			// unchanged.
			return arg;
		}

		List <Statement> statements = methodDeclaration.getBody().getStmts();
		
		if(statements == null){
			return arg;
		}
		
		for(Statement stm: statements){
			// The count is reassigned at each step, so each statement's additions carry into the
			// next.
			arg = visit(stm,arg);
		}

		return arg;
	}
	
	@Override
	public Integer visit(ForStmt stm, Integer arg) {
		// Only the loop adds one; && and || in the for condition are not added, unlike in while.
		arg = arg+1;
		return visit(stm.getBody(), arg);
	}
	
	@Override
	public Integer visit(ForeachStmt stm, Integer arg) {
		arg = arg+1;
		return visit(stm.getBody(), arg);
	}
	
	@Override
	public Integer visit(IfStmt stm, Integer arg) {
		arg = arg+1;
		// An else-if is an IfStmt in the else branch, so "if / else if / else" adds 2. Operators
		// in the if condition are not counted.
		arg = visit(stm.getThenStmt(), arg);
		
		if(stm.getElseStmt() != null){
			arg = visit(stm.getElseStmt(), arg);
		}
		
		return arg;
	}
	
	@Override
	public Integer visit(WhileStmt stm, Integer arg) {
		arg = arg+1;
		
		Expression exp = stm.getCondition();		
		if(exp != null){
			// The condition "a && b || c" adds 2 here, so the whole while adds 3.
			arg = arg + countOccurrences("\\&\\&", exp.toString());
			arg = arg + countOccurrences("\\|\\|", exp.toString());
		}
		
		return visit(stm.getBody(), arg);
	}
	
	@Override
	public Integer visit(SwitchStmt stm, Integer arg) {
		// The switch itself adds nothing; a switch with two cases and a default adds 3 through its
		// entries.
		List<SwitchEntryStmt> switchCases = stm.getEntries();
		if(switchCases == null){
			return arg;
		}
		
		for(SwitchEntryStmt switchCase : switchCases){
			arg = visit(switchCase, arg);
		}
		
		return arg;
	}
	
	@Override
	public Integer visit(SwitchEntryStmt stm, Integer arg) {
		arg = arg+1;
		
		List<Statement> statements = stm.getStmts();
		if(statements == null){
			return arg;
		}
		
		for(Statement statement : statements){
			arg = visit(statement, arg);
		}
		
		return arg;
	}
	
	@Override
	public Integer visit(TryStmt stm, Integer arg) {
		
		// The try block is walked first, then the catch clauses and the finally block.
		arg = visit(stm.getTryBlock(), arg);
		// The try itself adds nothing; each catch clause adds one in its own visit.
		List<CatchClause> catchs = stm.getCatchs();
		
		if(catchs != null){
			for (CatchClause catchClause: catchs){
				arg = visit(catchClause, arg);
			}
		}
		
		BlockStmt finnalyBlock = stm.getFinallyBlock();
		
		if(finnalyBlock == null){
			return arg;
		}
		
		// Statements in the finally block are visited directly and add no count of their own.
		List <Statement> statements = finnalyBlock.getStmts();
		if(statements == null)
			return arg;
		
		for(Statement statement : statements){
			arg = visit(statement, arg);
		}
		
		return arg;
	}
	
	@Override
	public Integer visit(BlockStmt stm, Integer arg) {
		List<Statement> statements = stm.getStmts();
		if(statements == null){
			return arg;
		}
		
		for(Statement statement : statements){ // Ir adicionando statements para isso
			arg = visit(statement,arg);
		}	
		
		return arg;
	}
	
	@Override
	public Integer visit(CatchClause catchClause, Integer arg) {

		arg = arg+1;

		if(catchClause.getCatchBlock() == null){
			return arg;
		}

		List<Statement> statements = catchClause.getCatchBlock().getStmts();
		if(statements == null){
			return arg;
		}

		for(Statement statement : statements){
			arg = visit(statement, arg);
		}

		return arg;
	}
	
	@Override
	public Integer visit(ExpressionStmt stm, Integer arg) {
		Expression exp = stm.getExpression();
		// Matching runs on printed text, so characters inside string literals count too. "x = c ?
		// a : b && d" adds 2. A ternary here is counted by its ? and is not handed to the
		// ConditionalExpr visit.
		arg = arg + countOccurrences("\\?", exp.toString());
		arg = arg + countOccurrences("\\&\\&", exp.toString());
		arg = arg + countOccurrences("\\|\\|", exp.toString());
		return arg;
	}
	
	@Override
	public Integer visit(ConditionalExpr exp, Integer arg) {
		// Adds only the && and || in the condition, nothing for the ? itself.
		Expression condition = exp.getCondition();
		arg = arg + countOccurrences("\\&\\&", condition.toString());
		arg = arg + countOccurrences("\\|\\|", condition.toString());
		
		return arg;
	}
	
	/**
	 * Checks each concrete type in turn. A null node or any unlisted type, such as do-while,
	 * return or synchronized, returns the count unchanged, and statements nested inside it are not
	 * examined.
	 */
	private Integer visit(Node node, Integer arg){
		
		if(node instanceof ForStmt){
			return visit((ForStmt) node, arg);
		} else if(node instanceof ForeachStmt){
			return visit((ForeachStmt) node, arg);
		} else if(node instanceof IfStmt){
			return visit((IfStmt) node, arg);
		} else if(node instanceof WhileStmt){
			return visit((WhileStmt) node, arg);
		} else if(node instanceof SwitchStmt){
			return visit((SwitchStmt) node, arg);
		} else if(node instanceof SwitchEntryStmt){
			return visit((SwitchEntryStmt) node, arg);
		} else if(node instanceof TryStmt){
			return visit((TryStmt) node, arg);
		} else if(node instanceof BlockStmt){
			return visit((BlockStmt) node, arg);
		} else if(node instanceof CatchClause){
			return visit((CatchClause) node, arg);
		} else if(node instanceof ExpressionStmt){
			return visit ((ExpressionStmt) node, arg);
		} else if(node instanceof ConditionalExpr){
			return visit ((ConditionalExpr) node, arg);
		} else{
			return arg;
		}
	}
	
	/**
	 * Counts non-overlapping matches, compiling the pattern on every call; "a&&b&&c" with the &&
	 * pattern gives 2.
	 */
	private int countOccurrences(String findStr, String str) {
	    Pattern pattern = Pattern.compile(findStr);
	    Matcher matcher = pattern.matcher(str);
	    int count = 0;
	    while (matcher.find())
	    {
	        count++;
	    }
	    return count;
	}

}
