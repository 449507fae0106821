package pl.edu.agh.alvisc.codegen.haskell.transitions;

/**
 * Input of an active agent from an active agent (rendezvous); fired as TInF.
 */
class TInAA extends TInF {

	@Override
	public TransitionItem newInstance() {
		return new TInAA();
	}
}
