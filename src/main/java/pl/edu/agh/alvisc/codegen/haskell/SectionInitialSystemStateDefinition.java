/*
 * Writes the Haskell section holding each agent's initial state and the tuple s0 built from those
 * states. When the model declares any ports, it also writes three helper functions per agent,
 * named through ModelMethodUtils.isAwakable, ModelMethodUtils.awake and
 * ModelMethodUtils.isWithinContextOf. generate drives everything in a fixed order and always walks
 * agents in code order, so names and tuple positions line up. The isAwakable and awake helpers are
 * built during gen.forEach: each filtered communication-graph link of a port becomes one guarded
 * case, and an otherwise guard closes the function. The isWithinContext helper takes two passes: a
 * task collects calling conditions into a map during gen.forEach, and only afterwards printResult
 * writes them out sorted.
 */
package pl.edu.agh.alvisc.codegen.haskell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFCommGraphConnectionItem;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.AgentTypeSpecificCodeGeneratorTask;
import pl.edu.agh.alvisc.codegen.CodeGeneratorTask;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentCompoundConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.ModelMethodUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;

class SectionInitialSystemStateDefinition extends SubSectionGenerator {

	SectionInitialSystemStateDefinition(LTSModelGenerator parentGenerator,
			PAbstractExpressionPrinter printer) {
		super(parentGenerator, printer);
	}

	@Override
	void generate() {
		gen.output.println(LTSStringUtils.COMMENT_LINE);
		gen.output.println("");
		gen.output.println("-- | Auxiliary functions used in the enable and fire functions.");
		gen.output.println("");		
		
		// Agent states from passive agent definitions
		
		for(PAgent agent : gen.getCodeOrderedAgentList()) {
			if( agent instanceof PPassiveAgent ) {			
				gen.output.println(gen.generateInitAgentState((PPassiveAgent)agent));
				gen.output.println();
			}
		}
		
		// Passive and active agents
		for ( PAgent agent : gen.getCodeOrderedAgentList()) {
			// The binding name is appended without a line break, so it and the state produced by
			// generateS0AgentState end up on one line.
			gen.output.append(ModelMethodUtils.initialState(agent));
			gen.output.println(gen.generateS0AgentState(agent));
			gen.output.println();
		}
		
		
		// definition of s0
		gen.output.println("s0 :: State");
		gen.output.append("s0 = (");
		// The comma flag puts separators only between entries: with two agents the line reads s0 =
		// (a, b), and with no agents it reads s0 = ().
		boolean comma = false;
		// This uses the same code order as the bindings above, so each tuple position names the
		// matching agent's initial state.
		for ( PAgent agent : gen.getCodeOrderedAgentList() ) {
			if (comma)
				gen.output.append(", ");
			gen.output.append(ModelMethodUtils.initialState( agent ));
			comma = true;
		}
		gen.output.println(")");
		
		
		// The three helpers are emitted only when the context reports declared ports; the output
		// order is isAwakable, then awake, then isWithinContext.
		if ( gen.getAlvisContext().anyPortsDeclared() ) {
			printIsAwakable();
			printAwake();
			printIsWithinContext();
		}
	}
	
	
    /**
     * For each procedure of a passive agent, collects the active agents in whose context the
     * procedure's port is called, together with the conditions of those calls. The map is filled
     * during gen.forEach and must be printed afterwards through printResult.
     */
    private static class IsWithinContextGenerator implements AgentTypeSpecificCodeGeneratorTask {
    	private LTSModelGenerator gen;
    	private PPassiveAgent currentAgent;
    	
    	public IsWithinContextGenerator(LTSModelGenerator generator) {
    		gen = generator;
    	}
    	
		@Override
		public void initTask() {}

		@Override
		public void startOfAgent(PActiveAgent pagent) {}

		@Override
		public void startOfAgent(PPassiveAgent pagent) {
			// Remembered so that startOfProcedure, which receives only the procedure, can key its
			// entries by the owning passive agent.
			currentAgent = pagent;
		}

