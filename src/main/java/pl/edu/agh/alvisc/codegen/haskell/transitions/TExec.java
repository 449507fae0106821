package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexec;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.CodeGenerator.ExprToString;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemUtils.ArgDirection;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * <pre>
 * transitionID: 	TExec
 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexec
 * ownerAgent:		any
 *
 * Agent executes exec x = e: the parameter x gets the value of e, pc moves on
 * (the agent finishes, or the procedure ends, when there is no next step).
 * </pre>
 */
class TExec extends TransitionItem {

	private Pexec p;
	private Integer pc;

	@Override
	protected void init(LTSModelGenerator gen) {
		assert getTransID().equals("TExec");
		assert (getStep() instanceof Pexec) : "step is not instance of Pexec";
		assert getOwnerAgent() != null : "ownerAgent equals null";
		assert getPC() != 0 : "program counter is 0";

		p = (Pexec) getStep();
		pc = getPC();
	}

	@Override
	protected void generate() {
		// Computed before the branch because both the finishing and the normal path use it.
		ExprToString value = expressionToString(p.getRvalue(), ownerAgent);
		if ((newPc == 0) && ownerAgent instanceof PPassiveAgent) {
			PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);
			// On a passive agent's last step, the assignment goes through the procedure finish as
			// an incoming argument instead of an out state.
			generator.generateFinishCommunication(proc, ArgDirection.DST_IN, p.getLvalueName(), value);
			return;
		}

		OutStateBuilder osb = new OutStateBuilder(agentIdx).withPc(newPc).withCi()
				.withPv(ownerAgent, p.getLvalueName(), value);
		// the last step of a loop (every t) body waits for the timer of the period
		osb.withAm();
		// Only active owners wait here. For passive owners, the waiting is put on their context
		// agents below.
		if (!(ownerAgent instanceof PPassiveAgent)) {
			waitIfLastInLoopEvery(osb, getStep());
		}
		// newPc 0 reaches here only for active owners, because passive ones returned above. It
		// yields a finish state.
		OutState os = (newPc != 0) ? osb.create() : osb.createActiveFinish();
		// A passive owner ending a loop-every body needs guarded alternatives for its context
		// agents, not one unguarded alternative.
		if (getStep().isLastInstructionInLoopEvery() && ownerAgent instanceof PPassiveAgent) {
			generateContextAgentsWaiting(os);
		} else {
			generator.generateFireAlternative(null, SystemState.createWithStates(os));
		}
	}

	@Override
	public TransitionItem newInstance() {
		return new TExec();
	}

}
