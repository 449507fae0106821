/*
 * Combines atomic agent conditions into Haskell boolean expressions, as strings. It uses
 * conjunction through andJoin, context-list membership for waiting in or out on a port, a constant
 * true, and a running-at-pc test. That test picks a plain equality for a single pc and an elem
 * list check for any other number of pcs.
 */
package pl.edu.agh.alvisc.codegen.haskell.modelutils;

import java.util.Iterator;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.codegen.haskell.HaskellKeywords;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;

public final class LTSAgentCompoundConditionUtils {
		
	public static String createCondWaitingCIn(LTSModelGenerator.AgentIndex idx, PAgent owner, PPort port) {
		// Waiting on input means the owner's in-predicate for the port is a member of this agent's
		// context list.
		return LTSAgentAtomicConditionUtils.createCondContextListIncludes(idx, LTSAgentPredicateUtils.createCInPredicate(owner, port));
	}
	public static String createCondWaitingCOut(LTSModelGenerator.AgentIndex idx, PAgent owner, PPort port) {
		return LTSAgentAtomicConditionUtils.createCondContextListIncludes(idx, LTSAgentPredicateUtils.createCOutPredicate(owner, port));
	}	

	/**
	 * Constructs compound condition - satisfied in any state of the system.
	 */
	public static String createAlwaysTrueCond() {
		// Used where a transition needs no guard.
		return HaskellKeywords.HS_TRUE.toString();
	}

	public static String createCondActiveIsRunningAtPc(LTSModelGenerator.AgentIndex idx, String pc) {
		return createCompoundCondition(LTSAgentAtomicConditionUtils.createCondIsRunning(idx), LTSAgentAtomicConditionUtils.createCondAtPc(idx, pc));
	}

	public static String createCondRunning(LTSModelGenerator.AgentIndex idx, Iterable<String> pcs) {
		// With exactly one pc, a plain pc equality is emitted instead of a list membership test.
		if (hasExactlyOneElem(pcs)) {
			return createCondActiveIsRunningAtPc(idx, pcs.iterator().next());
		}
		// For zero or several pcs, the text is the mode test for X, then && elem, then the pc
		// expression followed by the list. For pcs 3 and 5 the list renders as [3, 5].
		StringBuilder sb = LTSStringUtils.getBuilder();
		LTSStringUtils.am(sb, idx);
		sb.append(" == X && elem ");
		LTSStringUtils.pc(sb, idx);
		// Appending an Iterable uses its toString; for java.util lists that gives the bracketed,
		// comma-separated form that Haskell list syntax accepts.
		sb.append(pcs);
		String s = sb.toString();
		// The builder is handed back to LTSStringUtils only after its text has been copied out.
		LTSStringUtils.releaseBuilder(sb);
		return s;
	}

	/**
	 * Joins preconditions - they are linked by boolean conjunction.
	 */
	public static String createCompoundCondition(String... conditions) {
		// The cast makes the array the whole varargs argument instead of a single element.
		return LTSStringUtils.andJoin((Object[])conditions);
	}

	public static <T> String createCompoundCondition(Iterable<T> conditions) {
		return LTSStringUtils.andJoin(conditions);
	}

	private static boolean hasExactlyOneElem(Iterable<String> pcs) {
		// Reads at most two elements, so it is cheap even for long iterables. An empty iterable
		// returns false.
		Iterator<String> it = pcs.iterator();
		if (it.hasNext()) {
			it.next();
			if (!it.hasNext()) { // hasExactlyOneElem
				return true;
			}
		}
		return false;
	}
}
