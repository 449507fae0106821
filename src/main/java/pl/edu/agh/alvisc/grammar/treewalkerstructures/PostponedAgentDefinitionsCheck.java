/*
 * Reports each agent that the context lists as undeclared in code, one status per agent, and fails
 * the check if any such agent exists.
 */
package pl.edu.agh.alvisc.grammar.treewalkerstructures;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;

/**
 * Every agent of the communication diagram must be defined in the code layer.
 */
public class PostponedAgentDefinitionsCheck extends PostponedCheck {

    public PostponedAgentDefinitionsCheck(AlvisTreeWalkerMain main) {
        super(main);
    }

    @Override
    public boolean check() {
        boolean ret = true;
        for (PAgent agent : main.getContext().getAgentListUndeclaredInCode()) {
            // The CodeInfo is built from zeros and carries only the agent name as its argument.
            CodeInfo ci = new CodeInfo(0, 0, 0);
            ci.appendArg(agent.getName());
            main.processAlvisStatus(ALVIS_STATUS.AGENT_UNDEFINED_IN_CODE_LAYER, ci);
            ret = false;
        }
        return ret;
    }
}
