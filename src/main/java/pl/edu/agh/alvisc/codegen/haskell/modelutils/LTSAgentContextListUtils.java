/*
 * Builds Haskell expression strings over an agent's context list. Updates such as insert, delete,
 * their Many forms, empty, updateContext and applying a named function are wrapped in CIAction.
 * Membership tests, including those for timeout predicates, are returned as plain condition
 * strings. Each operation has an overload taking an agent index, which resolves the list through
 * ci(idx), and one taking a list expression or defaulting to the literal ci.
 */
package pl.edu.agh.alvisc.codegen.haskell.modelutils;

import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.bracket;
import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.ci;
import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.commaJoin;
import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.paren;
import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.wsJoin;

import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;

public class LTSAgentContextListUtils {

	/**
	 * A typed wrapper that keeps context-list updates apart from plain condition strings; its text
	 * is read back through toString.
	 */
	public static class CIAction {
		private String action;

		/**
		 * Private, so that every action originates from this class's builders.
		 */
		private CIAction(String action) {
			this.action = action;
		}

		@Override
		public String toString() {
			return action;
		}
	}

	// <CIop>
	public static CIAction createContextListAddPredicate(LTSModelGenerator.AgentIndex idx, String predicate) {
		return createContextListAddPredicate(LTSStringUtils.ci(idx), predicate);
	}

	public static CIAction createContextListAddPredicate(LTSModelGenerator.AgentIndex idx, Iterable<String> predicates) {
		return createContextListAddPredicate(LTSStringUtils.ci(idx), predicates);
	}

	public static CIAction createContextListAddPredicate(String contextList, String predicate) {
		// The predicate is parenthesized before the list. For predicate p on list c the text is
		// insert (p) c.
		return new CIAction(wsJoin("insert", paren(predicate), contextList));
	}

	public static CIAction createContextListAddPredicate(String contextList, Iterable<String> predicates) {
		// The predicates are comma-joined inside brackets and passed to insertMany. An empty
		// iterable gives an empty list literal.
		String repr = bracket(commaJoin(predicates));
		return new CIAction(wsJoin("insertMany", repr, contextList));
	}

	public static CIAction createActionContextListRemovePredicate(LTSModelGenerator.AgentIndex idx, String predicate) {
		return createActionContextListRemovePredicate(LTSStringUtils.ci(idx), predicate);
	}

	public static CIAction createActionContextListRemovePredicate(LTSModelGenerator.AgentIndex idx, Iterable<String> predicates) {
		return createActionContextListRemovePredicate(LTSStringUtils.ci(idx), predicates);
	}

	public static CIAction createActionContextListRemovePredicate(String contextList, String predicate) {
		// The predicate is parenthesized as in insert, giving delete (p) c.
		return new CIAction(wsJoin("delete", paren(predicate), contextList));
	}

	public static CIAction createActionContextListRemovePredicate(String contextList, Iterable<String> predicates) {
		String repr = bracket(commaJoin(predicates));
		// Mirrors insertMany, with the bracketed predicate list passed to deleteMany.
		return new CIAction(wsJoin("deleteMany", repr, contextList));
	}

	// </CIop>

	// <CIpred>

	public static CIAction createContextListEmptyContext() {
		return new CIAction("empty");
	}

	public static String createCondContextListIncludes(String elem) {
		// This overload tests the literal ci rather than an indexed agent's list.
		return wsJoin("member", paren(elem), "ci");
	}

	public static String createCondContextListIncludes(LTSModelGenerator.AgentIndex idx, String elem) {
		return wsJoin("member", paren(elem), ci(idx));
	}

	public static String createCondContextListExcludes(String elem) {
		return wsJoin("notMember", paren(elem), "ci");
	}

	public static String createCondContextListExcludes(LTSModelGenerator.AgentIndex idx, String elem) {
		return wsJoin("notMember", paren(elem), ci(idx));
	}

	public static CIAction createUpdateContext(LTSModelGenerator.AgentIndex idx, String predicate) {
		// The predicate is not parenthesized here, so a compound predicate must arrive already
		// wrapped.
		return new CIAction(wsJoin("updateContext", predicate, ci(idx)));
	}

	public static CIAction createApplyFunctionToContext(LTSModelGenerator.AgentIndex idx, String functionName) {
		// Applies the named function directly to the agent's context list.
		return new CIAction(wsJoin(functionName, ci(idx)));
	}

	// </CIpred>

	// <predicate>
	public static String ciHasCTimeout(LTSModelGenerator.AgentIndex idx, String pc) {
		// True when the timeout predicate built for this pc is in the agent's context list. The
		// int overload differs only in the pc type.
		return createCondContextListIncludes(idx, LTSAgentPredicateUtils.createCTimeoutPredicate(pc));
	}

	public static String ciHasCTimeout(LTSModelGenerator.AgentIndex idx, int pc) {
		return createCondContextListIncludes(idx, LTSAgentPredicateUtils.createCTimeoutPredicate(pc));
	}

	public static String ciHasntCTimeout(LTSModelGenerator.AgentIndex idx, String pc) {
		// The negation of ciHasCTimeout, emitted as a notMember test.
		return createCondContextListExcludes(idx, LTSAgentPredicateUtils.createCTimeoutPredicate(pc));
	}

	public static String ciHasntCTimeout(LTSModelGenerator.AgentIndex idx, int pc) {
		return createCondContextListExcludes(idx, LTSAgentPredicateUtils.createCTimeoutPredicate(pc));
	}
	// </predicate>
}
