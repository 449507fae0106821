/*
 * Emits the Haskell Node type for LTS graph nodes, with its doc comment above it. The noTime flag
 * picks the arc shape: without time an arc holds one transition and a destination node number, and
 * with time it holds a transition list, a time value and the destination.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

public class SectionNodeDefinition extends SubSectionGenerator {
	
	/**
	 * Set only by the constructor; false selects the time LTS form.
	 */
	private boolean noTime = false;
	SectionNodeDefinition(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer, boolean noTime) {
		super(parentGenerator, printer);
		this.noTime = noTime;
	}

	@Override
	void generate() {
		gen.output.println(LTSStringUtils.COMMENT_LINE);
		gen.output.println("");
		if(noTime){
			String str = "-- | Type that represents a node of the LTS graph.\n" +
					"-- (LTS_node_number, State, [outgoing_arcs])\n" +
					"-- outgoing arc: transition label, destination node number\n" +
					"type Node = (Int, State, [(TTransition, Int)])";
			gen.output.println(str);
		}else{
			String str = "-- | Type that represents a node of the time LTS graph.\n" +
					"-- (LTS_node_number, State, [outgoing_arcs])\n" +
					"-- outgoing arc: list of transitions, time, destination node number\n" +
					"type Node = (Int, State, [([TTransition], Int, Int)])";
			gen.output.println(str);			
		}
		gen.output.println();
	}
}
