/*
 * Prints an unchanged agent state as the word state followed by the agent index; for an index of 3
 * it appends state3.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

public class DefaultUnchangedStatePrinter implements OutStatePrinter {

	@Override
	public void toAgentState(StringBuilder sb, OutState oState) {
		sb.append("state")
		  .append(oState.agentIdx);

	}

}