		@Override
		public void startOfProcedure(PProcedure proc) {
			// The visitor gathers from the full communication graph each context active agent that
			// calls this procedure's port, together with its list of calling conditions.
			GetContextAgentsAndConditions visitor = new GetContextAgentsAndConditions(gen);
			PFullCommunicationGraph graph = gen.getAlvisContext().getFullCommunicationGraph();
			graph.getContextActiveAgentsCallerOf(proc.getPort().getPID(), visitor);
			ArrayList<GetContextAgentsAndConditions.ActiveAgentAndTheirCallCondition> conditions = visitor.getResult();
			for (  GetContextAgentsAndConditions.ActiveAgentAndTheirCallCondition e : conditions ) {				
				PAgent agent = gen.getAgentByIdx(e.activeAgentIndex);
				CaseKey k = new CaseKey();
				k.activeAgent = agent;
				k.passiveAgent = currentAgent;
				k.procedure = proc;
				// The first condition list for an (active agent, passive agent, procedure) triple
				// creates its CaseValue; later lists for the same triple are appended, so one
				// header gets several guards.
				if( result.containsKey(k) == false ) {
					CaseValue cv = new CaseValue();
					result.put(k, cv);
				}
				CaseValue cv = result.get(k);
				cv.add(e.callingConditions);
			}
		}

		@Override
		public void execute(PActiveAgent aagent, Integer pc, PInstruction instruction) {}

		@Override
		public void execute(PPassiveAgent pagent, Integer pc, PProcedure proc,
				PInstruction instruction) {}

		@Override
		public void endOfProcedure(PProcedure proc) {}

		@Override
		public void endOfAgent(PActiveAgent aagent) {
			currentAgent = null;
		}

		@Override
		public void endOfAgent(PPassiveAgent pagent) {}

		@Override
		public void finishTask() {}

		public void printResult(LTSModelGenerator gen) {
			// HashMap iteration order is unspecified, so the keys are copied and sorted by active
			// agent, then passive agent, then procedure to give a stable output order.
			ArrayList<CaseKey> toSorted = new ArrayList<CaseKey>(result.keySet());
			Collections.sort(toSorted, new Comparator<CaseKey>() {				
				@Override
				public int compare(CaseKey arg0, CaseKey arg1) {
					int comparison = arg0.activeAgent.compareTo(arg1.activeAgent);
					if( comparison != 0 )
						return comparison;
					comparison = arg0.passiveAgent.compareTo(arg1.passiveAgent);
					if( comparison != 0 )
						return comparison;
					comparison = arg0.procedure.compareTo(arg1.procedure);
					return comparison;
				}
			});
			// Each key prints a header line made of the active agent's function name, the port
			// constructor and the system parameters. Then comes one guard yielding HS_TRUE per
			// collected condition list, an otherwise guard yielding HS_FALSE, and a blank line.
			for ( CaseKey key : toSorted ) {
				final String header =
						LTSStringUtils.wsJoin(
						ModelMethodUtils.isWithinContextOf(key.activeAgent),
						key.getFullProcedureNameStr(),
						gen.getSystemParamStr()
						);
				gen.output.println(header);
				for( ArrayList<String> conditions : result.get(key) ) {
					gen.output.append("  | ");
					gen.output.append(LTSAgentCompoundConditionUtils.createCompoundCondition(conditions));
					gen.output.append(" = ");
					gen.output.append(HaskellKeywords.HS_TRUE.toString());
					gen.output.println();
				}
				gen.output.append("  | ");
				gen.output.append(HaskellKeywords.HS_OTHERWISE_METHOD.toString());
				gen.output.append(" = ");
				gen.output.append(HaskellKeywords.HS_FALSE.toString());
				gen.output.println();
				gen.output.println();
			}
			
		}
		
