package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.codegen.haskell.LTSAgentCompoundConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItem;

public class EnableAlternative {

	private String prefix;
	private Collection<String> conditions = new ArrayList<String>();
	private Collection<TransitionItem> items = new ArrayList<TransitionItem>();
	private String agentName;
	private String pc;

	EnableAlternative(String prefix, String agentName, String pc) {
		this.prefix = prefix;
		this.agentName = agentName;
		this.pc = pc;
	}

	EnableAlternative(String prefix, Collection<TransitionItem> items, String agentName, String pc) {
		this.prefix = prefix;
		this.items = items;
		this.agentName = agentName;
		this.pc = pc;
	}

	/**
	 * Adds the {@link TransitionItem} to collections.
	 */
	public void addTransition(TransitionItem item) {
		items.add(item);
	}

	public void addCondition(String condition) {
		conditions.add(condition);
	}

	private void singleLineAlternative(LTSModelGenerator gen, String prefix, Collection<String> conditions,
			Collection<TransitionItem> transitions, PAgent ownerAgent, String pc) {
		Objects.requireNonNull(transitions);

		ArrayList<String> conditionsToJoin = mergeConditionsIntoList(prefix, conditions);
		String conditionsStr = LTSAgentCompoundConditionUtils.createCompoundCondition(conditionsToJoin);

		assert (transitions.size() > 0);
		String transitionItemsStr = LTSStringUtils.join(", ", transitions,
				new LTSStringUtils.ToString<TransitionItem>() {
					@Override
					public String toString(TransitionItem ti) {
						return ti.getTransitionPredicate();
					}
				});

		PrintStream out = gen.getOutStream();
		out.append(conditionsStr);
		out.append(" = [");
		out.append(transitionItemsStr);
		out.append("]");
		addTransitionsToCodeGenerator(gen, transitions, ownerAgent, pc);
	}

	private void addTransitionsToCodeGenerator(LTSModelGenerator gen, Collection<TransitionItem> transitions,
			PAgent ownerAgent, String pc) {
		for (TransitionItem s : transitions) {
			gen.addNewTransitionItem(s, ownerAgent, Integer.parseInt(pc));
		}
	}

	private ArrayList<String> mergeConditionsIntoList(String prefix, Collection<String> conditions) {
		ArrayList<String> conditionsToJoin = new ArrayList<>();
		conditionsToJoin.add(prefix);
		if (conditions != null)
			conditionsToJoin.addAll(conditions);
		return conditionsToJoin;
	}

	/**
	 * Print the whole line of agent.
	 */
	public void print(LTSModelGenerator gen) {
		singleLineAlternative(gen, prefix, conditions, items, gen.getAgentByName(agentName), pc);
		gen.getOutStream().println();
	}

	/**
	 * Adds all given conditions.
	 */
	public void addConditions(Collection<String> c) {
		conditions.addAll(c);
	}

	public void addTransitions(ArrayList<TransitionItem> transitions) {
		items.addAll(transitions);
	}

	@Override
	public String toString() {
		return prefix + " && " + LTSStringUtils.andJoin(conditions) + " = [" + LTSStringUtils.join(", ", items) + "]";
	}
}
