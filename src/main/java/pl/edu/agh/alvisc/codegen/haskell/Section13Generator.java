package pl.edu.agh.alvisc.codegen.haskell;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

/**
 * The interpreter main loop: the constant section (printing of the LTS as
 * text or DOT), then the program's entry function as the program settings
 * ask (none at all without program output).
 */
public class Section13Generator extends ConstantSectionGenerator {

	/** text: one line per node and one per arc; dot: a graph for Graphviz. */
	public static final List<String> LTS_FORMATS = Arrays.asList("text", "dot");

	Section13Generator(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer, String fileName) {
		super(parentGenerator, printer, fileName);
	}

	@Override
	void generate() throws IOException {
		super.generate();
		if (!gen.getProgramHasOutput()) {
			return;
		}
		String format = gen.getProgramLTS() == null ? "text" : gen.getProgramLTS();
		if (!LTS_FORMATS.contains(format)) {
			throw new IllegalArgumentException("unknown LTS format: " + format);
		}
		String main = gen.getProgramMain() == null ? "main" : gen.getProgramMain();
		String lts = (format.equals("dot") ? "dumpDOT" : "showLTS") + " lts";
		String output = gen.getProgramOutput();
		gen.output.println();
		gen.output.println("-- | Entry point: writes the LTS of the model.");
		gen.output.println(main + " :: IO ()");
		if (output == null) {
			gen.output.println(main + " = putStr (" + lts + ")");
		} else {
			gen.output.println(main + " = writeFile " + haskellString(output) + " (" + lts + ")");
		}
	}

	private static String haskellString(String s) {
		return LTSStringUtils.str(s.replace("\\", "\\\\").replace("\"", "\\\""));
	}
}
