/*
 * Holds system states that share one condition string and keeps them sorted by the agent indices
 * of their out-states. getWholeCaseCondition folds the shared condition and each out-state's
 * condition and translations into one PureCondition, in iteration order.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Possible states in which the system can exist
 * Possible combination of states under given condition
 * 
 * 
 */
public class PossibleSystemStates implements Iterable<SystemState> {

	private String commonCondition = null;

	private ArrayList<SystemState> states = new ArrayList<SystemState>();

	@Override
	public Iterator<SystemState> iterator() {
		return states.iterator();
	}

	/**
	 * Each call re-sorts the whole list, so iteration order comes from the comparator and not from
	 * insertion order.
	 */
	public void insert(SystemState... states) {
		for (SystemState s : states) {
			this.states.add(s);
		}

		Collections.sort(this.states, new Comparator<SystemState>() {
			@Override
			public int compare(SystemState o1, SystemState o2) {
				Iterator<OutState> i1 = o1.iterator();
				Iterator<OutState> i2 = o2.iterator();

				return compareIterators(i1, i2);
			}

			// Compares agent indices pairwise in order, like words in a dictionary, except that
			// when one state runs out first the longer state sorts first; for example, indices
			// [1,2] come before [1].
			private int compareIterators(Iterator<OutState> i1, Iterator<OutState> i2) {

				if (i1.hasNext()) {
					if (!i2.hasNext())
						return -1;

					OutState os1 = i1.next();
					OutState os2 = i2.next();
					int r = os1.getAgentIdx().compareTo(os2.getAgentIdx());
					
					if(r==0)
						return compareIterators(i1, i2);
					return r;
				} else if (i2.hasNext())
					return 1;
				return 0;
			}
		});
	}

	public String getCommonCondition() {
		return commonCondition;
	}

	public void setCommonCondition(String commonCondition) {
		this.commonCondition = commonCondition;
	}

	/**
	 * A null common condition starts from an empty condition. Each merge returns a new
	 * PureCondition, so cond must be reassigned. When two out-states translate the same key, the
	 * later one's value wins.
	 */
	public PureCondition getWholeCaseCondition() {
		ArrayList<PureCondition> atomStateCondition = new ArrayList<PureCondition>();
		PureCondition cond = PureCondition.fromStringCondition(commonCondition);
		atomStateCondition.add(cond);
		for (SystemState s : this)
			for (OutState os : s)
				cond = cond.mergeCondition(os);

		return cond;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + commonCondition + " => " + states.toString();
	}

	public String toShortString() {
		String s = "";
		for (SystemState state : states) {
			// Every entry, including the last, is followed by a comma and a space.
			s += state.toShortString() + ", ";
		}
		return getClass().getSimpleName() + ": {" + s + "}";
	}

	public boolean hasStates() {
		return states.size() > 0;
	}

}
