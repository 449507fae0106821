package pl.edu.agh.alvisc.grammar;

import java.util.ArrayList;
import java.util.Collection;

import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.TokenStream;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;

/**
 * Base for native-code parsers. Semantic errors are collected in a list and read afterwards
 * through getErrors() instead of ending the parse.
 */
public abstract class NativeCodeParser extends Parser {

	public NativeCodeParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);
	}

	public NativeCodeParser(TokenStream input) {
		super(input);
	}

	/**
	 * This method parses an entire program, which can have:
	 * <li> module declaration
	 * <li> import declarations
	 * <li> native function declarations
	 * <li> native function implementations
	 */
	public abstract void start(SymbolTable symbolTable, TypeTable typeTable)
			throws RecognitionException;

	/**
	 * Parses an expression from native code.
	 * 
	 * @param symbolTable
	 *            symbol table wrt which the expression is parsed
	 * @param typeTable
	 *            type table wrt which the expression is parsed
	 * @return deep copy of the parsed expression
	 * @throws RecognitionException
	 *             Antlr's exception is thrown due to an ambiguity or
	 *             unrecoverable lexer-parser error
	 */
	public abstract PAbstractExpression expression(SymbolTable symbolTable,
			TypeTable typeTable) throws RecognitionException;
	
	/**
	 * Parses an expression from native code and returns its type after
	 * resolving ambiguities.
	 * <p>
	 * In case of some ambiguities, disambiguation can be achieved only during
	 * semantic analysis stage - this method does it and returns resolved type.
	 * 
	 * @param symbolTable
	 *            symbol table wrt which the expression is parsed
	 * @param typeTable
	 *            type table wrt which the expression is parsed
	 * @return type of the parsed expression
	 * @throws RecognitionException
	 *             Antlr's exception is thrown due to an ambiguity or
	 *             unrecoverable lexer-parser error
	 */
	public abstract PType expressionType(SymbolTable symbolTable,
			TypeTable typeTable) throws RecognitionException;
	
	/**
	 * Returns the internal list itself, not a copy. Callers see errors added later and can change
	 * the stored list.
	 */
	public Collection<SemanticError> getErrors(){
		return errors;
	}
	/**
	 * An error code plus the arguments that describe it. The varargs array is kept as passed.
	 */
	public static class SemanticError {
		public SymbolTable.ErrorCode errorCode;
		public Object[] args;

		public SemanticError(SymbolTable.ErrorCode code, Object... args) {
			errorCode = code;
			this.args = args;
		}
	}
	
	/**
	 * Only records the error. Nothing in this class clears the list, so errors build up over the
	 * parser's lifetime.
	 */
	protected void processSemanticError(SymbolTable.ErrorCode code, Object... args) {
		errors.add(new SemanticError(code,args));
	}
	
	/**
	 * Initialised at declaration, so it is ready whichever constructor ran.
	 */
	private ArrayList<SemanticError> errors = new ArrayList<SemanticError>();

}
