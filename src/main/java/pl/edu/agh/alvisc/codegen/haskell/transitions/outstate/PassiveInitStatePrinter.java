/*
 * Prints a passive agent's state as its init_ name followed by the pv value; for name buf and pv x
 * it appends init_buf x.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

public class PassiveInitStatePrinter implements OutStatePrinter {

	private String name;

	public PassiveInitStatePrinter(String passiveAgentName) {
		this.name = passiveAgentName;
	}

	@Override
	public void toAgentState(StringBuilder sb, OutState oState) {
		// Only pv is printed here, so pv is the only field checked.
		if (null==oState.pv)
			throw new IllegalStateException("pv uninitlized");
		sb.append("init_").append(this.name)
		.append(" ")
		.append(oState.pv);
	}

}
