/*
 * Writes an awakening out-state as the awake function built from the stored agent name, applied to
 * "state" plus the out-state's agent index and then to the procedure's Haskell value; for an index
 * printing as 2 this gives "<awake fn> state2 <procedure>".
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.ModelMethodUtils;

public class AgentAwakesPrinter implements OutStatePrinter {
    private String agentNameToBeAwoken;
    private String fullProcedureNameToBeCalledHaskellString;

    public AgentAwakesPrinter(PAgent agentToBeAwoken, String procedureToBeCalledHaskellString) {
        // Only the name is kept, so printing needs no further access to the PAgent.
        this.agentNameToBeAwoken = agentToBeAwoken.getName();
        this.fullProcedureNameToBeCalledHaskellString = procedureToBeCalledHaskellString;
    }

    public void toAgentState(StringBuilder sb, OutState oState) {
        String functionName = ModelMethodUtils.awake(this.agentNameToBeAwoken);
        sb.append(functionName);
        sb.append(" state");
        sb.append(oState.agentIdx);
        sb.append(" ");
        sb.append(this.fullProcedureNameToBeCalledHaskellString);
    }
}
