package pl.edu.agh.alvisc.codegen.haskell.transitions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pselect;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PGuard;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * <pre>
 * transitionID: 	TSelect
 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pselect
 * ownerAgent:		any
 *
 * Agent executes select: it enters the first open branch (guards in order). With no branch
 * open no alternative applies (the enable function does not offer the transition then).
 * </pre>
 */
public class TSelect extends TransitionItem {

	private Pselect p;

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TSelect");
		assert (getStep() instanceof Pselect) : "step is not instance of Pselect";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";

		p = (Pselect) getStep();
	}

	@Override
	protected void generate() {
		Iterator<Integer> branchPcs = p.getNextPCbranches(newPc).iterator();
		String otherwise = null; // an always open branch after a guarded one
		for (PGuard guard : p.getGuards()) {
			String condition = (guard == null) ? null : guardToString(guard, ownerAgent);
			OutStateBuilder osb = new OutStateBuilder(agentIdx).withAm().withPc(branchPcs.next()).withCi().withPv()
					.withCondition(condition == null ? otherwise : condition);
			generator.generateFireAlternative(null, SystemState.createWithStates(osb.create()));
			if (condition == null) {
				break; // always open: the following branches are never entered
			}
			otherwise = "otherwise";
		}
	}

	/**
	 * @return enable condition of a select instruction: one of its branches is open
	 *         (null when a branch is always open or instr is no select)
	 */
	public static Collection<String> enableCondition(LTSModelGenerator gen, PInstruction instr, PAgent agent) {
		if (!(instr instanceof Pselect)) {
			return null;
		}
		ArrayList<String> guards = new ArrayList<String>();
		for (PGuard guard : ((Pselect) instr).getGuards()) {
			if (guard == null || guard.isTrue()) {
				return null;
			}
			guards.add(LTSStringUtils.paren(gen.guardToString(guard, agent)));
		}
		return Collections.singletonList(LTSStringUtils.paren(LTSStringUtils.join(" || ", guards)));
	}

	@Override
	public TransitionItem newInstance() {
		return new TSelect();
	}

}
