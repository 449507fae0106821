package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

public class DefaultStatePrinter implements OutStatePrinter {

	@Override
	public void toAgentState(StringBuilder sb, OutState oState) {
		if (null==oState.am)
			throw new IllegalStateException("am uninitlized");
		if (null==oState.pc)
			throw new IllegalStateException("pc uninitlized");
		if (null==oState.ci)
			throw new IllegalStateException("ci uninitlized");
		if (null==oState.pv)
			throw new IllegalStateException("pv uninitlized");

		char	coma=',';

		sb.append("(") // start
				.append(oState.am).append(coma)
				.append(oState.pc).append(coma)
				.append(oState.ci).append(coma)
				.append(oState.pv)
				.append(")"); // end

	}



}
