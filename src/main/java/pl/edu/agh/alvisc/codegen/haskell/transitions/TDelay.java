/*
 * Generates the model transitions for one agent's delay instruction. The constructor records the
 * instruction, owner and firing predicate, init checks them and caches the program counter, and
 * generate emits the alternatives. A passive agent whose delay ends its procedure only finishes
 * the communication. Otherwise a timer predicate built from the counter and the delay's time units
 * is added to the owner's context list, and the owner or its calling active agents are put into
 * WAITING mode.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory.TransitionPredicate.createAgentTransitionPredicate;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils.createCondIsWithinContextOf;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.createContextListAddPredicate;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils.createCTimerPredicate;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pdelay;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class TDelay extends TransitionItem {
	/**
	 * Program counter of the delay, copied in init; it builds the timer predicate and finds the
	 * passive agent's running procedure.
	 */
	private Integer pc;
	private Pdelay pdelay;

	public TDelay() {

	}

	/**
	 * The instruction must be a Pdelay or the cast throws ClassCastException; pc is passed as text
	 * to the predicate factory.
	 */
	public TDelay(final PInstruction instr, final PAgent agent, final String pc) {
		this.pdelay = (Pdelay) instr;

		setStep(instr);
		setOwnerAgent(agent);
		setTransitionPredicate(createAgentTransitionPredicate(instr, agent, pc));
	}

	@Override
	protected void init(LTSModelGenerator gen) {
		// These are assertions, so they only stop generation when the JVM runs with assertions
		// enabled.
		assert (getTransID().equals("TDelay"));
		assert (getStep() instanceof Pdelay) : "step is not instance of Pdelay";
		assert (getOwnerAgent() != null) : "ownerAgent equals null";
		assert (getPC() != 0) : "program counter is 0";

		pc = getPC();
	}

	@Override
	protected void generate() {
		// A next counter of 0 means the delay is the procedure's last step, so control goes back
		// to the caller instead of waiting.
		if (newPc == 0 && ownerAgent instanceof PPassiveAgent) {
			final PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);
			generator.generateFinishCommunication(proc);
			return;
		}

		final String predicate = createCTimerPredicate(pc, pdelay.getTimeUnits());
		final CIAction newCi = createContextListAddPredicate(agentIdx, predicate);
		final OutStateBuilder osb = new OutStateBuilder(agentIdx).withPc().withCi(newCi).withPv();

		if (ownerAgent instanceof PPassiveAgent) {
			osb.withAm();
			final OutState os = osb.create();

			final PPassiveAgent passiveAgent = (PPassiveAgent) ownerAgent;
			final PProcedure executedProcedure = passiveAgent.getProcedureByPc(pc);
			final PPort proceduralPort = executedProcedure.getPort();
			
			// One alternative per active agent in whose context the procedure can run; each is
			// guarded so only the agent actually inside that context is set to WAITING together
			// with the passive agent.
			for(PActiveAgent activeAgent: modelGenerator.getAllContextAgents(proceduralPort)){
				final AgentIndex activeAgentIdx = modelGenerator.getAgentIdx(activeAgent);
				final OutState contextAgent = new OutStateBuilder(activeAgentIdx)
						.withAm(AM.WAITING).withPc().withCi().withPv().create();
				final String condition = createCondIsWithinContextOf(activeAgent, passiveAgent, executedProcedure);
				generator.generateFireAlternative(condition,
						SystemState.createWithStates(contextAgent, os));
			}
			
		} else {
			osb.withAm(AM.WAITING);
			final OutState os = osb.create();
			// An active owner needs no guard, so a single alternative with a null condition is
			// emitted.
			generator.generateFireAlternative(null, SystemState.createWithStates(os));
		}
	}

	@Override
	public TransitionItem newInstance() {
		return new TDelay();
	}
}