		/**
		 * Filled by startOfProcedure and read by printResult; an entry is created only just before
		 * a condition list is added to it, so no key is printed without guards.
		 */
		private HashMap<CaseKey, CaseValue> result = new HashMap<CaseKey, CaseValue>();		
		
		
		/**
		 * Equality and hash use all three fields and tolerate nulls, so entries for the same
		 * triple merge in the map; the fields must not change after a key is stored, or lookups
		 * will miss it.
		 */
		private static class CaseKey {
			public PAgent activeAgent;
			public PAgent passiveAgent;
			public PProcedure procedure;
			
			@Override
			public int hashCode() {
				final int prime = 31;
				int result = 1;
				result = prime * result
						+ ((activeAgent == null) ? 0 : activeAgent.hashCode());
				result = prime * result
						+ ((passiveAgent == null) ? 0 : passiveAgent.hashCode());
				result = prime * result
						+ ((procedure == null) ? 0 : procedure.hashCode());
				return result;
			}

			/**
			 * Names the procedure as the port value constructor of its passive agent, built by the
			 * same helper that the awake and isAwakable bodies use for their key predicate.
			 */
			public CharSequence getFullProcedureNameStr() {
				return LTSHaskellTypesUtils.toValidPortValueConstructor(passiveAgent, procedure);
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				CaseKey other = (CaseKey) obj;
				if (activeAgent == null) {
					if (other.activeAgent != null)
						return false;
				} else if (!activeAgent.equals(other.activeAgent))
					return false;
				if (passiveAgent == null) {
					if (other.passiveAgent != null)
						return false;
				} else if (!passiveAgent.equals(other.passiveAgent))
					return false;
				if (procedure == null) {
					if (other.procedure != null)
						return false;
				} else if (!procedure.equals(other.procedure))
					return false;
				return true;
			}  
			
			
		}
		
		/**
		 * Holds condition lists in insertion order; each inner list becomes one compound guard
		 * when printed.
		 */
		private static class CaseValue implements Iterable<ArrayList<String>> {
			public ArrayList<ArrayList<String>> callConditionsList = new ArrayList<ArrayList<String>> ();
			
			public void add(ArrayList<String> callConditions) {
				callConditionsList.add(callConditions);
			}
			

			@Override
			public Iterator<ArrayList<String>> iterator() {
				return callConditionsList.iterator();
			}
			
		}    	
    }
    
    
    /**
     * The traversal must finish before printResult, because the map stays empty until gen.forEach
     * has visited the procedures.
     */
    private void printIsWithinContext() {
    	gen.output.println();
    	IsWithinContextGenerator task = new IsWithinContextGenerator(gen);
    	gen.forEach(task);
    	task.printResult(gen);
    	gen.output.println();
    }
	
	
	private void printIsAwakable() {
		gen.output.println();
		gen.output.append(isAwakableDefinition());
		gen.output.println();
	}
	/**
	 * Builds one function per agent from a header, case lines and a footer, and joins the agent
	 * functions with line breaks. When an agent has no matching links the body is left out, so no
	 * empty guard line is produced.
	 */
	public String isAwakableDefinition() {
		ArrayList<String> agents = new ArrayList<String>();
		gen.forEach(new CodeGeneratorTask() {
			
			@Override
			public void startOfAgent(PAgent agent) {				
				String header = isAwakableHeader(agent);
				PFullCommunicationGraph graph = gen.getAlvisContext().getFullCommunicationGraph();
				String body = isAwakableBody(agent, graph, gen);
				String footer = isAwakableFooter();
				String function = LTSStringUtils.pipeNewLineJoin(2, header, body, footer);
				if (body.isEmpty()) {
					function = LTSStringUtils.pipeNewLineJoin(2, header, footer);
				}
				agents.add(function);
			}
			
			@Override
			public void endOfAgent(PAgent agent) {}
			
			@Override
			public void execute(PAgent agent, Integer instructionPointer,
					PInstruction instr) {}
		});
		return LTSStringUtils.newLineJoin(agents);
	}

