/*
 * Builds and prints one guard line of generated code, a condition followed by a bracketed list of
 * transition predicates. An instance collects a prefix, extra condition strings and transition
 * items. print then writes "guard = [t1, t2]" to the generator's output stream and registers every
 * transition with the generator under the owning agent and numeric pc. createSimple builds the
 * prefix from the agent's mode and pc checks and wraps a single transition.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentCompoundConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItem;

public class EnableAlternative {

    private String prefix;
    private Collection<String> conditions = new ArrayList<String>();
    /**
     * The four-argument constructor keeps the caller's collection itself, so later addTransition
     * calls also change the caller's list.
     */
    private Collection<TransitionItem> items = new ArrayList<TransitionItem>();
    private String agentName;
    /**
     * Held as text but must parse as a decimal int when print runs, or Integer.parseInt throws.
     */
    private String pc;

    public EnableAlternative(String prefix, String agentName, String pc) {
        this.prefix = prefix;
        this.agentName = agentName;
        this.pc = pc;
    }

    public EnableAlternative(String prefix, Collection<TransitionItem> items, String agentName, String pc) {
        this.prefix = prefix;
        this.items = items;
        this.agentName = agentName;
        this.pc = pc;
    }

    public void addTransition(TransitionItem item) {
        items.add(item);
    }

    public void addCondition(String condition) {
        conditions.add(condition);
    }

    private void singleLineAlternative(LTSModelGenerator gen, String prefix, Collection<String> conditions,
            Collection<TransitionItem> transitions, PAgent ownerAgent, String pc) {
        // Null transitions fail at once; the non-empty check below runs only when assertions are
        // enabled.
        Objects.requireNonNull(transitions);

        //Append guards
        ArrayList<String> conditionsToJoin = mergeConditionsIntoList(prefix, conditions);
        // The prefix is the first operand, so the guard reads prefix followed by the collected
        // conditions in insertion order.
        String conditionsStr = LTSAgentCompoundConditionUtils.createCompoundCondition(conditionsToJoin);

        //Append transitions
        assert transitions.size() > 0;
        String transitionItemsStr = LTSStringUtils.join(", ", transitions,
                new LTSStringUtils.ToString<TransitionItem>() {
                    @Override
                    public String toString(TransitionItem ti) {
                        return ti.getTransitionPredicate().toString();
                    }
                });

        //Print guards and transitions
        PrintStream out = gen.getOutStream();

        out.append(conditionsStr);
        out.append(" = [");
        out.append(transitionItemsStr);
        out.append("]");

        // Registration comes after the text is written, so a bad pc throws only once the guard
        // line is already on the stream.
        addTransitionsToCodeGenerator(gen, transitions, ownerAgent, pc);
    }

    private void addTransitionsToCodeGenerator(LTSModelGenerator gen, Collection<TransitionItem> transitions,
            PAgent ownerAgent, String pc) {
        for (TransitionItem s : transitions) {
            gen.addNewTransitionItem(s, ownerAgent, Integer.parseInt(pc));
        }
    }

    private ArrayList<String> mergeConditionsIntoList(String prefix, Collection<String> conditions) {
        ArrayList<String> conditionsToJoin = new ArrayList<String>();
        // The prefix is always added, even when it is null; a null conditions collection simply
        // leaves the prefix as the only entry.
        conditionsToJoin.add(prefix);
        if (conditions != null) {
            conditionsToJoin.addAll(conditions);
        }
        return conditionsToJoin;
    }

    public void print(LTSModelGenerator gen) {
        singleLineAlternative(gen, prefix, conditions, items, gen.getAgentByName(agentName), pc);
        // Ends the alternative with a newline, giving one alternative per output line.
        gen.getOutStream().println();
    }

    public void addConditions(Collection<String> c) {
        conditions.addAll(c);
    }

    public void addTransitions(ArrayList<TransitionItem> transitions) {
        items.addAll(transitions);
    }

    @Override
    public String toString() {
        // Joins with a literal " && " and andJoin rather than through createCompoundCondition,
        // which print uses.
        return prefix + " && " + LTSStringUtils.andJoin(conditions) + " = [" + LTSStringUtils.join(", ", items) + "]";
    }

    public static EnableAlternative createSimple(PInstruction instr, PAgent agent, LTSModelGenerator.AgentIndex idx,
            String pcstr, String mode, TransitionItem transitionItem, String conditions) {
        List<String> conds = new ArrayList<String>();

        // Active agents are checked against the given mode. Other agents must be in mode "T", and
        // the mode argument only chooses between "context agent running" (mode "X") and "waiting"
        // (any other value).
        if (agent instanceof PActiveAgent) {
            conds.add(LTSAgentAtomicConditionUtils.createCondHasMode(idx, mode));
            conds.add(LTSAgentAtomicConditionUtils.createCondAtPc(idx, pcstr));
        } else {
            conds.add(LTSAgentAtomicConditionUtils.createCondHasMode(idx, "T"));
            conds.add(LTSAgentAtomicConditionUtils.createCondAtPc(idx, pcstr));
            // A null mode throws here for non-active agents.
            if (mode.equals("X")) {
                conds.add(LTSAgentAtomicConditionUtils.createCondIsContextAgentRunning(idx));
            } else {
                conds.add(LTSAgentAtomicConditionUtils.createCondIsContextAgentWaiting(idx));
            }
        }
        // Optional extra guard text is appended as one more operand of the compound condition.
        if (conditions != null)
            conds.add(conditions);

        String enablePrefix = "  |";
        // The whole compound condition becomes the prefix, so print later combines it again with
        // any conditions added afterwards.
        String prefix = LTSStringUtils.wsJoin(enablePrefix, LTSAgentCompoundConditionUtils.createCompoundCondition(conds));
        ArrayList<TransitionItem> transitions = new ArrayList<TransitionItem>();
        transitions.add(transitionItem);

        return new EnableAlternative(prefix, transitions, agent.getName(), pcstr);
    }

}
