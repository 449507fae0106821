/*
 * Checks the procedures of every passive agent, in code order, for an exit reached before any
 * in/out on a port named like the procedure. checkProcedure decides for one procedure, and check
 * turns each failure into one status at that procedure's CodeInfo.
 */
package pl.edu.agh.alvisc.grammar.treewalkerstructures;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexit;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;

/**
 * In a procedure, exit may only follow (in step order) an in/out on the procedure's port.
 */
public class PostponedExitOfProcedureCheck extends PostponedCheck {

    public PostponedExitOfProcedureCheck(AlvisTreeWalkerMain main) {
        super(main);
    }

    @Override
    public boolean check() {
        boolean ret = true;
        for (PAgent agent : main.getContext().getCodeOrderedAgentList()) {
            // Procedures are read only from passive agents, so other agents are skipped.
            if (!(agent instanceof PPassiveAgent)) {
                continue;
            }
            for (PProcedure proc : ((PPassiveAgent) agent).getProcedureList()) {
                if (!checkProcedure(proc)) {
                    CodeInfo ci = main.getProcedureCodeInfo(agent.getName(), proc.getName());
                    // The stored CodeInfo may already hold arguments, so they are cleared before
                    // the procedure name and then the agent name are appended.
                    ci.clearArgs();
                    ci.appendArg(proc.getName());
                    ci.appendArg(agent.getName());
                    main.processAlvisStatus(ALVIS_STATUS.EXIT_BEFORE_PROCEDURE_COMMUNICATION, ci);
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Walks the code in order and stops at the first deciding instruction: a communication on the
     * port named as the procedure gives true, and an exit gives false. For example, code [exit, in
     * p] in procedure p gives false. Code with neither, including empty code, passes.
     */
    private boolean checkProcedure(PProcedure proc) {
        for (PInstruction instr : proc.getCode()) {
            if (instr instanceof PortNameAndCommunicationArgument
                    && proc.getName().equals(((PortNameAndCommunicationArgument) instr).getPortName())) {
                return true;
            }
            if (instr instanceof Pexit) {
                return false;
            }
        }
        return true;
    }
}
