/*
 * Describes the Haskell function named by ModelMethodUtils.updateAllContextListInfo. Its
 * documentation is a fixed line, and both declaration and definition are delegated to
 * LTSHaskellTypesUtils. The definition also receives the system parameter string and the agent
 * indices 1 to agentNo.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.util.ArrayList;

import pl.edu.agh.alvisc.codegen.haskell.modelutils.ModelMethodUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;

/**
 * Generates LTS API definition for updateAllContextListInfo method.
 */
public class UpdateAllContextInfo implements HaskellFunctionSpecification {
    private String functionName = ModelMethodUtils.updateAllContextListInfo();
    private String systemParams;
    private ArrayList<LTSModelGenerator.AgentIndex> agentIndices;
    
    /**
     * agentNo is unboxed to int for the index list, so a null value throws NullPointerException; 0
     * gives no indices.
     */
    public UpdateAllContextInfo(String systemParams, Integer agentNo) {
        this.systemParams = systemParams;
        agentIndices = createAgentIndicesList(agentNo);
    }
    
    @Override
    public String documentationString() {
        return "-- | Updates all context info sets using the given function.";
    }

    @Override
    public String functionDeclaration() {        
        return LTSHaskellTypesUtils.updateAllContextListInfoDeclaration(functionName);
    }

    @Override
    public String functionDefinition() {
        return LTSHaskellTypesUtils.updateAllContextListInfoDefinition(functionName, systemParams, agentIndices);
    }
    
    /**
     * Indices run from 1 to agentNumber inclusive, so 4 gives 1, 2, 3 and 4.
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
