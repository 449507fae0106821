/*
 * Emits the transition in which an active agent's out-command starts a procedure of a passive
 * agent. initIO checks the step and resolves the destination's index and the entry counter of the
 * procedure reached through the remote port. generate then writes one unguarded alternative
 * combining the caller's awakened state with the destination taken at that counter.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureAnyOutCommand;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureOwnerAgentIsNotNull;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureProgramCounterNot0;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * Model transitions when communication between some active agent and some passive agent is established,
 * but has not been finished yet.
 *
 */
public class STOutAP extends TIO
{
	/**
	 * Index of the passive destination; set only when remoteAgent is not null.
	 */
	private LTSModelGenerator.AgentIndex destAIdx;
	/**
	 * Entry counter of the destination procedure; stays 0 if the remote agent is not passive or no
	 * remote port is known.
	 */
	private int newDestPC;

	@Override
	protected void initIO(final LTSModelGenerator gen)
	{
		assert getTransID().equals(this.getClass().getSimpleName()) : "transitionID not equals " + this.getClass().getSimpleName();
		ensureAnyOutCommand(this);
		ensureOwnerAgentIsNotNull(this);
		assert !(getAgentIdx() instanceof ErrorAgentIndex);
		ensureProgramCounterNot0(this);

		if(remoteAgent != null) {
			destAIdx = getDestAgentIdx(gen);
			if (remoteAgent instanceof PPassiveAgent && remotePort != null)
				newDestPC = ((PPassiveAgent)remoteAgent).getPCOfProc(remotePort.getName());
		}
	}

	@Override
	public void generate()
	{
		final AgentIndex idx = getAgentIdx();

		final PPort proceduralPort = getDestPort();
		final PPassiveAgent destPAgent = (PPassiveAgent) remoteAgent;
		// The procedure to call is found by the destination port's ID, while newDestPC was found
		// by the remote port's name in initIO.
		final PProcedure procedureToBeCalled = destPAgent.getProcedureByPortID(proceduralPort.getPID());

		// createActiveAwakes builds the caller's state from the caller, the destination and the
		// procedure it enters.
		final OutState state = new OutStateBuilder(idx).createActiveAwakes(ownerAgent, destPAgent, procedureToBeCalled);
		// The destination becomes TAKEN, jumps to the procedure's entry counter and starts with an
		// empty context list.
		final OutState state2 = new OutStateBuilder(destAIdx).withAm(AM.TAKEN)
															.withPc(newDestPC)
															.withCi(LTSAgentContextListUtils.createContextListEmptyContext())
															.withPv()
															.create();

		// No guard is built here: the caller is active, so no context agent is checked, and
		// exactly one alternative is emitted.
		generator.generateFireAlternative(null, SystemState.createWithStates(state, state2));
	}

	@Override
	public TransitionItem newInstance()
	{
		return new STOutAP();
	}
}
