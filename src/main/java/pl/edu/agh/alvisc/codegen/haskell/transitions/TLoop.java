package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploop;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;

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

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TLoop");
		assert (getStep() instanceof Ploop) : "step is not instance of Ploop";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";

		p = (Ploop) getStep();
	}

	@Override
	protected void generate() {
		// A null condition means an unconditional loop. Only the move into the body is emitted,
		// with no "otherwise" branch.
		String guard = (p.getCondition() == null) ? null : guardToString(p.getCondition(), ownerAgent);
		generateMoveTo(guard, newPc);
		if (guard != null) {
			generateMoveTo("otherwise", getNextPCWhenConditionNotMet());
		}
	}

	@Override
	public TransitionItem newInstance() {
		return new TLoop();
	}

}
