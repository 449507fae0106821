package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pif;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * <pre>
 * transitionID: 	TIf
 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pif
 * ownerAgent:		any
 *
 * Agent executes if (g): when g holds it enters the if block, otherwise the else block
 * (an elseif is a nested if there) or, without else, the step after the if.
 * </pre>
 */
class TIf extends TransitionItem {

	private Pif p;
	private Integer pc;

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TIf");
		assert (getStep() instanceof Pif) : "step is not instance of Pif";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";

		p = (Pif) getStep();
		pc = getPC();
	}

	@Override
	protected void generate() {
		String guard = guardToString(p.getCondition(), ownerAgent);
		generateBranch(guard, newPc);
		if (guard != null) {
			generateBranch("otherwise", getNextPCWhenCondtionNotMet());
		}
	}

	private void generateBranch(String condition, int nextPc) {
		if ((nextPc == 0) && ownerAgent instanceof PPassiveAgent) {
			PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);
			generator.generateFinishCommunication(proc);
			return;
		}
		OutStateBuilder osb = new OutStateBuilder(agentIdx).withAm().withPc(nextPc).withCi().withPv()
				.withCondition(condition);
		OutState os = (nextPc != 0) ? osb.create() : osb.createActiveFinish();
		generator.generateFireAlternative(null, SystemState.createWithStates(os));
	}

	@Override
	public TransitionItem newInstance() {
		return new TIf();
	}

}
