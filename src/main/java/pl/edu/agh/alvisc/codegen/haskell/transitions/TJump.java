package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pjump;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;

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

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TJump");
		assert (getStep() instanceof Pjump) : "step is not instance of Pjump";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";
	}

	@Override
	protected void generate() {
		generateMoveTo(null, newPc);
	}

	@Override
	public TransitionItem newInstance() {
		return new TJump();
	}

}