	public static String isAwakableHeader(PAgent agent) {
		String functionName = ModelMethodUtils.isAwakable(agent);
		String agentStateParam = "(am,pc,ci,pv)";
		String keyParam = "key";
		return LTSStringUtils.wsJoin(functionName, agentStateParam, keyParam);
	}

	/**
	 * Only ports able to start communication are used, and each link kept by the distinct
	 * input/output filter yields one case. A case is true when the agent's context list includes
	 * the port predicate and the key equals the callee's port constructor. For example, a port
	 * with two kept links gives two case lines, while no ports or no links give an empty string.
	 */
	public static String isAwakableBody(PAgent agent,
				PFullCommunicationGraph graph,
				AgentSource agentSource) {
		ArrayList<String> cases = new ArrayList<String>();
		for (PPort port : agent.getPortsByCodeOrderAbleToInitializeCommunication()) {			
			PFullCommunicationGraph.LinkInfoList connections = 
					graph.getConnectionsInfoOf(port).filter(
						LinkInfoFilterFactory.distinctInputOutputCommunicationFilter()
					);
			for (PFullCommunicationGraph.LinkInfo c : connections) {
				String calleeAgentName =
						graph.getOwnerAgentName(c.destPortID);
				// The callee is found by the name of the agent that owns the link's destination
				// port, and its port by that port ID.
				PAgent calleeAgent = agentSource.getAgentByName(calleeAgentName);
				PPort calleePort = calleeAgent.getPortByID(c.destPortID);
				
				// A link with any OUT item uses the output predicate for this agent's port; every
				// other link uses the input predicate.
				String portPredicate = c.hasOneOfType(PFCommGraphConnectionItem.Type.OUT)?
						LTSAgentPredicateUtils.createCOutPredicate(agent, port) :
						LTSAgentPredicateUtils.createCInPredicate(agent, port);
				String fullPortName = 
						LTSHaskellTypesUtils.toValidPortValueConstructor(calleeAgent, calleePort);
				String contextListIncludesPredicate = LTSAgentContextListUtils.createCondContextListIncludes(portPredicate);
				String keyPredicate = LTSAgentPredicateUtils.createKeyPredicate(fullPortName);
				String condition = LTSStringUtils.andJoin(contextListIncludesPredicate, keyPredicate);
				
				String line = LTSStringUtils.wsJoin(
						condition,
						HaskellKeywords.HS_FUNCTION_BODY_PREFIX,						
						HaskellKeywords.HS_TRUE
					);
				cases.add(line);
			}
		}
		return LTSStringUtils.pipeNewLineJoin(cases,2);
	}

	/**
	 * Fallback guard: any key not matched by a case above yields HS_FALSE.
	 */
	public static String isAwakableFooter() {
		return LTSStringUtils.wsJoin(
				HaskellKeywords.HS_OTHERWISE_METHOD, 
				HaskellKeywords.HS_FUNCTION_BODY_PREFIX, 
				HaskellKeywords.HS_FALSE);
	}
	

	private void printAwake() {
		gen.output.println();
		gen.output.append(awakeDefinition());
		gen.output.println();
	}
	/**
	 * Uses the same per-agent assembly as isAwakableDefinition, but each case returns an updated
	 * agent state instead of a boolean.
	 */
	public String awakeDefinition() {
		ArrayList<String> agents = new ArrayList<String>();
		gen.forEach(new CodeGeneratorTask() {
			
			@Override
			public void startOfAgent(PAgent agent) {				
				String header = awakeHeader(agent);
				PFullCommunicationGraph graph = gen.getAlvisContext().getFullCommunicationGraph();
				String body = awakeBody(agent, graph, gen);
				String footer = awakeFooter();
				String function = LTSStringUtils.pipeNewLineJoin(2, header, body, footer);
				if (body.isEmpty()) {
					function = LTSStringUtils.pipeNewLineJoin(2, header, footer);
				}
				agents.add(function);
			}
			
			@Override
			public void endOfAgent(PAgent agent) {}
			
			@Override
			public void execute(PAgent agent, Integer instructionPointer,
					PInstruction instr) {}
		});
		return LTSStringUtils.newLineJoin(agents);
	}
	

