/*
 * Builds the text of predicate expressions for generated Haskell code: constructor tags such as
 * CIn, COut, CProc, CGuard, CTimer and CTimeout followed by their arguments, plus a key comparison
 * and selectTimer calls. The port-based builders check that the agent owns the port, then get the
 * port's value constructor from LTSHaskellTypesUtils. Overloads that take a port name or a bare
 * port first find the missing agent or port and then delegate to the (PAgent, PPort) form. Timer
 * overloads turn int, Integer or PTime arguments into strings and pass them to the (String,
 * String) form. No state is kept, and every method is static.
 */
package pl.edu.agh.alvisc.codegen.haskell.modelutils;

import static pl.edu.agh.alvisc.codegen.haskell.HaskellKeywords.HS_EQ_CMP;
import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.ci;
import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.paren;
import static pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils.wsJoin;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PTime;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;

public class LTSAgentPredicateUtils {

	/*
	 * simple wrapper
	 */
	public static class Predicate {
		/**
		 * Holds the predicate text as given; toString returns it unchanged, and the private
		 * constructor means only code inside LTSAgentPredicateUtils can create one.
		 */
		private String predicate;

		private Predicate(String predicate) {
			this.predicate = predicate;
		}

		@Override
		public String toString() {
			return predicate;
		}
	}

	public static String createCInPredicate(PAgent owner, PPort proceduralPort) {
		// The ownership check runs before the constructor lookup, so a port of another agent ends
		// in IllegalArgumentException instead of yielding a constructor name.
		ensureAgentIsOwnerOfPort(owner, proceduralPort);
		return wsJoin("CIn", LTSHaskellTypesUtils.toValidPortValueConstructor(owner, proceduralPort));
	}

	public static String createCInPredicate(PAgent agent, String portName) {
		// If this lookup yields null, the ownership check dereferences it and throws
		// NullPointerException.
		PPort port = agent.getPortByName(portName);
		return createCInPredicate(agent, port);
	}

	public static String createCInPredicate(PPort port) {
		// The agent comes from the port itself, so the ownership check below is expected to pass
		// for a consistent model.
		PAgent agent = port.getOwner();
		return createCInPredicate(agent, port);
	}

	public static String createCOutPredicate(PAgent owner, PPort proceduralPort) {
		ensureAgentIsOwnerOfPort(owner, proceduralPort);
		return wsJoin("COut", LTSHaskellTypesUtils.toValidPortValueConstructor(owner, proceduralPort));
	}

	public static String createCOutPredicate(PAgent agent, String portName) {
		PPort port = agent.getPortByName(portName);
		return createCOutPredicate(agent, port);
	}

	public static String createCOutPredicate(PPort port) {
		PAgent agent = port.getOwner();
		return createCOutPredicate(agent, port);
	}

	public static String createCProcPredicate(PAgent passiveAgent, PPort proceduralPort) {
		ensureAgentIsOwnerOfPort(passiveAgent, proceduralPort);

		String fPortName = LTSHaskellTypesUtils.toValidPortValueConstructor(passiveAgent, proceduralPort);

		return wsJoin("CProc", fPortName);
	}

	public static String createCGuardPredicate() {
		return "CGuard";
	}

	public static String createKeyPredicate(String fullPortName) {
		// The full port name is inserted exactly as given, with no validation or quoting.
		return wsJoin("key", HS_EQ_CMP, fullPortName);
	}

	private static void ensureAgentIsOwnerOfPort(PAgent owner, PPort proceduralPort) {
		// Ownership is tested by name only, so a different PPort object with the same name as one
		// of the agent's ports also passes.
		if (owner.getPortByName(proceduralPort.getName()) == null) {
			throw new IllegalArgumentException("Agent: " + owner.getName() + " is not owner of port: "
					+ proceduralPort.getName());
		}
	}

	public static String cSFT(int bitVecSize) {
		// Uses plain concatenation with one space, so cSFT(8) yields "CSFT 8".
		return "CSFT " + bitVecSize;
	}

	public static String createCTimerPredicate(String pc, String time) {
		return wsJoin("CTimer", pc, time);
	}

	public static String createCTimerPredicate(String pc, PTime time) {
		return createCTimerPredicate(pc, time.toString());
	}

	public static String createCTimerPredicate(String pc, Integer time) {
		// A null Integer goes through String.valueOf(Object) and becomes the text "null" rather
		// than failing.
		return createCTimerPredicate(pc, String.valueOf(time));
	}

	public static String createCTimerPredicate(int pc, PTime time) {
		return createCTimerPredicate(String.valueOf(pc), time.toString());
	}

	public static String createCTimerPredicate(int pc, String time) {
		return createCTimerPredicate(String.valueOf(pc), time);
	}

	public static String createCTimerPredicate(int pc, Integer time) {
		return createCTimerPredicate(String.valueOf(pc), String.valueOf(time));
	}

	public static String createSelectTimerPredicate(String pc) {
		// The index-free form passes ci() with no argument, while the overload below passes the
		// agent index to ci.
		return paren(wsJoin("selectTimer", pc, ci()));
	}

	public static String createSelectTimerPredicate(Integer pc) {
		return createSelectTimerPredicate(String.valueOf(pc));
	}

	public static String createSelectTimerPredicate(String pc, AgentIndex idx) {
		return paren(wsJoin("selectTimer", pc, ci(idx)));
	}

	public static String createSelectTimerPredicate(Integer pc, AgentIndex idx) {
		return createSelectTimerPredicate(String.valueOf(pc), idx);
	}

	public static String createCTimeoutPredicate(String pc) {
		return wsJoin("CTimeout", pc);
	}

	public static String createCTimeoutPredicate(int pc) {
		return createCTimeoutPredicate(String.valueOf(pc));
	}

}
