package pl.edu.agh.alvisc.codegen.haskell;

import java.io.IOException;
import java.util.List;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.structures.PNamedObject;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

public class SectionDotDumper extends SubSectionGenerator {

	SectionDotDumper(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer) {
		super(parentGenerator, printer);
	}

	@Override
	void generate() throws IOException {
		gen.output.println(LTSStringUtils.COMMENT_LINE);
		gen.output.println("");
		gen.output
				.println("-- | Prints the LTS graph nodes using the DOT format.");
		gen.output.println("dumpDOTNodes :: [Node] -> String");
		gen.output.println("dumpDOTNodes [] = []");
		gen.output.print("dumpDOTNodes ((n,(");
		Integer i = 1;
		while (i <= gen.getAlvisContext().getAgentNo()) {
			String idx = i.toString();
			gen.output.print("(" + LTSStringUtils.AM);
			gen.output.print(idx);
			gen.output.print(",");
			gen.output.print(LTSStringUtils.PC);
			gen.output.print(idx);
			gen.output.print(",");
			gen.output.print(LTSStringUtils.CI);
			gen.output.print(idx);
			gen.output.print(",");
			gen.output.print(LTSStringUtils.PV);
			gen.output.print(idx);
			gen.output.print(")");
			if (i < gen.getAlvisContext().getAgentNo())
				gen.output.print(",");
			i++;
		}

		gen.output.println("),ls):nodes)");
		gen.output.println("  = \"\\t\" ++ (show n)");
		gen.output.println("  ++ \" [label = \\\"\" ++ \"(\" ++ (show n) ++ \")\"");
		gen.output.print("  ++ ");
		gen.output.println(agentsToDotGenerationString(gen.getAlvisContext()
				.getCodeOrderedAgentList()));

		gen.output.println("  ++ \"\\\" shape=box];\\n\" ");
		gen.output.println("  ++ dumpDOTNodes nodes");
		gen.output.println();

	}

	/**
	 * Basing on a list of agents generates a Haskell string representing list of
	 * agent states suitable for dump generation.
	 *
	 * The element ordering is the same passed list order.
	 *
	 * @param agents
	 * @return
	 */
	public static String agentsToDotGenerationString(List<PAgent> agents) {
		final String joiner = LTSStringUtils.LF + "  ++ ";
		return LTSStringUtils.join(joiner, LTSListUtils.map(
				new LTSListUtils.Mapper<String, LTSListUtils.Enumerator<PAgent>>() {
					@Override
					public String map(LTSListUtils.Enumerator<PAgent> t) {
						return agentToDotGeneratorString(t.i, t.t);
					}
				}, LTSListUtils.enumerate(agents, 1)));
	}

	/**
	 * Creates a Haskell string that corresponds to the array of strings
	 * describing an agent suitable for generation of the DOT dump.
	 *
	 * @param index
	 * @param agent
	 * @return
	 */
	public static String agentToDotGeneratorString(int index, PNamedObject agent) {
		return String
				.format("\"\\\\n%s: (\" ++ (show am%2$d) ++ \",\" ++ (show pc%2$d) ++ \",\" ++ (show (toList ci%2$d)) ++ \",\" ++ (concatMap (\\c -> if c `elem` \"\\\"\\\\\" then ['\\\\',c] else [c]) (show pv%2$d)) ++\")\"",
						agent.getName(), index);
	}
}
