/*
 * Base for communication transitions. Its final init copies the destination agent, port and full
 * port name out of the transition's predicate when that is a CommunicationTransitionPredicate;
 * otherwise those fields stay null. It then calls the subclass hook initIO, which can already read
 * them. The other methods are lookups over the model generator and its full communication graph
 * that turn ports, procedures and agent names into agent indices for subclasses building guarded
 * alternatives.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.alvismodel.structures.PFCommGraphConnectionItem.Type.IN;
import static pl.edu.agh.alvisc.alvismodel.structures.PFCommGraphConnectionItem.Type.OUT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.structures.GetActiveContextAgents;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.PCommunicationType.ProcType;
import pl.edu.agh.alvisc.alvismodel.structures.PFCommGraphConnectionItem;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfo;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfoList;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemFactory.CommunicationTransitionPredicate;

abstract class TIO extends TransitionItem {
	/**
	 * Set only in init from a communication predicate; null for any other predicate.
	 */
	protected PAgent remoteAgent = null;
	protected PPort remotePort = null;
	protected String remoteFullPortName = null;

	@Override
	protected final void init(LTSModelGenerator gen) {
		if (getTransitionPredicate() instanceof CommunicationTransitionPredicate) {
			final CommunicationTransitionPredicate cPredicate = (CommunicationTransitionPredicate) getTransitionPredicate();
			remoteAgent = cPredicate.getDestAgent();
			remotePort = cPredicate.getDestPort();
			remoteFullPortName = cPredicate.getFullDestPortName();
		}
		initIO(gen);
	}

	protected abstract void initIO(LTSModelGenerator gen);

	/**
	 * Returns an ErrorAgentIndex rather than null when no remote agent was recorded, so callers
	 * must check its type.
	 */
	public AgentIndex getDestAgentIdx(LTSModelGenerator gen) {
		if (remoteAgent != null) {
			return gen.getAgentIdx(remoteAgent);
		}

		return new ErrorAgentIndex();
	}

	public PAgent getAgentByName(String agentName) {
		return modelGenerator.getAgentByName(agentName);
	}

	public AgentIndex getAgentIndex(String agentName) {
		PAgent agent = getAgentByName(agentName);
		return modelGenerator.getAgentIdx(agent);
	}

	/**
	 * Looks the port up by its PID in the full communication graph; true only when the graph marks
	 * it ProcType.Yes.
	 */
	public boolean isProceduralPort(PPort port) {
		return modelGenerator.getAlvisContext().getFullCommunicationGraph()
				.getProcInfo(port.getPID()) == ProcType.Yes;
	}

	public Collection<PFCommGraphConnectionItem> getDestItem(PAgent hostAgent,
			String hostPortName, int pc, PAgent destAgent, String destPortName) {
		return TransitionItemUtils.getDestItem(modelGenerator, hostAgent,
				hostPortName, pc, destAgent, destPortName);
	}

	public PFullCommunicationGraph getGraph() {
		return modelGenerator.getAlvisContext().getFullCommunicationGraph();
	}

	/**
	 * Compares with ProcType.No directly and reads the graph from the given generator rather than
	 * the inherited one.
	 */
	public boolean isNotProceduralPort(LTSModelGenerator gen, PPort port) {
		PFullCommunicationGraph graph = gen.getAlvisContext()
				.getFullCommunicationGraph();
		return graph.getProcInfo(port.getPID()) == ProcType.No;
	}

	public PPort getDestPort() {
		return remotePort;
	}

	public PAgent getDestAgent() {
		return remoteAgent;
	}

	public String getDestFullPortName() {
		return remoteFullPortName;
	}

	@Override
	public String toString() {
		return super.toString() + "\n" + getClass().getSimpleName() + " \""
				+ remoteFullPortName + "\"";
	}
	
	/**
	 * Keeps the procedure port's links of type OUT or IN and sorts them with the generator's
	 * destination comparator. The result follows that order, not the graph's. Each destination
	 * port ID is mapped to its owning agent's index, so an agent joined by several links appears
	 * once per link.
	 */
	public List<AgentIndex> getCallersOf(final PProcedure procedure){
		final PPort port = procedure.getPort();
		LinkInfoList infos = getGraph().getConnectionsInfoOf(port)
				.filter(new LinkInfoFilter() {
					@Override
					public boolean accept(LinkInfo info) {
						return info.hasOneOfType(OUT, IN);
					}
				});
		infos.sortInPlace(LinkInfoList.getByDestinationComparator(modelGenerator));
		
		ArrayList<AgentIndex> result = new ArrayList<AgentIndex>();
		for(LinkInfo info: infos){
			final PAgent agent = modelGenerator.getAgentByPortID(info.destPortID);
			final AgentIndex agentIndex = modelGenerator.getAgentIdx(agent);
			result.add(agentIndex);
		}		
		
		return result;
	}
	
	/**
	 * Sorts and maps like getCallersOf, but the links come from a visitor that collects the active
	 * agents in whose context the procedure's port can be called.
	 */
	public List<AgentIndex> getContextAgentsOf(final PProcedure procedure){
		final PPort port = procedure.getPort();
		GetActiveContextAgents visitor = new GetActiveContextAgents();
		getGraph().getContextActiveAgentsCallerOf(port.getPID(), visitor);
		final LinkInfoList infos = visitor.getResult();
		
		infos.sortInPlace(LinkInfoList.getByDestinationComparator(modelGenerator));
		ArrayList<AgentIndex> result = new ArrayList<AgentIndex>();
		for(LinkInfo info: infos){
			final PAgent agent = modelGenerator.getAgentByPortID(info.destPortID);
			final AgentIndex agentIndex = modelGenerator.getAgentIdx(agent);
			result.add(agentIndex);			
		}		
		
		return result;
	}

	/**
	 * An assertion only: with assertions disabled this does nothing.
	 */
	protected void ensureOwnerAgentIsPassiveAgent() {
		assert isOwnerPassiveAgent();
	}

	protected boolean isOwnerPassiveAgent() {
		return ownerAgent instanceof PPassiveAgent;
	}

	protected boolean isOwnerActiveAgent() {
		return ownerAgent instanceof PActiveAgent;
	}
}
