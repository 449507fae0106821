/*
 * Generates the single transition in which the owner, through an in command, takes a remote
 * passive agent into a procedure. The owner adds a procedure predicate for the remote port to its
 * context list. The remote agent becomes TAKEN, moves to the counter it reports for that
 * procedure, and gets an empty context list. initIO resolves the remote index and counter that
 * generate relies on.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.createContextListAddPredicate;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils.createCProcPredicate;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class TInAP extends TIO {
	private AgentIndex destAIdx;
	/**
	 * Stays 0 unless the remote agent is passive and a remote port is known.
	 */
	private int newDestPC;

	@Override
	protected void initIO(LTSModelGenerator gen) {
		assert (getTransID().equals(getClass().getSimpleName())) : "transitionID not equals " + getClass().getSimpleName();

		TransitionPredicates.ensureAnyInCommand(this);
		TransitionPredicates.ensureOwnerAgentIsNotNull(this);
		assert (!(getAgentIdx() instanceof ErrorAgentIndex));
		TransitionPredicates.ensureProgramCounterNot0(this);

		// Only this branch sets destAIdx; generate also uses remoteAgent and remotePort, so it
		// depends on the predicate having supplied them.
		if (remoteAgent != null) {
			destAIdx = getDestAgentIdx(gen);
			if ((remoteAgent instanceof PPassiveAgent) && (remotePort != null)) {
				newDestPC = ((PPassiveAgent) remoteAgent)
						.getPCOfProc(remotePort.getName());
			}
		}
	}

	@Override
	public void generate() {
		final AgentIndex idx = getAgentIdx();
		final String cProcDest = createCProcPredicate(remoteAgent, remotePort);
		final CIAction addCProcDest = createContextListAddPredicate(idx, cProcDest);
		OutState state = new OutStateBuilder(idx).withAm().withPc()
				.withCi(addCProcDest).withPv().create();
		OutState state2 = new OutStateBuilder(destAIdx).withAm(AM.TAKEN)
				.withPc(newDestPC)
				.withCi(LTSAgentContextListUtils.createContextListEmptyContext())
				.withPv().create();
		// Both agents change together in one alternative, so no guard is needed.
		generator.generateFireAlternative(null,	SystemState.createWithStates(state, state2));
	}

	@Override
	public TransitionItem newInstance() {
		return new TInAP();
	}
}
