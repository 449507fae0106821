package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;

/**
 * Alternative that does not exist: prints nothing and registers no transition.
 */
public class NullEnableAlternative extends EnableAlternative {

	public NullEnableAlternative(String prefix, String hostAgentName, String pc) {
		super(prefix, hostAgentName, pc);
	}

	@Override
	public void print(LTSModelGenerator gen) {
		// nothing to print
	}
}
