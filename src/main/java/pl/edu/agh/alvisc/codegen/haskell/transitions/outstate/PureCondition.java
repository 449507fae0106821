/*
 * Represents a conjunction of atomic condition strings. It is built by splitting text on && and it
 * rebuilds that text on demand. Merging with another condition or with an out-state produces a new
 * instance. The new instance holds this instance's atoms followed by the other's, plus a merged
 * map of pv translations. The atoms of the two inputs are not modified.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import java.util.ArrayList;
import java.util.HashMap;

import pl.edu.agh.alvisc.codegen.haskell.LTSListUtils;

public class PureCondition {

	/**
	 * Keeps atoms in insertion order; new atoms go through LTSListUtils.addUniquely.
	 */
	private static class CompoundCondition {
		public static final String DEFAULT_AND_OPERATOR = "&&";
		private ArrayList<AtomCondition> conditions = new ArrayList<AtomCondition>();

		public void addCondition(AtomCondition condition) {
			LTSListUtils.addUniquely(conditions, condition);
		}

		@Override
		public String toString() {
			// Starts from null so the first atom stands alone; atoms a and b give a && b, and no
			// atoms give null.
			String cond = null;
			for (AtomCondition ac : conditions)
				cond = mergeConditions(cond, ac.toString(), DEFAULT_AND_OPERATOR);
			return cond;
		}

		/**
		 * A null side counts as absent, so the other side is returned, or null when both are null.
		 */
		static String mergeConditions(String lcond, String rcond, String operator) {
			if (lcond != null && rcond != null)
				return lcond + " " + operator + " " + rcond;
			else if (lcond == null)
				return rcond;
			else {
				return lcond;
			}
		}

		public void addConditions(CompoundCondition compoundCondition) {
			for (AtomCondition ac : compoundCondition.conditions)
				addCondition(ac);
		}

	}

	private static class AtomCondition {

		public static AtomCondition fromStringCondition(String atomCondition) {
			// Text that contains && is rejected, so an atom never holds a conjunction.
			if (!isAtomCondition(atomCondition))
				throw new IllegalArgumentException("atomCondtion cannot contain AND operator");
			return new AtomCondition(atomCondition);
		}

		private String atomCondition;

		@Override
		public String toString() {
			return atomCondition;
		}

		private AtomCondition(String atomCondition) {
			this.atomCondition = atomCondition;
		}

		private static boolean isAtomCondition(String atomCondition) {
			return !atomCondition.contains(CompoundCondition.DEFAULT_AND_OPERATOR);
		}

		/**
		 * Hash and equality depend only on the atom text, so two atoms with the same string are
		 * equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((atomCondition == null) ? 0 : atomCondition.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AtomCondition other = (AtomCondition) obj;
			if (atomCondition == null) {
				if (other.atomCondition != null)
					return false;
			} else if (!atomCondition.equals(other.atomCondition))
				return false;
			return true;
		}

	}

	private final CompoundCondition compoundCondition = new CompoundCondition();

	/**
	 * Stays null unless a merge sets it, and a merge of two null maps leaves it null, so
	 * getTranslation may return null.
	 */
	private HashMap<String, String> translations;	// supposed only to store translations of pvs
	
	private PureCondition() {
	}

	/**
	 * A null input yields an empty condition. Each piece is trimmed, and empty pieces are skipped,
	 * so "a && b &&" gives atoms a and b.
	 */
	public static PureCondition fromStringCondition(String condition) {
		if (condition == null)
			return newInstance();

		String[] atomConditions = condition.split(CompoundCondition.DEFAULT_AND_OPERATOR);
		PureCondition pc = new PureCondition();
		for (String atomCondition : atomConditions) {
			atomCondition = atomCondition.trim();
			if (atomCondition.isEmpty())
				continue;
			AtomCondition atom = AtomCondition.fromStringCondition(atomCondition);
			pc.compoundCondition.addCondition(atom);
		}
		return pc;
	}

	/**
	 * Create instance of PureCondition
	 * 
	 */
	public static PureCondition newInstance() {
		return new PureCondition();
	}

	public String getCondition() {
		return compoundCondition.toString();
	}

	public HashMap<String, String> getTranslation() {
		return translations;
	}
	
	/**
	 * The result's atoms are this instance's followed by cond's. Neither input is changed.
	 */
	public PureCondition mergeCondition(PureCondition cond) {
		PureCondition pc = mergeConditions(this, cond);
		pc.translations = mergeTranslations(this.translations, cond.translations);
		return pc;
	}

	public PureCondition mergeCondition(OutState state) {
		// The state's condition string is parsed like any other, so a null condition adds no
		// atoms.
		PureCondition stateCondition = PureCondition.fromStringCondition(state.getCondition());
		PureCondition pc = mergeConditions(this, stateCondition);
		pc.translations = mergeTranslations(this.translations, state.translation);
		return pc;
	}

	private static PureCondition mergeConditions(PureCondition pureCondition, PureCondition cond) {
		PureCondition pc = new PureCondition();
		pc.compoundCondition.addConditions(pureCondition.compoundCondition);
		pc.compoundCondition.addConditions(cond.compoundCondition);
		return pc;
	}

	/**
	 * When both maps exist, the left map is shallow-copied and the right map's entries override
	 * shared keys; {x=1} and {x=2,y=3} give {x=2,y=3}. Otherwise the non-null map itself is
	 * returned, not a copy, so the result may share it with an input.
	 */
	private static HashMap<String, String> mergeTranslations(HashMap<String, String> ltrans, HashMap<String, String> rtrans) {
		if (ltrans != null && rtrans!=null) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> newTrans = (HashMap<String, String>) ltrans.clone();
			newTrans.putAll(rtrans);
			return newTrans;
		}
		return (ltrans == null) ? rtrans : ltrans;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + getCondition();
	}

}
