package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;

/**
 * State in which the system can exist
 * <br>
 * Possible combination of agent states
 * 
 * 
 */
public class SystemState implements Iterable<OutState> {

	private HashMap<LTSModelGenerator.AgentIndex, OutState> states = new HashMap<LTSModelGenerator.AgentIndex, OutState>();

	private SystemState() {
	}

	public static SystemState createWithStates(OutState... states) {
		SystemState sys = new SystemState();
		sys.insert(states);
		return sys;
	}

	/**
	 * Create instance of SystemState
	 */
	public static SystemState newInstance() {
		return new SystemState();
	}

	@Override
	public Iterator<OutState> iterator() {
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
			}

			// agents are visited in ascending index order, skipping missing ones
			private OutState getNext() {
				OutState as = null;
				while ((as = states.get(new LTSModelGenerator.AgentIndex(index))) == null)
					index++;
				index++;
				return as;
			}
		};
	}
	
	public OutState getOutStateByAgentIdx(LTSModelGenerator.AgentIndex agentIndex) {
		OutState os = states.get(agentIndex);
		if(os==null)
			os = new OutStateBuilder(agentIndex).createUnchanged();
		return os;
	}

	public void insert(OutState... states) {
		for (OutState s : states)
			insert(s);
	}

	public void insert(OutState states) {
		this.states.put(states.getAgentIdx(), states);
	}

	public PureCondition getWholeCaseCondition() {
		PureCondition c = PureCondition.newInstance();
		for( OutState o : this )
			c = c.mergeCondition(o);
		return c;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + getWholeCaseCondition() + " => " + states.toString();
	}

	public void insert(SystemState state) {
		for( OutState s : state )
			insert(s);
	}

	public String toShortString() {
		LTSModelGenerator.AgentIndex[] result = states.keySet().toArray(new LTSModelGenerator.AgentIndex[0]);
		Arrays.sort(result);
		return Arrays.toString(result);
	}

}
