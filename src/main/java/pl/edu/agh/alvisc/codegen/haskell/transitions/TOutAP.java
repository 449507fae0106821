/*
 * Generates the single unconditional fire alternative of an out that calls a passive agent's
 * procedure. The owner adds the remote cProc predicate to its own context list. The destination
 * becomes TAKEN, jumps to the pc of the procedure named after the remote port and starts with an
 * empty context list.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class TOutAP extends TIO {
    private LTSModelGenerator.AgentIndex destAIdx;
    private int newDestPC;

    @Override
    protected void initIO(LTSModelGenerator gen) {
        assert getTransID().equals(getClass().getSimpleName()) : "transitionID not equals " + getClass().getSimpleName();
        TransitionPredicates.ensureAnyOutCommand(this);
        TransitionPredicates.ensureOwnerAgentIsNotNull(this);
        assert !(getAgentIdx() instanceof LTSModelGenerator.ErrorAgentIndex);
        TransitionPredicates.ensureProgramCounterNot0(this);
        // destAIdx and newDestPC are set only when a remote agent exists. newDestPC keeps the int
        // default 0 unless the remote agent is passive and has a port; generate uses both fields
        // as they stand.
        if (remoteAgent != null) {
            destAIdx = getDestAgentIdx(gen);
            if (remoteAgent instanceof PPassiveAgent && remotePort != null) {
                newDestPC = ((PPassiveAgent) remoteAgent).getPCOfProc(remotePort.getName());
            }
        }
    }

    @Override
    protected void generate() {
        String cProcDest = LTSAgentPredicateUtils.createCProcPredicate(remoteAgent, remotePort);
        LTSAgentContextListUtils.CIAction action = LTSAgentContextListUtils.createContextListAddPredicate(agentIdx, cProcDest);
        // The owner's withPc() gets no argument here, unlike withPc(newDestPC) for the
        // destination.
        OutState state = new OutStateBuilder(agentIdx).withAm().withPc().withCi(action).withPv().create();
        OutState state2 = new OutStateBuilder(destAIdx).withAm(OutStateBuilder.AM.TAKEN).withPc(newDestPC)
                .withCi(LTSAgentContextListUtils.createContextListEmptyContext()).withPv().create();
        generator.generateFireAlternative(null, SystemState.createWithStates(state, state2));

    }

    @Override
    public TransitionItem newInstance() {
        return new TOutAP();
    }
}
