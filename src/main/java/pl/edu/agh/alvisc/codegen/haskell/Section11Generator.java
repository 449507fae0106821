package pl.edu.agh.alvisc.codegen.haskell;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

/**
 * The enabled transitions predicate: the constant section (transition
 * owners and the priority filters), then the enabled function chosen by
 * the priority algorithm.
 */
public class Section11Generator extends ConstantSectionGenerator {

	/** none: every enabled transition; highest: only those of the enabled agents of the highest priority (0). */
	public static final List<String> PRIORITY_ALGORITHMS = Arrays.asList("none", "highest");

	Section11Generator(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer, String fileName) {
		super(parentGenerator, printer, fileName);
	}

	@Override
	void generate() throws IOException {
		super.generate();
		String algorithm = gen.getPriorityAlgorithm() == null ? "none" : gen.getPriorityAlgorithm();
		if (!PRIORITY_ALGORITHMS.contains(algorithm)) {
			throw new IllegalArgumentException("unknown priority algorithm: " + algorithm);
		}
		gen.output.println();
		gen.output.println("-- | Transitions enabled in the given state, after the priority filter.");
		gen.output.println("enabled :: State -> [TTransition]");
		gen.output.println(algorithm.equals("highest") ? "enabled s = highestPriority (enable s)" : "enabled s = enable s");
	}
}
