package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pif;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;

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

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TIf");
		assert (getStep() instanceof Pif) : "step is not instance of Pif";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";

		p = (Pif) getStep();
	}

	@Override
	protected void generate() {
		// With a null guard, the move to newPc is the only alternative and no otherwise branch is
		// added.
		String guard = guardToString(p.getCondition(), ownerAgent);
		generateMoveTo(guard, newPc);
		if (guard != null) {
			// "otherwise" is the catch-all guard for when g is false.
			generateMoveTo("otherwise", getNextPCWhenConditionNotMet());
		}
	}

	@Override
	public TransitionItem newInstance() {
		return new TIf();
	}

}
