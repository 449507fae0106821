/*
 * Emits the transitions for a passive agent, running a procedure, whose in-command reaches another
 * passive agent's procedure. initIO resolves the destination agent index and the entry counter of
 * the remote procedure. generate adds a CIn predicate for the destination to the caller's context
 * list and marks the destination TAKEN at that counter with an empty context. It then emits one
 * alternative per active agent in whose context the calling procedure runs. getAllContextAgents
 * finds those active agents through the communication graph.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureAnyInCommand;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureOwnerAgentIsNotNull;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureProgramCounterNot0;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.structures.GetActiveContextAgents;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfoList;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class STInPP extends TIO {

	/**
	 * Index of the remote agent; stays null when remoteAgent is null.
	 */
	private AgentIndex destAIdx;
	/**
	 * Entry counter of the remote procedure named by the remote port; stays 0 unless the remote
	 * agent is passive and a remote port is known.
	 */
	private int newDestPC;

	public STInPP() {}

	@Override
	protected void initIO(final LTSModelGenerator gen) {
		assert getTransID().equals(this.getClass().getSimpleName()) : "transitionID not equals " + this.getClass().getSimpleName();

		ensureAnyInCommand(this);
		ensureOwnerAgentIsNotNull(this);
		assert !(getAgentIdx() instanceof ErrorAgentIndex);
		ensureProgramCounterNot0(this);

		// Both fields are filled only when a remote agent is set; generate casts remoteAgent to
		// PPassiveAgent and uses them directly.
		if(remoteAgent != null) {
			destAIdx = getDestAgentIdx(gen);
			if (remoteAgent instanceof PPassiveAgent && remotePort != null)
				newDestPC = ((PPassiveAgent)remoteAgent).getPCOfProc(remotePort.getName());
		}
	}

	@Override
	protected void generate() {
		final AgentIndex idx = getAgentIdx();
		// The owner must be a passive agent, or this cast throws ClassCastException. The executing
		// procedure is found by the step's program counter, and its port is what context callers
		// are searched by.
		final PPassiveAgent passiveAgent = (PPassiveAgent) ownerAgent;
		final PProcedure executedProcedure = passiveAgent.getProcedureByPc(getPC());
		final PPort proceduralPort = executedProcedure.getPort();
		
		
		final PPassiveAgent destPAgent = (PPassiveAgent) remoteAgent;
		final PPort destProceduralPort = getDestPort();		
		
		final String cInDest = LTSAgentPredicateUtils.createCInPredicate(destPAgent, destProceduralPort);
		// The CIn predicate naming the destination agent and port is added to the caller's own
		// context list, not the destination's.
		final CIAction addCInDest = LTSAgentContextListUtils.createContextListAddPredicate(idx, cInDest);

		final OutState state = new OutStateBuilder(idx)
		.withAm()
		.withPc()
		.withCi(addCInDest)
		.withPv()
		.create();

		// The destination is taken at the entry counter of its procedure and starts with an empty
		// context list.
		final OutState state2 = new OutStateBuilder(destAIdx)
								.withAm(AM.TAKEN)
								.withPc(newDestPC)
								.withCi(LTSAgentContextListUtils.createContextListEmptyContext())
								.withPv()
								.create();
		
		// One guarded alternative per active context agent, all sharing the same state and state2
		// objects; if the graph yields no such agent, no transition is emitted.
		for (final PActiveAgent activeAgent : getAllContextAgents(proceduralPort))
		{
			AgentIndex activeAgentIdx = modelGenerator.getAgentIdx(activeAgent);
			OutState contextAgent = new OutStateBuilder(activeAgentIdx)
				.withAm(AM.RUNNING)
				.withPc()
				.withCi()
				.withPv()
				.create();
			// The guard holds when this active agent is the one in whose context the passive agent
			// runs executedProcedure.
			String condition = LTSAgentAtomicConditionUtils.createCondIsWithinContextOf(activeAgent, passiveAgent, executedProcedure);
			generator.generateFireAlternative(condition, SystemState.createWithStates(contextAgent, state, state2));
		}
	}
	
	/**
	 * Collects the active agents that are context callers of the port, using a
	 * GetActiveContextAgents visitor over the communication graph. The link list is sorted first
	 * with the generator's by-destination comparator, which fixes the order of the returned agents
	 * and so of the emitted alternatives. Each link's destination port is then mapped back to its
	 * agent, which must be active or the cast fails.
	 */
	private ArrayList<PActiveAgent> getAllContextAgents(final PPort proceduralPort)
	{
		GetActiveContextAgents visitor = new GetActiveContextAgents();
		getGraph().getContextActiveAgentsCallerOf(proceduralPort.getPID(), visitor);
		LinkInfoList infos = visitor.getResult();
		infos.sortInPlace(LinkInfoList.getByDestinationComparator(modelGenerator));
		ArrayList<PActiveAgent> result = new ArrayList<PActiveAgent>();
		
		for (final PFullCommunicationGraph.LinkInfo info : infos)
		{
			PActiveAgent agent = (PActiveAgent)modelGenerator.getAgentByPortID(info.destPortID);
			result.add(agent);
		}
		
		return result;
	}

	@Override
	public TransitionItem newInstance() {
		return new STInPP();
	}
}
