package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploop;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * <pre>
 * transitionID: 	TLoop
 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploop
 * ownerAgent:		any
 *
 * Agent executes loop (g): when g holds (always for a plain loop) it enters the body,
 * otherwise it leaves the loop.
 * </pre>
 */
class TLoop extends TransitionItem {

	private Ploop p;
	private Integer pc;

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TLoop");
		assert (getStep() instanceof Ploop) : "step is not instance of Ploop";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";

		p = (Ploop) getStep();
		pc = getPC();
	}

	@Override
	protected void generate() {
		String guard = (p.getCondition() == null) ? null : guardToString(p.getCondition(), ownerAgent);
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
		return new TLoop();
	}

}
