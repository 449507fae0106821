/*
 * Wraps one child expression and decides only when printing whether to put Haskell parens around
 * it, dropping them when the child's priority already fits its position under the parent. Passing
 * a second argument to addArg turns the rendered text into the head of a new prefix application.
 * Callers must keep the object addArg returns in place of the old one.
 */
package pl.edu.agh.alvisc.expressions.printer.haskell.exprtoprint;

import pl.edu.agh.alvisc.grammar.OperatorPriority;
import pl.edu.agh.alvisc.grammar.SymbolTable;

/**
 * A Haskell expression that is wrapped in parens.
 */
public class Parenthesized extends AbstractExprToPrint {

	protected Parenthesized(StringBuilder sb) {
		super("",sb);
	}

	@Override
	public boolean condition(String name, int nArgs) {
		return false;
	}
	
	@Override
	public AbstractExprToPrint getCopy(String name,
			StringBuilder sb, SymbolTable symbolTable) {
		return this;
	}



	/**
	 * The first argument becomes the wrapped child. A second one renders this wrapper as the left
	 * operand of an application, such as "(f . g)", and returns a PrefixExpression applying that
	 * text to the argument, giving "(f . g) x".
	 */
	@Override
	public AbstractExprToPrint addArg(AbstractExprToPrint arg,
			StringBuilder sb) {
		if(args.size()==0){
			super.addArg(arg, sb);
			return this;
		}
		assert(args.size()==1);
		StringBuilder tmpsb = new StringBuilder();
		print(tmpsb, sb, OperatorPriority.getApplicationPriority(), ChildExpr.LEFT);
		AbstractExprToPrint nExpr = new PrefixExpression(tmpsb.toString(),sb);
		nExpr.addArg(arg, sb);
		return nExpr;
	}

	@Override
	public AbstractExprToPrint addArg(String arg, StringBuilder sb) {
		if(args.size()==0){
			super.addArg(arg, sb);
			return this;
		}
		assert(args.size()==1);
		StringBuilder tmpsb = new StringBuilder();
		print(tmpsb, sb, OperatorPriority.getApplicationPriority(), ChildExpr.LEFT);
		AbstractExprToPrint nExpr = new PrefixExpression(tmpsb.toString(),sb);
		nExpr.addArg(arg, sb);
		return nExpr;
	}

	@Override
	public void print(StringBuilder dest, StringBuilder source, OperatorPriority parentPriority, ChildExpr leftOrRight) {
		// Parens are dropped when the child passes compareFromRight for a LEFT position,
		// compareFromLeft for a RIGHT position, or both for NONE. The child is then printed under
		// the parent's priority.
		assert(args.size()==1);
		boolean printParen = true;
		OperatorPriority childPriority = args.get(0).getPriority();
		if(leftOrRight==ChildExpr.LEFT && childPriority.compareFromRight(parentPriority))
			printParen = false;
		else if(leftOrRight==ChildExpr.RIGHT && childPriority.compareFromLeft(parentPriority))
			printParen = false;
		else if(leftOrRight==ChildExpr.NONE && (childPriority.compareFromRight(parentPriority) && childPriority.compareFromLeft(parentPriority)))
			printParen = false;
		if(printParen) dest.append("(");
		args.get(0).print(dest, source, parentPriority, leftOrRight);
		if(printParen) dest.append(")");
	}

	@Override
	public boolean isSingleChar(StringBuilder source) {
		StringBuilder tmpsb = new StringBuilder();
		print(tmpsb, source, OperatorPriority.getParenthesisPriority(), ChildExpr.LEFT);
		return tmpsb.toString().matches("'.'");
	}

}
