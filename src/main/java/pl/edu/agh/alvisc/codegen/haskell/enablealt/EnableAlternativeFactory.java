/*
 * Builds the enable alternatives (guard prefix, conditions and transitions) for one instruction of
 * one agent at one program counter, for the Haskell LTS model generator. createActive and
 * createPassive choose a guard from the agent's mode and pc. For the four communication
 * instructions (in, out and their non-blocking forms) they pair a communication inserter with a
 * system-side (ST) inserter whose guard also requires a waiting condition on the same port. Each
 * inserter goes through createActiveInOut, which groups the host port's filtered connections into
 * EnableData, lets the inserter add entries per destination in a fixed order, expands every
 * allowed combination and appends a communication-failed alternative. Timed non-blocking
 * instructions get one more timeout alternative unless time is switched off; all other
 * instructions get a single default alternative.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbout;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.LTSListUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentCompoundConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.STInEnd;
import pl.edu.agh.alvisc.codegen.haskell.transitions.STOutEnd;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TSelect;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItem;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory;

public class EnableAlternativeFactory {
    /**
     * Shared generator that supplies agent indices, agent lookup by name, the full communication
     * graph and the no-time switch; every helper below reads it, so it must be non-null before any
     * create call.
     */
    public LTSModelGenerator gen = null;

    public EnableAlternativeFactory(LTSModelGenerator generator) {
        this.gen = generator;
    }

    /**
     * Returns a mutable list ordered as: communication alternatives, then system (ST)
     * alternatives, then the optional timeout alternative; each of the first two groups ends with
     * its own communication-failed alternative.
     */
    public List<EnableAlternative> createActive(PInstruction instr, PAgent agent,
            LTSModelGenerator.AgentIndex agentNo, String pc) {
        // Active agents are enabled here only in mode X at this pc; the passive variant uses mode
        // T instead.
        String prefix = getPrefixCondition_AM_PC("X", agentNo, pc);
        PrefixedEnableAlternativeFactory eaFactory = new PrefixedEnableAlternativeFactory(prefix, agent, pc);
        EnableDataFactory dataFactory = new EnableDataFactory(gen);

        boolean timed = false;

        // Those instructions need special treatment
        PrefixedEnableAlternativeFactory secondEaFactory;
        TransitionInserter inserter;
        TransitionInserter secondInserter;

        // Each branch pairs a communication inserter on the X-at-pc factory with an ST inserter on
        // a second factory whose prefix requires mode W at pc plus a waiting condition on the
        // instruction's port; Pnbin reuses the ST-in inserter and Pnbout the ST-out one.
        if (instr instanceof Pin) {
            String secondPrefix = getEnableAltPrefixActiveAgentSystemIn(agent, ((Pin) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent ,pc);
            inserter = new ActiveExecutesIn(dataFactory, eaFactory, (Pin) instr, agent, pc);
            secondInserter = new ActiveExecutesSTIn(dataFactory, secondEaFactory, (Pin) instr, agent, pc);
        } else if (instr instanceof Pout) {
            String secondPrefix = getEnableAltPrefixActiveAgentSystemOut(agent, ((Pout) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent ,pc);
            inserter = new ActiveExecutesOut(dataFactory, eaFactory, (Pout) instr, agent, pc);
            secondInserter = new ActiveExecutesSTOut(dataFactory, secondEaFactory, (Pout) instr, agent, pc);
        } else if (instr instanceof Pnbin) {
            String secondPrefix = getEnableAltPrefixActiveAgentSystemIn(agent, ((Pnbin) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent, pc);
            inserter = new ActiveExecutesNBIn(dataFactory, eaFactory, (Pnbin) instr, agent, pc);
            secondInserter = new ActiveExecutesSTIn(dataFactory, secondEaFactory, (Pnbin) instr, agent, pc);
            // Only the non-blocking forms can be timed, and only when their time is non-zero;
            // blocking Pin and Pout leave timed false.
            timed = ((Pnbin) instr).isTimeNonZero();
        } else if (instr instanceof Pnbout) {
            String secondPrefix = getEnableAltPrefixActiveAgentSystemOut(agent, ((Pnbout) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent ,pc);
            inserter = new ActiveExecutesNBOut(dataFactory, eaFactory, (Pnbout) instr, agent, pc);
            secondInserter = new ActiveExecutesSTOut(dataFactory, secondEaFactory, (Pnbout) instr, agent, pc);
            timed = ((Pnbout) instr).isTimeNonZero();
        } else {
            // Any other instruction yields exactly one alternative guarded by the X prefix and the
            // conditions returned by TSelect.enableCondition.
            return createDefault(prefix, TSelect.enableCondition(gen, instr, agent), instr, agent, agentNo, pc);
        }

        // USE BOTH TRANSITION INSERTERS
        List<EnableAlternative> communication = createActiveInOut(inserter, eaFactory, agentNo);
        // Built after the communication list, so in the returned list every communication
        // alternative comes before every system alternative.
        List<EnableAlternative> system = createActiveInOut(secondInserter, secondEaFactory, agentNo);

        // Mutates and returns the first list instead of building a new one; createActiveInOut
        // creates a new ArrayList per call, so the two lists are distinct.
        communication.addAll(system);
        // The timeout alternative is added only when the instruction is timed and the generator is
        // not in no-time mode; otherwise a timed instruction is treated like a blocking one.
        if (timed && !gen.getNoTime()) {
            communication.add(createTimeoutAlternative(instr, agent, agentNo, pc));
        }
        return communication;
    }

    /**
     * Same construction as createActive, except that guards require mode T at pc, and the default
     * case also requires the context agent to be running.
     */
    public List<EnableAlternative> createPassive(PInstruction instr, PAgent agent,
            LTSModelGenerator.AgentIndex agentNo, PProcedure proc, String pc) {
        String takenAndPCAt = getPrefixCondition_AM_PC("T", agentNo, pc);
        PrefixedEnableAlternativeFactory eaFactory = new PrefixedEnableAlternativeFactory(takenAndPCAt, agent, pc);
        EnableDataFactory dataFactory = new EnableDataFactory(gen);

        boolean timed = false;

        // Those instructions need special treatment
        PrefixedEnableAlternativeFactory secondEaFactory;
        TransitionInserter inserter;
        TransitionInserter secondInserter;

        // Passive ST prefixes differ from the active ones: they keep mode T and additionally
        // require the context agent to be waiting.
        if (instr instanceof Pin) {
            String secondPrefix = getEnableAltPrefixPassiveAgentSystemIn(agent, ((Pin) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent, pc);
            inserter = new PassiveExecutesIn(dataFactory, eaFactory, (Pin) instr, agent, pc);
            secondInserter = new PassiveExecutesSTIn(dataFactory, secondEaFactory, (Pin) instr, agent, pc);
        } else if (instr instanceof Pout) {
            String secondPrefix = getEnableAltPrefixPassiveAgentSystemOut(agent, ((Pout) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent, pc);
            inserter = new PassiveExecutesOut(dataFactory, eaFactory, (Pout) instr, agent, pc);
            secondInserter = new PassiveExecutesSTOut(dataFactory, secondEaFactory, (Pout) instr, agent, pc);
        } else if (instr instanceof Pnbin) {
            String secondPrefix = getEnableAltPrefixPassiveAgentSystemIn(agent, ((Pnbin) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent, pc);
            inserter = new PassiveExecutesNBIn(dataFactory, eaFactory, (Pnbin) instr, agent, pc);
            secondInserter = new PassiveExecutesSTIn(dataFactory, secondEaFactory, (Pnbin) instr, agent, pc);
            timed = ((Pnbin) instr).isTimeNonZero();
        } else if (instr instanceof Pnbout) {
            String secondPrefix = getEnableAltPrefixPassiveAgentSystemOut(agent, ((Pnbout) instr).getPortName(), pc);
            secondEaFactory = new PrefixedEnableAlternativeFactory(secondPrefix, agent, pc);
            inserter = new PassiveExecutesNBOut(dataFactory, eaFactory, (Pnbout) instr, agent, pc);
            secondInserter = new PassiveExecutesSTOut(dataFactory, secondEaFactory, (Pnbout) instr, agent, pc);
            timed = ((Pnbout) instr).isTimeNonZero();
        } else {
            // For instructions other than the four communication ones, the T-at-pc guard is
            // extended with the running-context condition before the single default alternative is
            // built.
            String prefix = LTSAgentCompoundConditionUtils.createCompoundCondition(takenAndPCAt,
                    LTSAgentAtomicConditionUtils.createCondIsContextAgentRunning(agentNo));
            return createDefault(prefix, TSelect.enableCondition(gen, instr, agent), instr, agent, agentNo, pc);
        }
        
        // The same combination routine as for active agents; only the inserters and prefixes
        // differ between the two kinds of agent.
        List<EnableAlternative> communication = createActiveInOut(inserter, eaFactory, agentNo);
        List<EnableAlternative> system = createActiveInOut(secondInserter, secondEaFactory, agentNo);
        
        communication.addAll(system);
        if (timed && !gen.getNoTime()) {
            communication.add(createTimeoutAlternative(instr, agent, agentNo, pc));
        }
        return communication;
    }

    /**
     * Guard for a passive agent's ST input: all of mode T at pc, context agent waiting, and agent
     * waiting for input on the named port, merged into one compound condition.
     */
    private String getEnableAltPrefixPassiveAgentSystemIn(PAgent agent, String portName, String pc) {
        LTSModelGenerator.AgentIndex agentIdx = gen.getAgentIdx(agent);
        PPort port = agent.getPortByName(portName);
        String prefixCondition = getPrefixCondition_AM_PC("T", agentIdx, pc);
        String conditionContextWaiting = LTSAgentAtomicConditionUtils.createCondIsContextAgentWaiting(agentIdx);
        String conditionWaiting = LTSAgentCompoundConditionUtils.createCondWaitingCIn(agentIdx, agent, port);
        return LTSAgentCompoundConditionUtils.createCompoundCondition(prefixCondition, conditionContextWaiting, conditionWaiting);
    }
    
    /**
     * Output counterpart of the passive ST-in guard; only the port-waiting condition changes to
     * its output form.
     */
    private String getEnableAltPrefixPassiveAgentSystemOut(PAgent agent, String portName, String pc) {
        LTSModelGenerator.AgentIndex agentIdx = gen.getAgentIdx(agent);
        PPort port = agent.getPortByName(portName);
        String prefixCondition = getPrefixCondition_AM_PC("T", agentIdx, pc);
        String conditionContextWaiting = LTSAgentAtomicConditionUtils.createCondIsContextAgentWaiting(agentIdx);
        String conditionWaiting = LTSAgentCompoundConditionUtils.createCondWaitingCOut(agentIdx, agent, port);
        return LTSAgentCompoundConditionUtils.createCompoundCondition(prefixCondition, conditionContextWaiting, conditionWaiting);
    }

    /**
     * Produces the alternatives for one inserter: one per combination allowed by the blacklist,
     * followed by exactly one communication-failed alternative.
     */
    private List<EnableAlternative> createActiveInOut(TransitionInserter inserter, PrefixedEnableAlternativeFactory eaFactory, LTSModelGenerator.AgentIndex agentNo) {
        // Order here is important!
        // 1. Map connections of this instruction to EnableData structure
        PPort hostPort = inserter.getHostPort();
        LinkInfoFilter filter = inserter.getLinkInfoFilter();
        // Only connections accepted by the inserter's own filter are kept, so each inserter sees
        // just the links relevant to its kind of instruction.
        PFullCommunicationGraph.LinkInfoList infos = getConnectionsFromCurrentAgentState(filter, hostPort);
        EnableData edata = mapConnectionsToEnableData(infos);

        // The EnableData is attached to the inserter before the destination insertions run;
        // getEnableAlternatives later reads conditions, transitions and blackList from this same
        // object, so swapping these steps would leave those collections empty when read.
        inserter.setEnableData(edata);
        // 2. Sort connections in predefined, static order, so "not fulfilled connections" will be at the same place in each
        // row of
        // generated conitions. This way connections' combinations from different instructions will not be redundant
        addBlockingTransitions(inserter, hostPort, edata);

        // Computed once, after all destinations are inserted, and shared by every alternative of
        // this inserter; getEnableAlternatives clones it per alternative.
        ArrayList<String> commonProcCondition = inserter.getCommonProcCondition(agentNo);

        // create EnableAlternatives for every combination in the process of clearing blacklist
        List<EnableAlternative> result = getEnableAlternatives(eaFactory, edata, commonProcCondition);

        // Now process with all connections blacklisted (EnableAlternative(C)):
        EnableAlternative ea = inserter.insertCommunicationFailed(commonProcCondition);
        // Appended last, so the failed case always follows the successful combinations in the
        // result.
        result.add(ea);

        return result;
    }

    /*
     * Connections of the host port, left only with those accepted by connectionWithInstructionFilter
     */
    private PFullCommunicationGraph.LinkInfoList getConnectionsFromCurrentAgentState(LinkInfoFilter connectionWithInstructionFilter, PPort hostPort) {
        // The graph is taken from the generator's Alvis context on every call rather than cached.
        PFullCommunicationGraph graph = gen.getAlvisContext().getFullCommunicationGraph();
        return graph.getConnectionsInfoOf(hostPort).filter(connectionWithInstructionFilter);
    }

    /**
     * Groups remote program counters by destination port; for example links to port P at pcs 3 and
     * 5 and to Q at pc 3 give P to ["3","5"] and Q to ["3"]. Duplicate pcs are kept, and per-port
     * order follows the filtered connection list.
     */
    private EnableData mapConnectionsToEnableData(PFullCommunicationGraph.LinkInfoList infos) {
        EnableData edata = new EnableData();
        for (PFullCommunicationGraph.LinkInfo info : infos) {
            if (!edata.programCountersPerDestPort.containsKey(info.destPortID)) {
                edata.programCountersPerDestPort.put(info.destPortID, new ArrayList<String>());
            }
            ArrayList<String> programCounters = edata.programCountersPerDestPort.get(info.destPortID);
            // remote program counter of the connection, grouped by destination port
            programCounters.add(info.data.remoteProgramCounter.toString());
        }
        return edata;
    }

    /**
     * Fetches and filters the host port's connections again with the inserter's filter, sorts them
     * by destination and hands each one to the inserter according to whether its owner is an
     * active or a passive agent.
     */
    private void addBlockingTransitions(TransitionInserter inserter, PPort hostPort, EnableData edata) {
        PFullCommunicationGraph graph = gen.getAlvisContext().getFullCommunicationGraph();
        LinkInfoFilter distinctConnections = inserter.getLinkInfoFilter();
        PFullCommunicationGraph.LinkInfoList infos = graph.getConnectionsInfoOf(hostPort).filter(distinctConnections);

        // Sorting uses the generator's destination comparator, so every instruction that reaches
        // the same destinations visits them in the same sequence.
        infos.sortInPlace(PFullCommunicationGraph.LinkInfoList.getByDestinationComparator(gen));
        for (PFullCommunicationGraph.LinkInfo info : infos) {
            // The destination agent is resolved from the graph's owner name for the port ID, and
            // its port is then looked up by that same ID.
            PAgent destAgent = gen.getAgentByName(graph.getOwnerAgentName(info.destPortID));
            PPort destPort = destAgent.getPortByID(info.destPortID);
            if (destAgent instanceof PActiveAgent) {
                inserter.insertDestinationActiveAgent(info, destAgent, destPort);
            } else if (destAgent instanceof PPassiveAgent) {
                inserter.insertDestinationPassiveAgent(info, destAgent, destPort);
            } else {
                // Any agent type other than active or passive stops generation here with an
                // exception.
                throw new IllegalArgumentException("agent is neither active nor passive");
            }
        }
    }

    /*
     * Creating enable alternatives after connections' blacklist's has been prepared
     */
    private List<EnableAlternative> getEnableAlternatives(PrefixedEnableAlternativeFactory eaFactory, EnableData edata, ArrayList<String> cond) {
        // Walks the condition combinations and transition combinations in lockstep, both generated
        // under the same blacklist mask; because conditions and transitions are filled in pairs,
        // combination i of one belongs with combination i of the other.
        List<EnableAlternative> result = new ArrayList<EnableAlternative>();

        Iterator<ArrayList<String>> cIt = LTSListUtils.getAllCombinations(edata.conditions, edata.blackList).iterator();
        Iterator<ArrayList<TransitionItem>> tIt = LTSListUtils.getAllCombinations(edata.transitions, edata.blackList).iterator();

        while (cIt.hasNext() && tIt.hasNext()) {
            @SuppressWarnings("unchecked")
            ArrayList<String> c = (ArrayList<String>) cond.clone();
            c.add(LTSAgentCompoundConditionUtils.createCompoundCondition(cIt.next()));

            EnableAlternative ea = eaFactory.createInstance();
            ea.addConditions(c);
            ea.addTransitions(tIt.next());

            result.add(ea);
        }
        // These checks run only with assertions enabled; without them, any surplus combinations in
        // either iterator are silently dropped.
        assert (!cIt.hasNext()) : "cIt still has members to show: " + cIt.next();
        assert (!tIt.hasNext()) : "tIt still has members to show: " + tIt.next();

        return result;
    }

    // simplifies creating enable alternative
    static class PrefixedEnableAlternativeFactory {
        private String prefix; // common prefix
        private String hostAgentName;
        private String programCounter;

        /**
         * Only the agent's name is kept, not the agent itself.
         */
        private PrefixedEnableAlternativeFactory(String prefix, PAgent agent, String programCounter) {
            this.prefix = prefix;
            this.hostAgentName = agent.getName();
            this.programCounter = programCounter;
        }

        /**
         * Creates empty instance, which is later used to specify, how to modify enable alternative
         */
        public EnableAlternative createNullInstance() {
            return new NullEnableAlternative(prefix, hostAgentName, programCounter);
        }

        EnableAlternative createInstance() {
            return new EnableAlternative(prefix, hostAgentName, programCounter);
        }
    }

    /**
     * Working state for one inserter: conditions and transitions are parallel collections whose
     * positions correspond, and blackList masks which combinations of them are expanded.
     */
    static class EnableData {
        Collection<String> conditions = new ArrayList<String>();
        Collection<TransitionItem> transitions = new ArrayList<TransitionItem>();

        // Requested processcounter for each connection's destination port
        Map<PortID, ArrayList<String>> programCountersPerDestPort = new HashMap<PortID, ArrayList<String>>();
        LTSListUtils.CaseMaskList blackList = new LTSListUtils.CaseMaskList();

        /**
         * Adding both together keeps the two collections the same length and aligned by position,
         * which getEnableAlternatives relies on.
         */
        public void insertConditionAndTransition(String condition, TransitionItem transition) {
            conditions.add(condition);
            transitions.add(transition);
        }
    }

    /**
     * Builds a one-element list with a single transition from TransitionItemFactory; when
     * conditions is null the alternative is guarded by the prefix alone.
     */
    private List<EnableAlternative> createDefault(String prefix, Collection<String> conditions, PInstruction instr, PAgent agent,
            LTSModelGenerator.AgentIndex agentNo, String pc) {
        List<EnableAlternative> result = new ArrayList<EnableAlternative>();

        TransitionItem ti = TransitionItemFactory.create(instr, TransitionItemFactory.TransitionPredicate.createAgentTransitionPredicate(instr, agent, pc));
        EnableAlternative ea = new EnableAlternative(prefix, agent.getName(), pc);
        ea.addTransition(ti);

        if (conditions != null) {
            ea.addConditions(conditions);
        }
        result.add(ea);

        return result;
    }

    /**
     * Guard for an active agent's ST input: mode W at pc together with the agent waiting for input
     * on the named port; unlike the passive form it has no context condition.
     */
    private String getEnableAltPrefixActiveAgentSystemIn(PAgent agent, String portName, String pc) {
        LTSModelGenerator.AgentIndex agentIdx = gen.getAgentIdx(agent);
        PPort port = agent.getPortByName(portName);
        String prefixCondition = getPrefixCondition_AM_PC("W", agentIdx, pc);
        String conditionWaiting = LTSAgentCompoundConditionUtils.createCondWaitingCIn(agentIdx, agent, port);
        return LTSAgentCompoundConditionUtils.createCompoundCondition(prefixCondition, conditionWaiting);
    }

    /**
     * Output counterpart of the active ST-in guard, using the waiting-for-output condition
     * instead.
     */
    private String getEnableAltPrefixActiveAgentSystemOut(PAgent agent, String portName, String pc) {
        LTSModelGenerator.AgentIndex agentIdx = gen.getAgentIdx(agent);
        PPort port = agent.getPortByName(portName);
        String prefixCondition = getPrefixCondition_AM_PC("W", agentIdx, pc);
        String conditionWaiting = LTSAgentCompoundConditionUtils.createCondWaitingCOut(agentIdx, agent, port);
        return LTSAgentCompoundConditionUtils.createCompoundCondition(prefixCondition, conditionWaiting);
    }

    /**
     * Combines a mode condition and an at-pc condition into one compound condition and joins it
     * with the guard separator. Callers pass X for active agents, T for passive ones and W for ST
     * and timeout guards; the mode check is an assertion only, so with assertions off any string
     * reaches createCondHasMode.
     */
    private String getPrefixCondition_AM_PC(String agentMode, LTSModelGenerator.AgentIndex agentIdx, String pc) {
        assert (agentMode.equals("X") || agentMode.equals("T") || agentMode.equals("W")) : "Only X and T and Wmodes are possible for enabled agents";

        String modeEqs = LTSAgentAtomicConditionUtils.createCondHasMode(agentIdx, agentMode);
        String pcAt = LTSAgentAtomicConditionUtils.createCondAtPc(agentIdx, pc);
        String conditions = LTSAgentCompoundConditionUtils.createCompoundCondition(modeEqs, pcAt);
        return LTSStringUtils.wsJoin("  |", conditions);
    }

    /**
     * Reached only when timed is set, which happens only for Pnbin and Pnbout, so the else branch
     * handles Pnbout with an ST-out end transition.
     */
    private EnableAlternative createTimeoutAlternative(PInstruction instr, PAgent agent, LTSModelGenerator.AgentIndex agentNo, String pc) {
        TransitionItem ti;
        if (instr instanceof Pnbin) {
            ti = new STInEnd(instr, agent, pc);
        } else {
            ti = new STOutEnd(instr, agent, pc);
        }
        Collection<TransitionItem> tis = Arrays.asList(ti);
        // The timeout alternative carries just one transition and no conditions beyond its prefix.
        String prefix = getTimeoutPrefix(agentNo, pc);
        return new EnableAlternative(prefix, tis, agent.getName(), pc);
    }

    /**
     * Timeout guard: mode W at pc combined with the context-list check that a timeout is present
     * for this agent and pc.
     */
    private String getTimeoutPrefix(LTSModelGenerator.AgentIndex agentNo, String pc) {
        String prefix = getPrefixCondition_AM_PC("W", agentNo, pc);

        String timeoutCondition = LTSAgentContextListUtils.ciHasCTimeout(agentNo, pc);
        prefix = LTSAgentCompoundConditionUtils.createCompoundCondition(prefix, timeoutCondition);

        return prefix;
    }
}