	public static String awakeHeader(PAgent agent) {
		String functionName = ModelMethodUtils.awake(agent);
		// The whole state is bound as s so that the otherwise case from awakeFooter can return it
		// unchanged.
		String agentStateParam = "s@(am,pc,ci,pv)";
		String keyParam = "key";
		return LTSStringUtils.wsJoin(functionName, agentStateParam, keyParam);
	}

	public static String awakeBody(PAgent agent,
				PFullCommunicationGraph graph,
				AgentSource agentSource) {
		ArrayList<String> cases = new ArrayList<String>();
		// Unlike isAwakableBody, this walks all ports in code order, not just those able to start
		// communication.
		for (PPort port : agent.getPPortsByCodeOrder()) {			
			PFullCommunicationGraph.LinkInfoList connections = 
					graph.getConnectionsInfoOf(port).filter(
						LinkInfoFilterFactory.distinctInputOutputCommunicationFilter()
					);
			for (PFullCommunicationGraph.LinkInfo c : connections) {
				String calleeAgentName =
						graph.getOwnerAgentName(c.destPortID);
				PAgent calleeAgent = agentSource.getAgentByName(calleeAgentName);
				PPort calleePort = calleeAgent.getPortByID(c.destPortID);
				
				String portPredicate = c.hasOneOfType(PFCommGraphConnectionItem.Type.OUT)?
						LTSAgentPredicateUtils.createCOutPredicate(agent, port) :
						LTSAgentPredicateUtils.createCInPredicate(agent, port);
				String fullPortName = 
						LTSHaskellTypesUtils.toValidPortValueConstructor(calleeAgent, calleePort);
				String contextListIncludesPredicate = LTSAgentContextListUtils.createCondContextListIncludes(portPredicate);
				String keyPredicate = LTSAgentPredicateUtils.createKeyPredicate(fullPortName);
				String condition = LTSStringUtils.andJoin(contextListIncludesPredicate, keyPredicate);
				
				// The new context list is built in two steps: the port predicate is removed from
				// ci, and the parenthesized result becomes the list to which the callee's
				// procedure predicate is added.
				LTSAgentContextListUtils.CIAction actionRemove = LTSAgentContextListUtils.createActionContextListRemovePredicate("ci", portPredicate);
				String cProcPredicate = LTSAgentPredicateUtils.createCProcPredicate(calleeAgent, calleePort);
				LTSAgentContextListUtils.CIAction actionAdd = LTSAgentContextListUtils.createContextListAddPredicate(LTSStringUtils.paren(actionRemove.toString()), cProcPredicate);
						
				OutStateBuilder osb = OutStateBuilder.indexlessBuilder();
				// Active agents get am set to RUNNING; passive agents use the builder's
				// no-argument withAm.
				if (agent instanceof PActiveAgent) {
					osb.withAm(OutStateBuilder.AM.RUNNING);
				} else {
					osb.withAm();
				}
				// pc and pv go through the builder's no-argument setters, while ci takes the add
				// action built above.
				osb.withPc().withCi(actionAdd).withPv();
				OutState os = osb.create();
				String line = LTSStringUtils.wsJoin(
						condition, 
						HaskellKeywords.HS_FUNCTION_BODY_PREFIX, 
						os.toAgentState());
				cases.add(line);
			}
		}
		return LTSStringUtils.pipeNewLineJoin(cases,2);
	}

	/**
	 * Any key not matched by a case leaves the agent state s as it was.
	 */
	public static String awakeFooter() {
		return LTSStringUtils.wsJoin(
				HaskellKeywords.HS_OTHERWISE_METHOD, 
				HaskellKeywords.HS_FUNCTION_BODY_PREFIX, "s");
	}
	

}
