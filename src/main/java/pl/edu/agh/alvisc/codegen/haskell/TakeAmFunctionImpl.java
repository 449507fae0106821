/*
 * Describes one Haskell take function for the generated API. Its declaration is always Int ->
 * State -> returnedType. The definition text is produced by LTSHaskellTypesUtils.takeDeclaration
 * from the stored name, parameters, returned value and optional prefix string, plus the list of
 * agent indices 1 to agentNumber.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.util.ArrayList;

import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;

/**
 * Generates an Internal LTS API function taking a value from the state
 * of the agent with the given index.
 */
public class TakeAmFunctionImpl implements HaskellFunctionSpecification {
    private String functionName;
    private String returnedType;
    private ArrayList<LTSModelGenerator.AgentIndex> agentIndices;
    private String params;
    private String valueReturned;
    private String docstr;
    private String transformFunctionPrefixString;

    /**
     * Builds indices from 1 up to agentNumber inclusive: 3 gives indices 1, 2 and 3, and 0 or a
     * negative count gives an empty list.
     */
    private static ArrayList<LTSModelGenerator.AgentIndex> createAgentIndicesList(int agentNumber){
        ArrayList<LTSModelGenerator.AgentIndex> agentIndices = new ArrayList<LTSModelGenerator.AgentIndex>();
        for (int i = 1; i <= agentNumber; ++i) {
            LTSModelGenerator.AgentIndex idx = new LTSModelGenerator.AgentIndex(i);
            agentIndices.add(idx);
        }
        return agentIndices;
    }

    public TakeAmFunctionImpl(String functionName, String returnedType, int agentNumber, String params, String valueReturned, String docstr) {
    	// The shorter form passes an empty transform prefix string.
    	this(functionName, returnedType, agentNumber, params, valueReturned, docstr, "");
    }
   
    public TakeAmFunctionImpl(String functionName, String returnedType, int agentNumber, String params, String valueReturned, String docstr, String transformFunctionPrefixString) {
        this.functionName = functionName;
        this.returnedType = returnedType;
        this.agentIndices = createAgentIndicesList(agentNumber);
        this.params = params;
        this.valueReturned = valueReturned;
        this.docstr = docstr;
        this.transformFunctionPrefixString = transformFunctionPrefixString;
    }

    @Override
    public String documentationString() {
        return this.docstr;
    }

    @Override
    public String functionDeclaration() {
        // With name f and returned type Int this gives f :: Int -> State -> Int.
        return functionName  + " :: Int -> State -> " + returnedType;
    }

    @Override
    public String functionDefinition() {
        return LTSHaskellTypesUtils.takeDeclaration(functionName, params, agentIndices, valueReturned, transformFunctionPrefixString);
    }
}
