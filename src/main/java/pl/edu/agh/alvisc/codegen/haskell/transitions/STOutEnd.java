/*
 * Emits the transition that ends a pending out-communication step. init validates the step and
 * caches the counter. For a passive agent whose next counter is 0, generate writes a
 * finish-communication. Otherwise it writes one unguarded alternative that removes the port's COut
 * and the step's CTimeout predicates from the agent's context list and moves the agent to the
 * counter for the unmet condition.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureAnyOutCommand;

import java.util.Arrays;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory.TransitionPredicate;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class STOutEnd extends TransitionItem {

	/**
	 * Program counter of the step, set by init; null before init runs.
	 */
	private Integer pc;

	public STOutEnd() {}
	
	public STOutEnd(final PInstruction instr, final PAgent agent, final String pc)
	{
		setStep(instr);
		setOwnerAgent(agent);
		// The ID "STOutEnd" given here must match the one init asserts.
		setTransitionPredicate(TransitionPredicate.createSinglePortTransitionPredicate("STOutEnd", instr, agent, pc));
	}
	
	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("STOutEnd");
		ensureAnyOutCommand(this);
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";
		pc = getPC(); 
	}

	@Override
	protected void generate() {
		
		// special transiton for passive agent
		if (newPc == 0 && ownerAgent instanceof PPassiveAgent)
		{
			final PPassiveAgent passiveAgent = (PPassiveAgent)ownerAgent;
			final PProcedure proc = passiveAgent.getProcedureByPc(pc);
			generator.generateFinishCommunication(proc);
			return;
		}
		
		final Integer failedNewPC = getNextPCWhenConditionNotMet();
		final AgentIndex idx = getAgentIdx();
		final String portName = ((PortNameAndCommunicationArgument)getStep()).getPortName();
		
		// The COut predicate names this agent and the out step's port, so only that port's pending
		// communication is cleared, together with the step's timeout predicate.
		final String communicationPredicate = LTSAgentPredicateUtils.createCOutPredicate(ownerAgent, portName);
		final String timeoutPredicate = LTSAgentPredicateUtils.createCTimeoutPredicate(pc);
		final CIAction newCi = LTSAgentContextListUtils.createActionContextListRemovePredicate(idx, Arrays.asList(communicationPredicate, timeoutPredicate));
		
		final OutStateBuilder osb = new OutStateBuilder(agentIdx)
			.withAm(AM.RUNNING)
			.withPc(failedNewPC)
			.withCi(newCi)
			.withPv();
		// When the failed next counter is 0 the agent has finished, so createActiveFinish replaces
		// the plain RUNNING state.
		final OutState os = failedNewPC != 0 ? osb.create() : osb.createActiveFinish();
			
		generator.generateFireAlternative(null, SystemState.createWithStates(os));
	}

	@Override
	public TransitionItem newInstance() {
		return new STOutEnd();
	}

}
