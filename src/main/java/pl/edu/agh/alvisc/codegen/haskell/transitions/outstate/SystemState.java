package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;

/**
 * Represents system state in generated LTS during analysis of one transition.
 * 
 */
public class SystemState implements Iterable<OutState> {
	// contains outstates for each agent for which state is affected
	private HashMap<AgentIndex, OutState> states = new HashMap<AgentIndex, OutState>();

	private SystemState() {

	}

	public static SystemState createWithStates(OutState... states) {
		SystemState sys = new SystemState();
		sys.insert(states);
		return sys;
	}

	public static SystemState newInstance() {
		return new SystemState();
	}

	/**
	 * Returns iterator for this collection of states
	 */
	public Iterator<OutState> iterator() {
		// Probes new AgentIndex(1), 2, 3 and so on, so states come out in ascending index order.
		// Every key must be reachable this way, because getNext only stops when it finds an entry.
		// The size is taken when the iterator is created.
		return new Iterator<OutState>() {
			int index = 1;
			int visited = 0;
			int size = states.size();

			@Override
			public boolean hasNext() {
				return size > visited;
			}

			@Override
			public OutState next() {
				OutState as = getNext();
				visited++;
				return as;
			}

			@Override
			public void remove() {
				/** NOP */
			}

			private OutState getNext() {
				OutState as = null;

				while ((as = states.get(new AgentIndex(index))) == null) {
					index++;
				}

				index++;

				return as;
			}

		};
	}

	/**
	 * An agent with no stored state gets a fresh unchanged out state. That state is not stored in
	 * this system state.
	 */
	public OutState getOutStateByAgentIdx(AgentIndex agentIndex) {
		OutState os = states.get(agentIndex);

		if (os == null) {
			os = new OutStateBuilder(agentIndex).createUnchanged();
		}

		return os;
	}

	public void insert(OutState... states) {
		for (OutState s : states) {
			insert(s);
		}
	}

	public void insert(OutState state) {
		this.states.put(state.getAgentIdx(), state);
	}

	/**
	 * Merge pure conditions for all system states and return effect for whole
	 * system
	 */
	public PureCondition getWholeCaseCondition() {
		// Starts from an empty condition and merges the out states in agent-index order.
		PureCondition c = PureCondition.newInstance();

		for (OutState o : this) {
			c = c.mergeCondition(o);
		}

		return c;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + ": " + getWholeCaseCondition() + " => " + states.toString();
	}

	/**
	 * Copies the other state's entries. They replace this state's entries for the same agents.
	 */
	public void insert(SystemState state) {
		for (OutState s : state) {
			insert(s);
		}
	}

	/**
	 * Contains only indices of agents, sorted
	 */
	public String toShortString() {
		// Sorting makes the output independent of HashMap ordering.
		AgentIndex[] result = states.keySet().toArray(new AgentIndex[0]);

		Arrays.sort(result);

		return Arrays.toString(result);
	}

}
