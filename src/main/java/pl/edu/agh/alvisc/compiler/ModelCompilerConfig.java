/*
 * Holds the options for one compilation run: the model source as a stream or a string, the output
 * stream, debug and force flags, and parameters that CompilerBackend copies into the code
 * generator. Streams and strings default to null, and every flag defaults to false except
 * programHasOutput, which defaults to true. The withX methods change the same instance and return
 * it, so calls can be chained. The lexer and parser debug flags can be set only through these
 * chainable methods.
 */
package pl.edu.agh.alvisc.compiler;

import java.io.InputStream;
import java.io.OutputStream;

public class ModelCompilerConfig {
	public ModelCompilerConfig () {
		super();
	}
	
	/**
	 * When both input fields are set, CompilerFrontendFactory reads the stream and ignores the
	 * string.
	 */
	private InputStream inputStream = null;
	private String      inputString = null;

	/**
	 * Must be set before a CompilerBackend is built from this config, since the backend wraps it
	 * in a PrintStream at construction.
	 */
	private OutputStream outputStream = null;
	
	private boolean lexerOutDbg           = false;
	private boolean parserOutDbg          = false;
	private boolean showHelperMessage     = false;
	/**
	 * Lets the backend call the generator even when errors were counted.
	 */
	private boolean forceSemanticAnalysis = false;
	private boolean forceCodeGeneration   = false;
	private boolean noTime                = false;
	/**
	 * Passed to the generator unchanged, including when it is still null.
	 */
	private String priorityAlgorithm      = null;
	/**
	 * This is the only flag that defaults to true; output is produced unless it is switched off.
	 */
	private boolean programHasOutput      = true;
	private String programOutput          = null;
	private String programLTS             = null;
	private String programMain            = null;
	
	public void setShowHelperMessage (boolean showHelperMessage) {
		this.showHelperMessage = showHelperMessage;
	}
	
	public boolean getShowHelperMessage() {
		return this.showHelperMessage;
	}
	
	public InputStream getInputStream () {
		return inputStream;
	}
	
	public String getInputString() {
		return inputString;
	}
	
	public void setInputStream (InputStream inputStream) {
		this.inputStream = inputStream;
	}
	
	public void setInputString (String inputString) {
		this.inputString = inputString;
	}
	
	public void setOutputStream (OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	
	/**
	 * Returns this same object, so calls chain, e.g. new
	 * ModelCompilerConfig().withInputString(src).withOutputStream(out).
	 */
	public ModelCompilerConfig withInputStream (InputStream is) {
		this.inputStream = is;
		return this;
	}
	
	public ModelCompilerConfig withInputString (String string) {
		this.inputString = string;
		return this;
	}
	
	public ModelCompilerConfig withOutputStream (OutputStream os) {
		this.outputStream = os;
		return this;
	}
	
	/**
	 * Only the with-form exists for this flag; isLexerOutDbg reads it back.
	 */
	public ModelCompilerConfig withLexerOutDbg (boolean flag) {
		this.lexerOutDbg = flag;
		return this;
	}
	
	public ModelCompilerConfig withParserOutDbg (boolean flag) {
		this.parserOutDbg = flag;
		return this;
	}
	
	public ModelCompilerConfig withShowHelperMessage (boolean flag) {
		this.showHelperMessage = flag;
		return this;
	}
	
	public boolean isLexerOutDbg () {
		return this.lexerOutDbg;
	}
	
	public boolean isParserOutDbg () {
		return this.parserOutDbg;
	}
	
	public void setForceSemanticAnalysis(boolean b) {
		this.forceSemanticAnalysis = b;
	}
	
	public boolean isForceSemanticAnalysis() {
		return this.forceSemanticAnalysis;
	}
	
	/**
	 * Read by CompilerBackend.generate, where true bypasses the error-count check.
	 */
	public void setForceCodeGenerator(boolean b) {
		this.forceCodeGeneration = b;
	}
	
	public boolean isForceCodeGenerator() {
		return this.forceCodeGeneration;
	}
	
	public OutputStream getOutputStream () {
		return outputStream;
	}
	
	public void setNoTime(boolean noTime) {
		this.noTime = noTime;
	}
	
	public boolean getNoTime() {
		return this.noTime;
	}
	
	public void setPriorityAlgorithm(String priorityAlgorithm) {
		this.priorityAlgorithm = priorityAlgorithm;
	}
	
	public String getPriorityAlgorithm() {
		return this.priorityAlgorithm;
	}
	
	/**
	 * Copied into the generator once, when CompilerBackend is constructed; later changes do not
	 * reach an existing backend.
	 */
	public void setProgramHasOutput(boolean value) {
		this.programHasOutput = value;
	}
	
	public boolean getProgramHasOutput() {
		return this.programHasOutput;
	}
	
	public void setProgramOutput(String programOutput) {
		this.programOutput = programOutput;
	}
	
	public String getProgramOutput() {
		return this.programOutput;
	}
	
	public void setProgramLTS(String programLTS) {
		this.programLTS = programLTS;
	}
	
	public String getProgramLTS() {
		return this.programLTS;
	}
	
	public void setProgramMain(String programMain) {
		this.programMain = programMain;
	}
	
	public String getProgramMain() {
		return this.programMain;
	}
}
