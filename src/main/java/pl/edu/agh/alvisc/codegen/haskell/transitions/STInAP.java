/*
 * Generates the transition in which an agent's pin step wakes a passive agent's procedure. initIO
 * validates the transition and, when a remote agent exists, resolves its agent index and, for a
 * passive remote agent with a port, the program counter of the procedure named after that port.
 * generate then emits one unguarded alternative: the owner gets its awakened state, and the
 * passive agent is marked TAKEN and starts the procedure with an empty context list. generate
 * relies on initIO having run first and on the remote agent being passive.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.createContextListEmptyContext;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * Transition which handles the awaking of the pin command.
 */

public class STInAP extends TIO {
	private AgentIndex destAIdx;
	private int newDestPC;

	protected void initIO(LTSModelGenerator gen) {
		assert (getTransID().equals(this.getClass().getSimpleName())) : "transitionID not equals " + this.getClass().getSimpleName();
		TransitionPredicates.ensureAnyInCommand(this);
		TransitionPredicates.ensureOwnerAgentIsNotNull(this);
		assert (!(getAgentIdx() instanceof ErrorAgentIndex));
		TransitionPredicates.ensureProgramCounterNot0(this);
		
		// With no remote agent, destAIdx stays null and newDestPC stays 0.
		if (remoteAgent != null) {
			destAIdx = getDestAgentIdx(gen);
			// newDestPC becomes the counter at which the procedure named after the remote port
			// begins.
			if(remoteAgent instanceof PPassiveAgent && remotePort != null)
				newDestPC=((PPassiveAgent) remoteAgent).getPCOfProc(remotePort.getName());
		}
	}

	public void generate() {
		AgentIndex idx = getAgentIdx();
		final PPort proceduralPort = getDestPort();
		// The cast assumes a passive remote agent, the only case in which initIO set newDestPC.
		PPassiveAgent destPAgent = (PPassiveAgent) remoteAgent;
		final PProcedure procedureToBeCalled = destPAgent.getProcedureByPortID(proceduralPort.getPID());

		OutState state = new OutStateBuilder(idx).createActiveAwakes(ownerAgent, destPAgent, procedureToBeCalled);
		
		// The passive agent becomes TAKEN and jumps to the procedure's first counter with a fresh,
		// empty context list, so no earlier predicates carry over.
		OutState destState = new OutStateBuilder(destAIdx).withAm(OutStateBuilder.AM.TAKEN).withPc(newDestPC).withCi(createContextListEmptyContext()).withPv().create();
		generator.generateFireAlternative(null, SystemState.createWithStates(state, destState));
	}

	public TransitionItem newInstance() {
		return new STInAP();
	}
}
