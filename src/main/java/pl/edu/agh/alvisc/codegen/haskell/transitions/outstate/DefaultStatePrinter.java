/*
 * Writes an agent's outgoing state as a four-field tuple of am, pc, ci and pv into the given
 * StringBuilder, and throws IllegalStateException if any of those fields is null.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

public class DefaultStatePrinter implements OutStatePrinter {

	@Override
	public void toAgentState(StringBuilder sb, OutState oState) {
		// All four fields are checked before anything is appended, so a failed check leaves sb
		// untouched.
		if (null==oState.am)
			throw new IllegalStateException("am uninitlized");
		if (null==oState.pc)
			throw new IllegalStateException("pc uninitlized");
		if (null==oState.ci)
			throw new IllegalStateException("ci uninitlized");
		if (null==oState.pv)
			throw new IllegalStateException("pv uninitlized");

		char	comma=',';

		sb.append("(") // start
				.append(oState.am).append(comma)
				.append(oState.pc).append(comma)
				.append(oState.ci).append(comma)
				.append(oState.pv)
				.append(")"); // end

	}



}
