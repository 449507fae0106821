/*
 * Emits the Haskell State type as a tuple of each agent's state type name, in the same code order
 * used for s0. For example, two agents give type State = (X, Y), where X and Y are their state
 * names.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

class SectionSystemStateTypeDefinition extends SubSectionGenerator {

	SectionSystemStateTypeDefinition(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer) {
		super(parentGenerator, printer);
	}

	@Override
	void generate() {
		// system state type: tuple of the agent state types
		String agentStates = "type State = " + 
				LTSStringUtils.paren(LTSStringUtils.join(", ", 
				   gen.getCodeOrderedAgentList(), 
				   new LTSStringUtils.ToString<PAgent>() {
					@Override
					public String toString(PAgent agent) {
						return gen.getAgentStateName(agent);
					}
				}));
		gen.output.println(agentStates);
		gen.output.println();
	}
}
