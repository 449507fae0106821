/*
 * Writes top-level Haskell definitions. These are the quoted agent names and their priorities,
 * both in code order, modelsize as the agent count, and a duration function. The duration function
 * has one clause per agent instruction, each returning 1, and ends with a catch-all clause
 * returning 0.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatementsBlock;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

class Section3Generator extends SubSectionGenerator {

	Section3Generator(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer) {
		super(parentGenerator, printer);
	}

	@Override
	void generate() {
		// For agents A and B this gives agents = ["A", "B"].
		String agents = "agents = [" +
				LTSStringUtils.join(", ",
						gen.getCodeOrderedAgentList(),
						new LTSStringUtils.ToString<PAgent>() {
					@Override
					public String toString(PAgent agent) {
						return LTSStringUtils.str(agent.getName());
					}
				}) + "]";

		// Uses the same code-ordered list as agents, so the i-th priority belongs to the i-th
		// agent.
		String priorities = "priorities = [" +
				LTSStringUtils.join(", ",
						gen.getCodeOrderedAgentList(),
						new LTSStringUtils.ToString<PAgent>() {
					@Override
					public String toString(PAgent agent) {
						return agent.getPriority().toString();
					}
				})
				+ "]";
		gen.output.println(agents);
		gen.output.println();

		gen.output.println(priorities);
		gen.output.println();

		gen.output.println("modelsize :: Int");
		gen.output.println("modelsize = " + Integer.toString(gen.getAgentNo()));
		gen.output.println();

		gen.output.println("duration :: String -> Int -> Int");
		for (PAgent agent : gen.getCodeOrderedAgentList()) {
			PStatementsBlock code = agent.getMainCodeBlock();
			int instructionNumber = code.getInstructionNumber();
			// Instructions are numbered from 1, so an agent with 3 instructions gets the clauses
			// duration "Name" 1 to 3.
			for (int i = 1; i <= instructionNumber; ++i) {
				gen.output.append("duration \"");
				gen.output.append(agent.getName());
				gen.output.append("\" ");
				gen.output.append(Integer.toString(i));
				gen.output.append(" = 1");
				gen.output.println();
			}
		}
		// This must come after all specific clauses, because Haskell tries clauses from top to
		// bottom and this pattern matches anything.
		gen.output.println("duration _ _   = 0");
		gen.output.println();

	}

}
