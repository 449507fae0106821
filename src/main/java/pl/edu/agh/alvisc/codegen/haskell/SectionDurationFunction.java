/*
 * Prints one Haskell function taken from a HaskellFunctionSpecification. It writes a blank line, a
 * comment separator and a blank line, then the spec's doc string, declaration and definition,
 * joined by line separators.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.io.FileNotFoundException;
import java.io.IOException;

import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

public class SectionDurationFunction extends SubSectionGenerator {

	private HaskellFunctionSpecification spec;

	SectionDurationFunction(LTSModelGenerator parentGenerator, PAbstractExpressionPrinter printer,
			HaskellFunctionSpecification spec) {
		super(parentGenerator, printer);
		this.spec = spec;
	}

	@Override
	void generate() throws FileNotFoundException, IOException {

		// The separator goes first so the function stands apart from the preceding section.
		printSeparator();

		gen.output.println(fullDocumentedFunctionDefinition());

	}

	public void printSeparator() {
		gen.output.println();

		gen.output.println(LTSStringUtils.COMMENT_LINE);

		gen.output.println();
	}

	/**
	 * Adds documentation comment (doc string).
	 *
	 * @return full definition including doc string, declaration and definition.
	 */
	protected String fullDocumentedFunctionDefinition() {
		// Order matters: the doc string must come right before the declaration it documents.
		String doc = spec.documentationString();
		String fun = functionDeclarationAndDefinition();
		return LTSStringUtils.newLineJoin(doc, fun);
	}

	/**
	 * Returns the function declaration followed by its definition.
	 *
	 * @return
	 */
	protected String functionDeclarationAndDefinition() {

		// The type declaration comes first, then the definition clauses.
		String header = spec.functionDeclaration();
		String body = spec.functionDefinition();
		return LTSStringUtils.newLineJoin(header, body);
	}

}
