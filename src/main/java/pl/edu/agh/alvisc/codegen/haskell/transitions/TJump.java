package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pjump;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * <pre>
 * transitionID: 	TJump
 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pjump
 * ownerAgent:		any
 *
 * Agent executes jump label: pc becomes the step of the labelled statement.
 * </pre>
 */
class TJump extends TransitionItem {

	private Integer pc;

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TJump");
		assert (getStep() instanceof Pjump) : "step is not instance of Pjump";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";

		pc = getPC();
	}

	@Override
	protected void generate() {
		if ((newPc == 0) && ownerAgent instanceof PPassiveAgent) {
			PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);
			generator.generateFinishCommunication(proc);
			return;
		}

		OutStateBuilder osb = new OutStateBuilder(agentIdx).withAm().withPc(newPc).withCi().withPv();
		OutState os = (newPc != 0) ? osb.create() : osb.createActiveFinish();
		generator.generateFireAlternative(null, SystemState.createWithStates(os));
	}

	@Override
	public TransitionItem newInstance() {
		return new TJump();
	}

}
