/*
 * Common contract for strategies that append an agent's outgoing state text to a StringBuilder.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

public interface OutStatePrinter {

	void toAgentState(StringBuilder sb, OutState oState);

}
