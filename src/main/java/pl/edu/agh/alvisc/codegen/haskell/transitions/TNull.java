package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnull;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * Jedna z instrukcji liniowi agenta
 * 
 * <pre>
 * transitionID: 	TNull
 * className:		TNull
 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnull
 * ownerAgent:		any
 * Wymagania:		TRUE
 * 
 * SI w formacie przeznaczonym dla LTSModelGenerator:
 * SI = Map AgentIndex OutState 
 * 
 * Ogólny opis: Agent wykonuje instrukcje:
 * 	null
 * 
 * Działanie:
 *     Tworzony jest nowy stan SI
 * </pre>
 */
class TNull extends TransitionItem {

	private Integer pc;

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TNull");
		assert (getStep() instanceof Pnull) : "step is not instance of Pnull";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";
		
		pc = getPC();
	}

	@Override
	protected void generate() {
		// A passive agent with no following step ends its procedure, and no fire alternative is
		// emitted.
		if ((newPc == 0) && ownerAgent instanceof PPassiveAgent) {
			PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);
			generator.generateFinishCommunication(proc);
			return;
		}
		
		// For the last instruction of a loop-every body, a passive agent's state goes to
		// generateContextAgentsWaiting, and an active agent becomes WAITING.
		if (getStep().isLastInstructionInLoopEvery()) {
			if (ownerAgent instanceof PPassiveAgent) {
				//generate an alternative for every active agent within whose context the procedure runs
				OutStateBuilder osb = new OutStateBuilder(agentIdx);
				osb.withAm();
				osb.withPc(newPc);
				osb.withCi();
				osb.withPv();
				// In this branch newPc is never 0, because passive agents with newPc 0 returned
				// above.
				OutState os = (newPc != 0) ? osb.create() : osb.createActiveFinish();
				generateContextAgentsWaiting(os);
			} //if
			else {
				OutStateBuilder osb = new OutStateBuilder(agentIdx);
				osb.withAm(AM.WAITING);
				osb.withPc(newPc);
				osb.withCi();
				osb.withPv();
				OutState os = (newPc != 0) ? osb.create() : osb.createActiveFinish();
				generator.generateFireAlternative(null, SystemState.createWithStates(os));
			}
		}
		else {
			//generate an alternative
			OutStateBuilder osb = new OutStateBuilder(agentIdx);
			osb.withAm();
			osb.withPc(newPc);
			osb.withCi();
			osb.withPv();
			OutState os = (newPc != 0) ? osb.create() : osb.createActiveFinish();
			generator.generateFireAlternative(null, SystemState.createWithStates(os));
		} //else
	}
	
	@Override
	public TransitionItem newInstance() {
		return new TNull();
	}

}
