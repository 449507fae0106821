package pl.edu.agh.alvisc.grammar;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Superclass of the generated native-code lexers: a lexer grammar cannot
 * declare the {@link NativeCodeLexer} interface itself.
 */
public abstract class NativeLexerBase extends Lexer implements NativeCodeLexer {

	public NativeLexerBase() {
	}

	public NativeLexerBase(CharStream input, RecognizerSharedState state) {
		super(input, state);
	}

}
