/*
 * Builds single Haskell boolean expressions, as strings, that test one agent's state in the
 * generated model. They cover its mode, its pc, its context list, whether its procedure is free,
 * and context-agent predicates over the whole system state. Each method returns a fragment that
 * LTSAgentCompoundConditionUtils can join into larger conditions.
 */
package pl.edu.agh.alvisc.codegen.haskell.modelutils;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;

public class LTSAgentAtomicConditionUtils {

	private final static String EQ = "==";
	/**
	 * The name under which generated context predicates receive the whole system state.
	 */
	private final static String WHOLE_SYS_STATE = "s";

	public static String createCondIsWaiting(LTSModelGenerator.AgentIndex idx) {
		// Each mode test passes a fixed letter to createCondHasMode.
		return createCondHasMode(idx, "W");
	}

	public static String createCondIsTaken(LTSModelGenerator.AgentIndex idx) {
		return createCondHasMode(idx, "T");
	}

	public static String createCondIsRunning(LTSModelGenerator.AgentIndex idx) {
		return createCondHasMode(idx, "X");
	}

	public static String createCondIsInInit(LTSModelGenerator.AgentIndex idx) {
		return createCondHasMode(idx, "I");
	}

	public static String createCondAtPc(LTSModelGenerator.AgentIndex idx, String pc) {
		// Gives the agent's pc expression, then ==, then the given pc text. For pc "4" that is the
		// pc expression followed by == 4.
		return LTSStringUtils.wsJoin(LTSStringUtils.pc(idx), EQ, pc);
	}

	// <funpred>
	public static String createCondContextListIncludes(LTSModelGenerator.AgentIndex idx, String elem) {
		// Delegates to the context-list helper, which emits a member test on the agent's ci.
		return LTSAgentContextListUtils.createCondContextListIncludes(idx, elem);
	}

	public static String createCondProcFree(LTSModelGenerator.AgentIndex idx) {
		// Parenthesized so that it can be safely conjoined, as procFree applied to the agent's ci
		// expression.
		return LTSStringUtils.paren(LTSStringUtils.wsJoin("procFree", LTSStringUtils.ci(idx)));
	}

	public static String createCondIsContextAgentRunning(LTSModelGenerator.AgentIndex idx) {
		String keyword = ModelMethodUtils.xContext();
		// The agent index is rendered through its toString, not through ci, because the predicate
		// takes the index itself.
		String arg = idx.toString();

		return LTSStringUtils.paren(LTSStringUtils.wsJoin(keyword, arg, WHOLE_SYS_STATE));
	}

	public static String createCondIsContextAgentWaiting(LTSModelGenerator.AgentIndex idx) {
		String keyword = ModelMethodUtils.wContext();
		String arg = idx.toString();

		return LTSStringUtils.paren(LTSStringUtils.wsJoin(keyword, arg, WHOLE_SYS_STATE));
	}

	public static String createCondIsWithinContextOf(PActiveAgent contextAgent, PPassiveAgent passiveAgent, PProcedure procedure) {
		String keyword = ModelMethodUtils.isWithinContextOf(contextAgent);
		String procName = LTSHaskellTypesUtils.toValidPortValueConstructor(passiveAgent, procedure);

		// Unlike the running and waiting predicates, this result is not parenthesized.
		return LTSStringUtils.wsJoin(keyword, procName, WHOLE_SYS_STATE);
	}

	// </funpred>

	public static String createCondHasMode(LTSModelGenerator.AgentIndex idx, String mode) {
		// Compares the agent's mode expression with the given mode letter using ==.
		return LTSStringUtils.wsJoin(LTSStringUtils.am(idx), EQ, mode);
	}

}
