/*
 * Builds text fragments of the generated Haskell model. These include the names of per-agent state
 * parts (am, pc, ci and pv followed by the agent index), tuple patterns and updates for procedural
 * variables, quoting and bracketing helpers, and joins with separators. The String-returning
 * overloads borrow one shared StringBuilder with getBuilder, append to it, read it with toString
 * and hand it back with releaseBuilder. A second getBuilder before the release throws. Variables
 * are named by their position in the agent's code order: pvN if the agent has one variable, pvN_j
 * otherwise.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.util.Stack;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;

public class LTSStringUtils {

	/**
	 * Platform line separator, used by newLineJoin and pipeNewLineJoin.
	 */
	public static final String LF = System.getProperty("line.separator");
	/**
	 * Seventy hyphens, which Haskell reads as a line comment, printed by the section generators as
	 * a separator.
	 */
	public static final String COMMENT_LINE = repeat("-", 70);

	public static final String AM = "am";
	public static final String PC = "pc";
	public static final String CI = "ci";
	public static final String PV = "pv";

	/**
	 * The single shared builder; it is null while lent out, which is how getBuilder detects a
	 * borrow without a matching release.
	 */
	static volatile StringBuilder builder = new StringBuilder();
	/**
	 * Stack trace of the most recent borrower, printed and put into the exception message when a
	 * second borrow fails.
	 */
	static Stack<StackTraceElement> lastUser = new Stack<StackTraceElement>();

	/**
	 * Lends out the shared builder and records the caller's stack; every call must be paired with
	 * releaseBuilder before the next call.
	 */
	public static StringBuilder getBuilder() {
		if (builder == null) {
			for (StackTraceElement e : lastUser) {
				System.err.println(e);
			}
			throw new IllegalStateException(
					"There is no builder available. Last users stack: "
							+ lastUser);
		}
		StringBuilder ref = builder;
		// Clearing the field here makes a nested getBuilder fail at once instead of two users
		// writing into the same buffer.
		builder = null;
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// only the stack of the most recent user is kept
		lastUser.clear();
		for (StackTraceElement e : trace)
			lastUser.push(e);
		return ref;
	}

	/**
	 * Empties the buffer so the next borrower starts from length 0, then stores the passed builder
	 * as the shared one.
	 */
	public static void releaseBuilder(StringBuilder builder) {
		builder.setLength(0);
		LTSStringUtils.builder = builder;
	}

	/**
	 * Appends AM followed by the string form of the index; pc and ci below do the same with their
	 * own prefixes.
	 */
	public static void am(StringBuilder b, AgentIndex i) {
		b.append(AM);
		b.append(i);
	}

	public static void pc(StringBuilder b, AgentIndex i) {
		b.append(PC);
		b.append(i);
	}

	public static void ci(StringBuilder b, AgentIndex i) {
		b.append(CI);
		b.append(i);
	}

	/**
	 * Counts variables from 1 in code order. For example, the second of three variables of agent 2
	 * gives "pv2_2", and the only variable of agent 2 gives "pv2". An unknown name throws
	 * IllegalArgumentException.
	 */
	public static String getModelVarName(Integer agentIdx, PAgent agent, String varName){
		int j = 1;
		int varNo = agent.getVarNo();
		for (PVariable var : agent.getVariablesByCodeOrder()){
			if (var.getName().equals(varName)){
				return varNo > 1 ?
						PV + agentIdx + "_" + j
						:
							PV + agentIdx;
			}
			j++;
		}
		throw new IllegalArgumentException("agent " + agent.getName() + " does not have variable " + varName);
	}

	/**
	 * Wraps the text in double quotes as is; quotes inside it are not escaped.
	 */
	public static String str(String str) {
		return "\"" + str + "\"";
	}

	public static String paren(String str) {
		return "(" + str + ")";
	}

	public static String bracket(String str) {
		return "[" + str + "]";
	}

	public static String str(int i) {
		return Integer.toString(i);
	}

	/**
	 * If the buffer ends in a space, the character before that space becomes the closure and the
	 * space is dropped, so "a, " with ')' becomes "a)". Otherwise the closure is appended. An
	 * empty buffer is left unchanged.
	 */
	@Deprecated 
	public static void trimBuffer(StringBuilder buf, char closure) {
		int len = buf.length();
		if (len > 0) {
			if (buf.charAt(len - 1) == ' ') {
				buf.setCharAt(len - 2, closure);
				buf.deleteCharAt(len - 1);
			} else
				buf.append(closure);
		}
	}

	// Haskell stuff

	public static String am(AgentIndex i) {
		// toString is taken before the release because releaseBuilder empties the buffer.
		StringBuilder b = getBuilder();
		am(b, i);
		String tmp = b.toString();
		releaseBuilder(b);
		return tmp;
	}

	/**
	 * The bare prefix, with no agent index.
	 */
	public static String am() {
		return AM;
	}

	public static String pc(AgentIndex i) {
		StringBuilder b = getBuilder();
		pc(b, i);
		String tmp = b.toString();
		releaseBuilder(b);
		return tmp;
	}

	public static String pc() {
		return PC;
	}

	public static String ci(AgentIndex i) {
		StringBuilder b = getBuilder();
		ci(b, i);
		String tmp = b.toString();
		releaseBuilder(b);
		return tmp;
	}

	public static String ci() {
		return CI;
	}

	public static String indent(int indentNCols) {
		return repeat(" ", indentNCols);
	}

	/**
	 * Produces "ci", the index, one space, then the args with nothing between them, so the caller
	 * supplies any spacing.
	 */
	public static String ci_arg(AgentIndex i, String... args) {
		StringBuilder b = getBuilder();
		ci(b, i);
		b.append(' ');
		for (String s : args)
			b.append(s);
		String tmp = b.toString();
		releaseBuilder(b);
		return tmp;
	}

	public static class Pv {
		public static String declare(AgentIndex agentIdx, int agentVarNo) {
			StringBuilder b = getBuilder();
			declare(b, agentIdx, agentVarNo);
			String tmp = b.toString();
			releaseBuilder(b);
			return tmp;
		}

		/**
		 * Writes a Haskell as-pattern, for example "pv1@(pv1_1, pv1_2)" for index 1 and two
		 * variables. Every component gets the _j suffix, even when there is only one variable.
		 */
		public static void declare(StringBuilder out, AgentIndex i, int agentVarNo) {
			final String prefix = PV + i.toString();

			out.append(prefix);
			out.append("@(");
			for (int j = 1; j <= agentVarNo; ++j) {
				if (j > 1)
					out.append(", ");
				pv_var(out, prefix, j);
			}
			out.append(")");
		}

		public static String assign(AgentIndex agentIdx, PAgent agent,
				String lvalue, String rvalue) {
			StringBuilder b = getBuilder();
			assign(b, agentIdx, agent, lvalue, rvalue);
			String tmp = b.toString();
			releaseBuilder(b);
			return tmp;
		}

		public static String assign(AgentIndex agentIdx) {
			StringBuilder b = getBuilder();
			assign(b, agentIdx);
			String tmp = b.toString();
			releaseBuilder(b);
			return tmp;
		}

		/**
		 * Appends the name of the whole variable tuple, for example "pv1".
		 */
		public static void assign(StringBuilder out, AgentIndex agentIdx) {
			out.append(PV);
			out.append(agentIdx);
		}

		/**
		 * Rebuilds the variable tuple with the variable named lValue replaced by rvalue. For
		 * variables x and y, lValue "y", rvalue "5" and index 1, this gives "(pv1_1,5)". A single
		 * variable keeps the unsuffixed name, as in getModelVarName, and a name that matches
		 * nothing leaves the tuple as it was.
		 */
		public static void assign(StringBuilder out, AgentIndex agentIdx,
				PAgent agent, String lValue, String rvalue) {
			final String prefix = PV + agentIdx.toString();
			final int agentVarNo = agent.getVariablesByCodeOrder().size();

			out.append("(");
			int j = 1;
			for (PVariable var : agent.getVariablesByCodeOrder()) {
				if (j > 1)
					out.append(",");
				if (var.getName().equals(lValue))
					out.append(rvalue);
				else {
					if (agentVarNo == 1) {
						out.append(prefix);
					} else {
						pv_var(out, prefix, j);
					}
				}
				j++;
			}
			out.append(")");
		}

		/**
		 * Appends one component name, prefix + "_" + j.
		 */
		private static void pv_var(StringBuilder b, String prefix, int j) {
			b.append(prefix);
			b.append('_');
			b.append(j);
		}
	}

	public static String pv() {
		return PV;
	}

	@Deprecated
	public static String exprToString(SubSectionGenerator s, PAgent agent,
			Integer agentIdx, PAbstractExpression expr) {
		// Renames every variable to its model name from code order, prints the expression through
		// the section's printer, then clears the printer's buffer so the next print starts empty.
		PAbstractExpression expression = expr.clone();
		Integer i = 1;
		String prefix = PV + agentIdx.toString();
		for (PVariable var : agent.getVariablesByCodeOrder()) {
			if (agent.getVarNo() == 1)
				expression.changeVarName(var.getName(), prefix);
			else
				expression.changeVarName(var.getName(), prefix + "_"
						+ i.toString());
			i++;
		}
		expression.print(s.getExprPrinter());
		String retval = s.getExprPrinter().getString();
		s.getExprPrinter().clearInternalBuffer();
		return retval;
	}

	@Deprecated
	public static String exprToString(SubSectionGenerator s, PAgent agent,
			Integer agentIdx, PVariable var) {
		// A value is printed through the expression printer; otherwise the variable's model name
		// is returned.
		if (var.isRValue()) {
			var.getValueStr(s.getExprPrinter());
			String retval = s.getExprPrinter().getString();
			s.getExprPrinter().clearInternalBuffer();
			return retval;
		} else {
			return getModelVarName(agentIdx, agent, var.getName());
		}
	}

	/**
	 * Builds the predicate for the procedural port, then the condition that the caller's context
	 * list includes it.
	 */
	private static String fireIsProcExecution(PAgent ownerAgent,
			PPort proceduralPort,
			AgentIndex callerAgentIdx) {
		String predicate = LTSAgentPredicateUtils.createCProcPredicate(
				ownerAgent,
				proceduralPort);
		return LTSAgentAtomicConditionUtils
				.createCondContextListIncludes(callerAgentIdx, predicate);

	}

	/**
	 * Creates the condition that corresponds to execution of the procedure
	 * at the given program counter by the given caller.
	 *
	 * @param ownerAgent
	 * @param pc
	 * @param callerAgentIdx
	 * @return returned condition.
	 */
	public static String getFireProcExecCond(PAgent ownerAgent,
			Integer pc, AgentIndex callerAgentIdx) {
		// The owner must be a PPassiveAgent or the cast throws ClassCastException; the procedure
		// is looked up by its program counter.
		PPassiveAgent pagent = (PPassiveAgent) ownerAgent;
		return fireIsProcExecution(ownerAgent,
				pagent.getProcedureByPc(pc).getPort(), callerAgentIdx);
	}

	public static String getFireProcExecCond(PAgent ownerAgent, PProcedure proc,
			AgentIndex callerAgentIdx) {
		return fireIsProcExecution(ownerAgent, proc.getPort(), callerAgentIdx);
	}

	/**
	 * Replicates a string.
	 *
	 * @param obj
	 * @param times
	 * @return the string form of obj repeated the given number of times.
	 */
	public static <T> String repeat(T obj, int times) {
		// A negative count throws; zero gives "". The method builds a string of times NUL
		// characters and replaces each with obj's text, so repeat("-", 3) gives "---".
		if (times < 0) {
			throw new IllegalArgumentException(String.format(
					"times argument must be greater than 0 (was: %d)", times));
		} else {
			return new String(new char[times]).replace("\0", obj.toString());
		}
	}

	/**
	 * Joins the string forms of the passed elements, putting the joiner
	 * between them.
	 *
	 * @param joiner
	 * @param toJoins
	 * @return
	 */
	public static String join(String joiner, Object... toJoins) {
		// The joiner goes only between elements: join(", ", "a", "b", "c") gives "a, b, c", and no
		// elements give "".
		StringBuilder sb = new StringBuilder();
		boolean insertAndOp = false;

		for (Object el : toJoins) {
			if (insertAndOp)
				sb.append(joiner);
			sb.append(el);
			insertAndOp = true;
		}

		return sb.toString();
	}

	/**
	 * Joins the string forms of the elements of the passed iterable object,
	 * putting the joiner between them.
	 *
	 * @param joiner
	 * @param toJoins
	 * @return
	 */
	public static <T> String join(String joiner, Iterable<T> toJoins) {
		StringBuilder sb = new StringBuilder(1024);
		boolean insertAndOp = false;

		for (T el : toJoins) {

			if (insertAndOp)
				sb.append(joiner);
			sb.append(el);

			insertAndOp = true;
		}

		return sb.toString();
	}

	/**
	 * Lets the caller choose the text for each element instead of relying on the element's own
	 * toString.
	 */
	public interface ToString<T> {
		public String toString(T t);
	}

	public static <T> String join(String joiner, Iterable<T> toJoins,
			ToString<T> transformer) {
		// Same placement of joiners as the other joins, but each element's text comes from the
		// transformer.
		StringBuilder sb = new StringBuilder(1024);
		boolean insertAndOp = false;

		for (T el : toJoins) {
			if (insertAndOp)
				sb.append(joiner);
			String elStr = transformer.toString(el);
			sb.append(elStr);

			insertAndOp = true;
		}

		return sb.toString();
	}

	public static String wsJoin(Object... args) {
		return join(" ", args);
	}

	public static <T> String wsJoin(Iterable<T> args) {
		return join(" ", args);
	}

	public static <T> String commaJoin(Iterable<T> args) {
		return join(",", args);
	}

	public static <T> String commaWithSpaceJoin(Iterable<T> args) {
		return join(", ", args);
	}

	/**
	 * Generalizes the "and" operation on the passed elements.
	 *
	 * @param args
	 * @return
	 */
	public static String andJoin(Object... args) {
		// andJoin("a", "b") gives "a && b"; with no elements the result is "", not a Haskell True.
		return join(" && ", args);
	}

	/**
	 * Generalizes the "and" operation on elements of the passed iterable
	 * object.
	 *
	 * @param args
	 * @return
	 */
	public static <T> String andJoin(Iterable<T> args) {
		return join(" && ", args);
	}

	/**
	 * Joins elements using newline character between them.
	 *
	 * @param args
	 * @return
	 */
	public static <T> String newLineJoin(Object... args) {
		return join(LF, args);
	}

	/**
	 * Joins elements using newline character between them.
	 *
	 * @param args
	 * @return
	 */
	public static <T> String newLineJoin(Iterable<T> args) {
		return join(LF, args);
	}

	/**
	 * Joins elements putting a newline, the indentation and "| " between them.
	 *
	 * @param args
	 * @param indentNCols
	 * @return
	 */
	public static <T> String pipeNewLineJoin(Iterable<T> args, int indentNCols) {
		// The prefix goes only between elements. With indent 2 and elements A and B, the result is
		// "A", a newline, then "  | B"; the first guard's "|" is left for the caller.
		String prefix = LF + indent(indentNCols) + "| ";
		return join(prefix, args);
	}

	/**
	 * Joins elements putting a newline, the indentation and "| " between them.
	 *
	 * @param indentNCols
	 * @param args
	 * @return
	 */
	public static <T> String pipeNewLineJoin(int indentNCols, Object... args) {
		String prefix = LF + indent(indentNCols) + "| ";
		return join(prefix, args);
	}

	public static String agentRef(PAgent agent) {
		return str(agent.getName());
	}

	public static String portRef(PAgent agent, String port) {
		// Returns the port name in double quotes.
		return str(port);
	}

}
