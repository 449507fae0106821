package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;

public class AgentAwakesPrinter implements OutStatePrinter{
	private String	agentNameToBeAwoken;
	private String fullProcedureNameToBeCalledHaskellString;

	public AgentAwakesPrinter(PAgent agentToBeAwoken,
			String procedureToBeCalledHaskellString) {
		this.agentNameToBeAwoken = agentToBeAwoken.getName();
		this.fullProcedureNameToBeCalledHaskellString = procedureToBeCalledHaskellString;
	}

	@Override
	public void toAgentState(StringBuilder sb, OutState oState) {
		sb.append("awake_").append(agentNameToBeAwoken)
		.append(" state")
		.append(oState.agentIdx).append(" ")
		.append(fullProcedureNameToBeCalledHaskellString);
	}


}
