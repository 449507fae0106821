/*
 * Holds one jump target with its agent name and source position, and later checks that the agent's
 * label map contains that label.
 */
package pl.edu.agh.alvisc.grammar.treewalkerstructures;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;

/**
 * The label of a jump statement must be defined in the code of the same agent.
 */
public class PostponedLabelCheck extends PostponedCheck {

    private final String agentName;
    private final String destLabel;
    private final CodeInfo idest;

    public PostponedLabelCheck(AlvisTreeWalkerMain main, String agentName, String destLabel, CodeInfo idest) {
        super(main);
        this.agentName = agentName;
        this.destLabel = destLabel;
        this.idest = idest;
    }

    @Override
    public boolean check() {
        PAgent agent = main.getContext().getAgent(agentName);
        if (agent.getCode().getLabelMap().containsKey(destLabel)) {
            return true;
        }
        // Reuses the jump's CodeInfo so the error points at the jump. Old arguments are dropped,
        // then the label and the agent name are appended.
        idest.clearArgs();
        idest.appendArg(destLabel);
        idest.appendArg(agentName);
        main.processAlvisStatus(ALVIS_STATUS.UNDEFINED_LABEL, idest);
        return false;
    }
}
