/*
 * Generates the transition for a non-blocking input step and emits at most one unguarded
 * alternative. initIO casts the step to Pnbin and checks the owner agent and the program counter.
 * generate picks one of three outcomes. A passive agent whose failure PC is 0 finishes its
 * procedure. A timed input puts the agent in WAITING with timer and input predicates added to its
 * context. An untimed input moves the agent to the failure PC.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureOwnerAgentIsNotNull;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureProgramCounterNot0;

import java.util.Arrays;
import java.util.Collection;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PTime;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

class TNBIn extends TIO 
{
	
	private Pnbin p;
	
	@Override
	protected void initIO(LTSModelGenerator gen) {
		assert getTransID().equals("TIn") : "transitionID not equals " + this.getClass().getSimpleName();
		assert (getStep() instanceof Pnbin) : "step is not instance of Pnbin";
		p = (Pnbin) getStep();
		ensureOwnerAgentIsNotNull(this);
		assert !(getAgentIdx() instanceof ErrorAgentIndex);
		ensureProgramCounterNot0(this);
	}

	/**
	 * transitionID: 	TIn
	 * className:		TNBIn
	 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin
	 * ownerAgent:		any
	 * Wymagania:		TRUE
	 * 
	 * SI w formacie przeznaczonym dla LTSModelGenerator:
	 * SI = Map AgentIndex OutState 
	 * 
	 * Ogólny opis: Agent wykonuje akcje nie blokującego wejścia (NPortCommunication). 
	 * 
	 * Nieformalna poprawność: brak
	 *  
	 * Działanie: Tworzony jest nowy stan, do którego agent zostaje przetransferowany.
	 */
	@SuppressWarnings("restriction")
	@Override
	protected void generate() {
		Integer failedNewPC = getNextPCWhenConditionNotMet();
		guardToString(p.getCondition(), ownerAgent);
		// A failure PC of 0 means nothing follows; for a passive agent this ends the procedure
		// owning pc, and no out-state is built.
		if ((failedNewPC == 0) && ownerAgent instanceof PPassiveAgent) {
			PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);
			generator.generateFinishCommunication(proc);
			return;
		}

		AgentIndex idx = getAgentIdx();
		// Timing applies only when the model keeps time and the step has a non-zero time. For
		// example, getNoTime returning true makes the step untimed even when it has a time set.
		boolean isTimed = !modelGenerator.getNoTime() && p.isTimeNonZero();
		OutState os2;
		
		OutStateBuilder osb = new OutStateBuilder(idx).withPv();
		if (isTimed) {
			osb.withAm(AM.WAITING);
			osb.withPc();
			String portName = p.getPortName();
			PTime time = p.getPTime();
			// Both a CTimer predicate for pc with the step's time and a CIn predicate for the port
			// are added to the owner's context in a single action.
			Collection<String> predicates = 
					Arrays.asList(
							LTSAgentPredicateUtils.createCTimerPredicate(pc, time),
							LTSAgentPredicateUtils.createCInPredicate(ownerAgent, portName));
			CIAction newCi = LTSAgentContextListUtils.createContextListAddPredicate(idx, predicates);
			osb.withCi(newCi); 
			os2 = osb.create();
		} else {
			// When this is the last instruction inside a loop every, the agent is set to WAITING
			// instead of taking the default mode.
			if (getStep().isLastInstructionInLoopEvery()) {
				osb.withAm(AM.WAITING);
			} else {
				osb.withAm();
			}
			osb.withPc(failedNewPC);
			osb.withCi();
			// Only an active agent can reach here with a failure PC of 0, because passive agents
			// returned earlier; it gets an active-finish state.
			os2 = 
				failedNewPC != 0 ?
						osb.create() :
						osb.createActiveFinish();
		}
		generator.generateFireAlternative(null, SystemState.createWithStates(os2));
	}

	@Override
	public TransitionItem newInstance() {
		return new TNBIn();
	}

}
