/*
 * Generates the transitions for a loop-every step, which puts a timer in the agent's context and
 * then enters the loop body or, when its condition fails, leaves the loop. init caches the step
 * and the program counter before generate runs. generate emits an alternative that adds the CTimer
 * predicate and moves to newPc, guarded by the step's condition unless that condition is always
 * true. When it is guarded, an "otherwise" path jumps to the failure PC, finishes an active agent,
 * or ends the passive agent's procedure.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploopevery;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * Jedna z instrukcji liniowi agenta
 * 
 * <pre>
 * transitionID: 	TLoopEvery
 * className:		TLoopEvery
 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploopevery
 * ownerAgent:		any
 * Wymagania:		TRUE
 * 
 * SI w formacie przeznaczonym dla LTSModelGenerator:
 * SI = Map AgentIndex OutState 
 * 
 * Ogólny opis: Agent wykonuje instrukcje:
 * 	loop every
 * 
 * Działanie:
 *     Tworzony jest nowy stan SI
 * </pre>
 */
public class TLoopEvery extends TransitionItem {

	/**
	 * Cast from the step in init; ploopevery is set only by the three-argument constructor.
	 */
	private Ploopevery p;
	private Ploopevery ploopevery;
	private Integer pc;

	public TLoopEvery() {
	}

	public TLoopEvery(PInstruction instr, PAgent ownerAgent, String pc) {
		ploopevery = (Ploopevery) instr;
		setStep(instr);
		setOwnerAgent(ownerAgent);
		setTransitionPredicate(TransitionItemFactory.TransitionPredicate.createAgentTransitionPredicate(instr, ownerAgent, pc));
	}

	@Override
	protected void init(LTSModelGenerator gen) {

		assert getTransID().equals("TLoopEvery");
		assert (getStep() instanceof Ploopevery) : "step is not instance of Ploopevery";
		p = (Ploopevery) getStep();
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";
		
		pc = getPC();
	}

	@Override
	protected void generate() {
		int failedNewPC = getNextPCWhenConditionNotMet();
		AgentIndex idx = getAgentIdx();
		// The timer holds the loop period minus the time already spent at this pc. With pc 4 and
		// 10 time units the text reads "CTimer 4 (10 - (duration <agent constructor> 4))".
		String predicate = "CTimer " + pc + " (" + p.getTimeUnits() + " - (duration " + LTSHaskellTypesUtils.toValidValueConstructor(getOwnerAgent()) + " " + pc + "))";
		CIAction newCi = LTSAgentContextListUtils.createContextListAddPredicate(idx, predicate);
		OutStateBuilder osb = new OutStateBuilder(agentIdx).withAm().withPc(newPc).withCi(newCi).withPv();
		// An always-true condition needs only one unguarded alternative. Any other condition
		// guards the timer alternative and adds a fallback.
		if (p.getCondition().isTrue()) {
			generator.generateFireAlternative(null, SystemState.createWithStates(osb.create()));
		} else {
			osb.withCondition(guardToString(p.getCondition(), ownerAgent));
			generator.generateFireAlternative(null, SystemState.createWithStates(osb.create()));
			OutStateBuilder osOtherwise = new OutStateBuilder(agentIdx).withAm().withCi().withPv();
			// A failure PC of 0 means no instruction follows. An active agent then finishes, and a
			// passive agent ends the procedure that contains pc.
			if (failedNewPC != 0) {
				osOtherwise.withPc(failedNewPC).withCondition("otherwise");
				generator.generateFireAlternative(null, SystemState.createWithStates(osOtherwise.create()));
			} else {
				if (ownerAgent instanceof PActiveAgent) {
					osOtherwise.withCondition("otherwise");
					generator.generateFireAlternative(null, SystemState.createWithStates(osOtherwise.createActiveFinish()));
				} else {
					PProcedure proc = ((PPassiveAgent)ownerAgent).getProcedureByPc(pc);
					generator.generateFinishCommunication(proc);
				}
			}
		}
	}

	@Override
	public TransitionItem newInstance() {
		return new TLoopEvery();
	}

}
