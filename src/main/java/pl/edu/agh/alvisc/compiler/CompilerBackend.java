/*
 * Copies the compiler configuration and the shared model state into a code generator once, when
 * the backend is constructed. It then runs that generator on request, unless earlier stages
 * recorded errors and generation is not forced.
 */
package pl.edu.agh.alvisc.compiler;

import java.io.PrintStream;

import pl.edu.agh.alvisc.codegen.CodeGenerator;

public class CompilerBackend {

	private CodeGenerator generator;
	private ModelCompilerConfig config;
	private ModelCompilerSharedState sharedState;
	
	
	public CompilerBackend(ModelCompilerConfig config,
			ModelCompilerSharedState state, 
			CodeGenerator generator) {
		
		this.config = config;
		this.sharedState = state;
		this.generator = generator;
		
		initGenerator();
	}

	private void initGenerator() {
		generator.setNoTime(config.getNoTime());
		generator.setPriorityAlgorithm(config.getPriorityAlgorithm());
		generator.setProgramHasOutput(config.getProgramHasOutput());
		generator.setProgramOutput(config.getProgramOutput());
		generator.setProgramLTS(config.getProgramLTS());
		generator.setProgramMain(config.getProgramMain());
		generator.setAlvisContext(sharedState.model);
		// The configured output stream must be non-null here, because PrintStream rejects a null
		// stream with a NullPointerException.
		generator.setOutStream(new PrintStream(config.getOutputStream()));
	}

	public boolean generate() {
		// A false result means generateCode was not called; the force flag skips the error count
		// entirely.
		if(!config.isForceCodeGenerator() && sharedState.getNumberOfErrors() != 0)
			return false;
		generator.generateCode();
		return true;
	} 
	
}
