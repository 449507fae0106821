/*
 * Emits the transition that ends a loop-every step, removing the step's CTimeout predicate from
 * the owner's context list. init checks that the step is a Ploopevery and caches the counter. For
 * an active owner, generate writes one unguarded alternative. For a passive owner, it writes one
 * alternative per active agent in whose context the running procedure executes, each also setting
 * that active agent to RUNNING.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploopevery;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory.TransitionPredicate;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class STLoopEnd extends TransitionItem {
	private Ploopevery p;
	/**
	 * Program counter of the loop step, cached by init; it forms the timeout predicate text.
	 */
	private Integer pc;
	
	
	public STLoopEnd() {}
	
	public STLoopEnd(final PInstruction instr, final PAgent agent, final String pc)
	{
		setStep(instr);
		setOwnerAgent(agent);
		// Unlike the port-based steps, the predicate here is built from the agent and counter
		// only, without the instruction.
		setTransitionPredicate(TransitionPredicate.createFreeAgentTransitionPredicate("STLoopEnd", agent, pc));
	}
	
	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("STLoopEnd");
		assert getStep() instanceof Ploopevery : "step is not instance of Ploopevery";
		p = (Ploopevery)getStep();
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";		
		pc = getPC(); 
	}

	@Override
	protected void generate() {

		final AgentIndex idx = getAgentIdx();
		// The predicate text is built inline; for pc 7 it is "CTimeout 7".
		final String predicate = "CTimeout " + pc;
		final CIAction newCi = LTSAgentContextListUtils.createActionContextListRemovePredicate(idx, predicate);

		// The mode is not set here; each branch below adds it before create, because passive and
		// active owners get different modes.
		final OutStateBuilder osb = new OutStateBuilder(agentIdx)
			.withPc()
			.withCi(newCi)
			.withPv();
		
		if (ownerAgent instanceof PPassiveAgent)
		{
			osb.withAm();
			final OutState os = osb.create();
			
			final PPassiveAgent passiveAgent = (PPassiveAgent)ownerAgent;
			final PProcedure executedProcedure = passiveAgent.getProcedureByPc(getPC());
			final PPort proceduralPort = executedProcedure.getPort();
			
			// The single os state is reused in every alternative; if no context agent is found, no
			// transition is emitted at all.
			for (final PActiveAgent activeAgent : modelGenerator.getAllContextAgents(proceduralPort))
			{
				AgentIndex activeAgentIdx = modelGenerator.getAgentIdx(activeAgent);
				OutState contextAgent = new OutStateBuilder(activeAgentIdx)
					.withAm(AM.RUNNING)
					.withPc()
					.withCi()
					.withPv()
					.create();
				String condition = LTSAgentAtomicConditionUtils.createCondIsWithinContextOf(activeAgent, passiveAgent, executedProcedure);
				generator.generateFireAlternative(condition, SystemState.createWithStates(contextAgent, os));
			}
		} else { // is active agent
			// An active owner is set RUNNING and emitted with no guard, since no caller context is
			// checked for it.
			osb.withAm(AM.RUNNING);
			final OutState os = osb.create();
			generator.generateFireAlternative(null, SystemState.createWithStates(os));
		}
	}

	@Override
	public TransitionItem newInstance() {
		return new STLoopEnd();
	}
}
