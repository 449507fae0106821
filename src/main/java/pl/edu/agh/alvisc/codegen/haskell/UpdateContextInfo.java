/*
 * Describes the Haskell function named by ModelMethodUtils.updateContextListInfo, which its fixed
 * doc line presents as updating the n-th context info set. The declaration and definition text
 * come from LTSHaskellTypesUtils. The definition also uses the system parameter string and the
 * indices 1 to agentNo.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.util.ArrayList;

import pl.edu.agh.alvisc.codegen.haskell.modelutils.ModelMethodUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;

/**
 * Generates LTS API definition for updateContextListInfo method.
 */
public class UpdateContextInfo implements HaskellFunctionSpecification {
    private String functionName = ModelMethodUtils.updateContextListInfo();
    private String systemParams;
    private ArrayList<LTSModelGenerator.AgentIndex> agentIndices;
    
    /**
     * Unboxing agentNo means a null value throws NullPointerException; 0 or less yields an empty
     * index list.
     */
    public UpdateContextInfo(String systemParams, Integer agentNo) {
        this.systemParams = systemParams;
        agentIndices = createAgentIndicesList(agentNo);
    }
    
    @Override
    public String documentationString() {
        return "-- | Udpates n-th context info set using the given function.";
    }

    @Override
    public String functionDeclaration() {
        return LTSHaskellTypesUtils.updateContextInfoDeclaration(functionName);
    }

    @Override
    public String functionDefinition() {
        return LTSHaskellTypesUtils.updateContextInfoDefinition(functionName, systemParams, agentIndices);
    }
    
    /**
     * For agentNumber 2 the list holds indices 1 and 2, one per agent position in the State tuple.
     */
    private static ArrayList<LTSModelGenerator.AgentIndex> createAgentIndicesList(int agentNumber){
        ArrayList<LTSModelGenerator.AgentIndex> agentIndices = new ArrayList<LTSModelGenerator.AgentIndex>();
        for (int i = 1; i <= agentNumber; ++i) {
            LTSModelGenerator.AgentIndex idx = new LTSModelGenerator.AgentIndex(i);
            agentIndices.add(idx);
        }
        return agentIndices;
    }

}
