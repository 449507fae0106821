package pl.edu.agh.alvisc.expressions.printer.haskell.exprtoprint;

/**
 * Position of a subexpression with respect to its parent operator.
 */
public enum ChildExpr {
	LEFT, RIGHT, NONE
}
