package pl.edu.agh.alvisc.grammar;

/**
 * This interface unifies lexers that parse native code.
 */
public interface NativeCodeLexer {
	/**
	 * After parsing an expression using {@link NativeCodeParser}, one may feed
	 * the parser with this number to indicate that the parsing has been
	 * finished.
	 * <p>
	 * This number is dependent from the chosen language.
	 */
	public int getEndOfNativeCode();
	
	/**
	 * This method returns a number of syntax/lexical errors occurred in a parsed code. 
	 */
	public int getNumberOfSyntaxErrors();


	/**
	 * This method cleans up the lexer state after parsing a code segment.
	 */
	public void resetLexerState();

}
