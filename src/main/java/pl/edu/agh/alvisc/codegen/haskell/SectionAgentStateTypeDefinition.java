/*
 * Writes, for each agent, a Haskell type synonym for its state. The state is a tuple of Mode, the
 * Int program counter, a Set ContextInfo and an inner tuple of the variable types in code order.
 * The section is printed after a separator line and a doc comment.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.io.PrintStream;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.codegen.AgentGeneratorTask;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

/**
 * Agent's model state is a tuple: 
 *   am   -- mode 
 *   pc   -- program counter
 *   ci   -- context info
 *   pv   -- procedural variables
 */
class SectionAgentStateTypeDefinition extends SubSectionGenerator {

	SectionAgentStateTypeDefinition(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer) {
		super(parentGenerator, printer);
	}

	/**
	 * Run once for each agent through gen.forEach. For an agent whose state name is S and whose
	 * variables have types Int and Bool, it writes "type S = (Mode, Int, Set ContextInfo, (Int,
	 * Bool))".
	 */
	private class AgentStateTypeDefinition implements AgentGeneratorTask {

		@Override
		public void execute(PAgent agent, int agentIdx) {
			PrintStream out = gen.output;
			out.append("type ");
			out.append(gen.getAgentStateName(agent));
			out.append(" = (Mode, Int, Set ContextInfo, ");
			out.append('(');
			// With no variables, the inner tuple stays "()", Haskell's unit type.
			if (agent.hasVariables()) {
				boolean comma = false;

				for (PVariable var : agent.getVariablesByCodeOrder()) {
					if (comma)
						out.append(", ");
					out.append(var.getType().toString());
					comma = true;
				}
			}
			out.append("))\n");
		}
	};

	@Override
	void generate() {
		String docstr =
				"-- | Data types that represents states of individual agents and whole model state.";

		gen.output.println(LTSStringUtils.COMMENT_LINE);
		gen.output.println("");
		gen.output.println(docstr);
		gen.forEach(new AgentStateTypeDefinition());
		gen.output.println();
	}
}
