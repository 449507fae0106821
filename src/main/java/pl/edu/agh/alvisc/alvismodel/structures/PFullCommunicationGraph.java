/*
 * Keeps, for each port, the agent that owns it, how it communicates and which other ports it talks
 * to at which program counters, and answers queries about those links. Ports come in through the
 * builder (builder or builderBasedOnExistingGraph), through the package constructor or through
 * addInfo, which sets a port's owner and communication type. addCommunication records one link on
 * both of its ends. Queries return LinkInfoList objects that callers narrow with filters and sort,
 * for example by the order of the destination agents. getContextActiveAgentsCallerOf walks
 * depth-first from a procedural port through passive agents and their internal links, reporting
 * each step to a visitor.
 */
package pl.edu.agh.alvisc.alvismodel.structures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;

public class PFullCommunicationGraph implements Cloneable {

	protected static final Logger LOGGER = LoggerFactory.getLogger(PCommunicationGraph.class);
	/**
	 * Every query reads this map. For a port missing from it, getConnectionsInfoOf returns an
	 * empty list and hasCommunication returns false. The other getters dereference the map value
	 * directly, so the port must be registered before they are called.
	 */
	private HashMap<PortID, PFCommGraphHostItem> communicationMap;

    /**
     * Private, so code outside the class gets graphs through builder() or the package constructor.
     */
    private PFullCommunicationGraph()
    {
        communicationMap = new HashMap<PortID, PFCommGraphHostItem>();
    }

    public static FullCommunicationGraphBuilder builder()
    {
       return new FullCommunicationGraphBuilder(new PFullCommunicationGraph());
    }

	/**
	 * Replays each port of the given graph as builder calls, so the result can still be extended
	 * before it is built. Only per-port facts are copied: the owner name, active or passive, the
	 * directions and the procedural flag. Links between ports are not copied.
	 */
	public static FullCommunicationGraphBuilder builderBasedOnExistingGraph(PCommunicationGraph g)
	{
        FullCommunicationGraphBuilder builder = builder();

        for (Entry<PortID, PCommGraphItem> e : g.getAllPorts())
        {
            PortID pid = e.getKey();
            PCommGraphItem item = e.getValue();

            builder.ownerAgentName(pid, item.getHostAgentName());

            PCommunicationType commType = item.getCommType();
            // A port with no communication type keeps only its owner name.
            if (commType == null)
            {
                continue;
            }

            // The flags are tested independently, so a type that is both input and output calls
            // both addInput and addOutput.
            if (commType.isActive())
            {
                builder.ownerAgentActive(pid);
            }

            if (commType.isPassive())
            {
                builder.ownerAgentPassive(pid);
            }

            if (commType.isInput())
            {
                builder.addInput(pid);
            }

            if (commType.isOutput())
            {
                builder.addOutput(pid);
            }

            // Procedure values other than No and Yes leave the builder's procedural setting
            // untouched.
            switch (commType.getProcedure())
            {
                case No: builder.nonProceduralPort(pid); break;
                case Yes: builder.proceduralPort(pid); break;
            }
        }
        return builder;
	}


	/**
	 * Copies only owner names and communication types. Links between ports are not carried over
	 * and must be added later with addCommunication.
	 */
	PFullCommunicationGraph(PCommunicationGraph communicationGraph) {
		communicationMap = new HashMap<PortID, PFCommGraphHostItem>();

        for (Entry<PortID, PCommGraphItem> entry : communicationGraph.getAllPorts())
        {
            addInfo(
                    entry.getValue().getHostAgentName(),
                    entry.getKey(),
                    entry.getValue().getCommType());
        }
	}

	
	/**
	 * Creates the host item the first time a port is seen, then overwrites its type and owner.
	 * Calling again for the same port replaces the earlier values but keeps the links already
	 * recorded.
	 */
	void addInfo(String agentName, PortID pid, PCommunicationType ptype) {
		if (communicationMap.containsKey(pid)==false) {
			communicationMap.put(pid, new PFCommGraphHostItem());
		}
		PFCommGraphHostItem p = communicationMap.get(pid);
		p.setCommType(ptype);
		p.setHostAgentName(agentName);
	}

	
	void addInfo(String agentName, PPort port, PCommunicationType ptype) {
		addInfo(agentName, port.getPID(), ptype);
	}

    /**
     * Turns the owner's activity and the direction flags into one of six communication types; for
     * example, a passive owner with input only gives PIn, and an active owner with both directions
     * gives AIo. A port with neither direction is rejected with IllegalArgumentException before
     * anything is stored.
     */
    public void addInfo(PortID port, GraphPortData data)
    {
        PCommunicationType type = null;

        if (data.isOwnerAgentIsPassive())
        {
            if (data.isInput() && data.isOutput())
            {
                type = PCommunicationType.PIo();
            }
            else if (data.isInput())
            {
                type = PCommunicationType.PIn();
            }
            else if (data.isOutput())
            {
                type = PCommunicationType.POut();
            }
            else
            {
                throw new IllegalArgumentException("port is neither input nor ouptput");
            }
        }
        else// active
        {
            if (data.isInput() && data.isOutput())
            {
                type = PCommunicationType.AIo();
            }
            else if (data.isInput())
            {
                type = PCommunicationType.AIn();
            }
            else if (data.isOutput())
            {
                type = PCommunicationType.AOut();
            }
            else
            {
                throw new IllegalArgumentException("port is neither input nor ouptput");
            }
        }

        // The four-argument overload also decides whether the port is marked procedural.
        addInfo(data.getOwnerAgentName(), port, type, data.isProceduralPort());
    }
	
	
	/**
	 * Stores one communication on both ends. Example: A, B, pc1=3, pc2=7, OUT gives A an item (B,
	 * 3, 7, OUT, var1) and gives B an item (A, 7, 3, OUT.getOpposite(), var2).
	 */
	void addCommunication(PortID pid1, PortID pid2, int pc1, int pc2, PFCommGraphConnectionItem.Type direction, PVariable var1, PVariable var2) {
		// Both variables must be given or both omitted, and a port cannot be linked to itself.
		assert (var1==null && var2==null || var1!=null && var2!=null);
		assert(pid1.notEquals(pid2));
		if (communicationMap.containsKey(pid1)==false) {
			communicationMap.put(pid1, new PFCommGraphHostItem());
		}
		if (communicationMap.containsKey(pid2)==false) {
			communicationMap.put(pid2, new PFCommGraphHostItem());
		}
		PFCommGraphHostItem p1 = communicationMap.get(pid1);
		PFCommGraphHostItem p2 = communicationMap.get(pid2);
		// Destination lists hold each peer once. A second link between the same pair at other
		// counters only adds a connection item.
		if (p1.getDestPIDList().contains(pid2)==false) {
			p1.addDestPID(pid2);
		}
		if (p2.getDestPIDList().contains(pid1)==false) {
			p2.addDestPID(pid1);
		}
			
		// A missing variable is replaced by an rvalue of empty type, so every stored item carries
		// a variable.
		if(var1 == null) 
			var1 = PVariable.createRValue(PType.createEmpty());
		if(var2 == null) 
			var2 = PVariable.createRValue(PType.createEmpty());
		p1.addCommunicationItem(pid2,pc1,pc2,direction, var1);
		// The remote end sees the same link mirrored: the counters are swapped and the direction
		// is reversed.
		p2.addCommunicationItem(pid1,pc2,pc1,direction.getOpposite(), var2);
		
	}
	/**
	 * Return the procedure information of a specified port.
	 */
	public PCommunicationType.ProcType getProcInfo(PortID pid)
	{
		PFCommGraphHostItem p = communicationMap.get(pid);
		assert (p != null);
		return p.getCommType().getProcedure();
	}
	
	/**
	 * The port must already be registered, because the host item is used without a null check.
	 */
	void setProcInfo(PortID pid, boolean isProcedure)
	{
		PFCommGraphHostItem p = communicationMap.get(pid);
		if (isProcedure) {
			p.setProcedure();
		} else {
			p.setNotProcedure();
		}
	}

	void addCommunication(PPort p1, PPort p2, int pc1, int pc2, PFCommGraphConnectionItem.Type direction, PVariable var1, PVariable var2) {
		addCommunication(p1.getPID(), p2.getPID(), pc1,pc2, direction, var1, var2);
	}

	/**
	 * A port is marked procedural only when the flag is set and its owner is passive; a port of an
	 * active owner is always non-procedural. The three-argument addInfo runs first because
	 * isOwnerAgentPassive reads the type it has just stored.
	 */
	void addInfo(String agentName, PortID pid, PCommunicationType ptype,
			boolean isProceduralPort) {
		addInfo(agentName, pid, ptype);
		PFCommGraphHostItem p = communicationMap.get(pid);
		if (isProceduralPort && isOwnerAgentPassive(pid))
		{
			p.setProcedure();
		}
		else
		{
			p.setNotProcedure();
		}
	}
	
	public void addInfo(String agentName, PPort port, PCommunicationType type,
			boolean isProceduralPort) {
		addInfo(agentName, port.getPID(), type, isProceduralPort);
	}

    /**
     * One connection item as seen from the host port looking toward the destination port.
     */
    public static class LinkInfo
    {
        public PortID hostPortID;// owner
        public PortID destPortID;
        public PFCommGraphConnectionItem data;

        private static LinkInfo fromDestItem(PortID hostPortID, PortID destPortID,PFCommGraphConnectionItem item)
        {
            LinkInfo info = new LinkInfo();

            info.hostPortID = hostPortID;
            info.destPortID = destPortID;

            info.data = item;
            return info;
        }

        /**
         * Matches with isSameType rather than equality. Calling it with no types returns false.
         */
        public boolean hasOneOfType(PFCommGraphConnectionItem.Type... types)
        {
            for (PFCommGraphConnectionItem.Type t : types)
            {
                if (data.connectionType.isSameType(t))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString()
        {
            return hostPortID + "->" + destPortID + ": " + data;
        }
    }

    /**
     * filter and sortCopy return new lists, while sortInPlace and addDistinctively change this
     * one.
     */
    public static class LinkInfoList implements Iterable<LinkInfo>
    {
        /**
         * A single shared instance, returned by getConnectionsInfoOf for every unknown port.
         */
        private static final LinkInfoList EMPTY_LIST = new LinkInfoList();
        ArrayList<LinkInfo> tab;

        /**
         * Flattens the destination-to-items map into one LinkInfo per item, all with the same host
         * port. For example, two items toward B and one toward C give three entries.
         */
        private static LinkInfoList fromCommunicationGraphMap(
        		PortID hostPortID,
        		Collection<Entry<PortID, Collection<PFCommGraphConnectionItem>>> entrySet)
        {
            LinkInfoList result = new LinkInfoList();

            for (Entry<PortID, Collection<PFCommGraphConnectionItem>> e : entrySet)
            {
                for (PFCommGraphConnectionItem item : e.getValue())
                {
                    result.tab.add(LinkInfo.fromDestItem(hostPortID, e.getKey(), item));
                }
            }

            return result;
        }

        LinkInfoList()
        {
        	tab = new ArrayList<LinkInfo>();
        }

        /**
         * A null filter is replaced by the default accepting one, and this list is never changed.
         * Stateful filters, such as the distinct filters, remember what they saw in earlier calls.
         */
        public LinkInfoList filter(LinkInfoFilter filter)
        {
            LinkInfoList result = new LinkInfoList();

            if (filter == null)
            {
                filter = LinkInfoFilterFactory.getDefaultAcceptingFilter();
            }

            for (LinkInfo info : this)
            {
                if (filter.accept(info))
                {
                    result.tab.add(info);
                }
            }

            return result;
        }

        public LinkInfoList sortInPlace(Comparator<LinkInfo> elementsComparator)
        {
            Collections.sort(tab, elementsComparator);

            return this;
        }

        /**
         * Only the backing list is copied; both lists share the same LinkInfo objects.
         */
        public LinkInfoList sortCopy(Comparator<LinkInfo> elementsComparator)
        {
            LinkInfoList result = new LinkInfoList();
            result.tab = (ArrayList<LinkInfo>) tab.clone();

            return result.sortInPlace(elementsComparator);
        }

        @Override
        public String toString()
        {
            if (tab != null)
            {
                return getClass().getSimpleName() + ": " + tab.toString();
            }
            else
            {
                return getClass().getSimpleName() + ": []";
            }
        }

        public Iterator<LinkInfo> iterator()
        {
            return tab.iterator();
        }

        /**
         * Orders links by the agent index of each destination port's agent, breaking ties by
         * remote program counter. Destinations in agents with indices 1 and 2 put index 1 first;
         * two links into the same agent at counters 5 and 3 put 3 first.
         */
        public static Comparator<LinkInfo> getByDestinationComparator(
                final LTSModelGenerator generator)
        {
            return new Comparator<LinkInfo>()
            {
                public int compare(LinkInfo o1, LinkInfo o2)
                {
                    if (areIndicesDifferent(o1, o2))
                    {
                        return compareByAgentCodeOccurrence(o1, o2);
                    }
                    else
                    {
                        return compareByProgramCounters(o1, o2);
                    }
                }

                private LTSModelGenerator.AgentIndex toAgentIndex(LinkInfo li)
                {
                    PAgent agent = generator.getAgentByPortID(li.destPortID);
                    return generator.getAgentIdx(agent);
                }

                private boolean areIndicesDifferent(LinkInfo o1, LinkInfo o2)
                {
                    LTSModelGenerator.AgentIndex o1Idx = toAgentIndex(o1);
                    LTSModelGenerator.AgentIndex o2Idx = toAgentIndex(o2);

                    return !o1Idx.equals(o2Idx);
                }

                private int compareByAgentCodeOccurrence(LinkInfo o1,
                        LinkInfo o2)
                {
                    LTSModelGenerator.AgentIndex o1Idx = toAgentIndex(o1);
                    LTSModelGenerator.AgentIndex o2Idx = toAgentIndex(o2);

                    return o1Idx.compareTo(o2Idx);
                }

                private int compareByProgramCounters(LinkInfo o1, LinkInfo o2)
                {
                    return o1.data.remoteProgramCounter.compareTo(
                            o2.data.remoteProgramCounter);
                }
            };
        }

        public boolean isEmpty()
        {
            return tab.isEmpty();
        }

        /**
         * Skips the link if any entry already has the same destination port, whatever its counters
         * or type, using a linear scan.
         */
        public void addDistinctively(LinkInfo info)
        {
            for (LinkInfo i : tab)
            {
                if (info.destPortID.equals(i.destPortID))
                {
                    return;
                }
            }

            tab.add(info);
        }

        public void addDistinctively(LinkInfoList infos)
        {
            for (LinkInfo i : infos)
            {
                addDistinctively(i);
            }
        }

        public static LinkInfoList emptyList()
        {
            return EMPTY_LIST;
        }
    }

    /**
     * An unknown port gives the shared empty list instead of an exception.
     */
    public LinkInfoList getConnectionsInfoOf(PortID pid)
    {
        if (communicationMap.get(pid) == null)
        {
            return LinkInfoList.emptyList();
        }

        return LinkInfoList.fromCommunicationGraphMap(pid, communicationMap.get(pid).getDestItems());
    }

    public LinkInfoList getConnectionsInfoOf(PPort port)
    {
        return getConnectionsInfoOf(port.getPID());
    }
	public Collection<PortID> getConnectionsOf(PortID pid) {
		return communicationMap.get(pid).getDestPIDList();
	}
	public Collection<PortID> getConnectionsOf(PPort port) {
		return getConnectionsOf(port.getPID());
	}


	
	/**
	 * Return the name of the agent that owns a specified item.
	 */
	public String getOwnerAgentName(PortID pid)
	{
		return communicationMap.get(pid).getHostAgentName();
	}
	
	public String getOwnerAgentName(PPort port) {
		return getOwnerAgentName(port.getPID());
	}
	
	/**
	 * Lists "port-item" pairs in the map's iteration order, then turns every curly brace into a
	 * square bracket, so nested "{a}" text appears as "[a]".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		Iterator<Entry<PortID, PFCommGraphHostItem>> i;
		sb.append("[");
		boolean first = true;
		for (i = communicationMap.entrySet().iterator(); i.hasNext(); ) {
			if (!first) 
				sb.append(", ");
			else 
				first = false;
			Map.Entry<PortID, PFCommGraphHostItem> entry =
			        i.next();
			sb.append(entry.getKey());
			sb.append("-");
			sb.append(entry.getValue());
		}
		sb.append("]");
        int idx;
        while ((idx = sb.indexOf("{")) != -1) {
            sb.replace(idx, idx+1, "[");
        }
        while ((idx = sb.indexOf("}")) != -1) {
            sb.replace(idx, idx+1, "]");
        }
        return sb.toString();
	}
	
	/**
	 * Return set of all the ports stored in communication graph as mapping
	 * PortID -> PFCommGraphHostItem
	 */
	public Set<Entry<PortID, PFCommGraphHostItem>> getAllPorts() {
		return communicationMap.entrySet();
	}

    /**
     * Builds a new map that holds cloned host items while sharing the PortID keys. If super.clone
     * fails, it logs at debug level and returns null.
     */
    public PFullCommunicationGraph clone() {
    	try {
    		PFullCommunicationGraph p = (PFullCommunicationGraph)super.clone();
    		p.communicationMap = new HashMap<PortID, PFCommGraphHostItem>();
    		for (Map.Entry<PortID, PFCommGraphHostItem> en : communicationMap.entrySet()) {
	    		p.communicationMap.put(en.getKey(), 
	    				en.getValue().clone());
    		}
	    	return p;
    	} catch (CloneNotSupportedException ex) {
            LOGGER.debug(ex.getMessage());
    	}
    	return null;
    }
    
    /**
     * Returns true if there is a connection between the port @srcPortPID of some agent to
     * the port @trgPortPID of some other agent with program counters @srcPc and @trgPc.
     */
    public boolean hasCommunication(PortID srcPortPID, PortID trgPortPID, int srcPc, int trgPc)
    {
    	// An unknown source port means no communication.
    	PFCommGraphHostItem item = communicationMap.get(srcPortPID);
    	if (item == null) 
    		return false;
    	return item.hasCommunicationItem(trgPortPID, srcPc, trgPc);
    }
    
    /**
     * Returns the connection items between the port @pid and the port @pid2.
     */
    public Collection<PFCommGraphConnectionItem> getConnectionInfoOf(PortID pid, PortID pid2) {
    	return communicationMap.get(pid).getDestItemOf(pid2);	
    }
    
    /**
     * Searches the items from pid toward pid2 for one whose local and remote counters equal pc1
     * and pc2 exactly. If none matches, it throws IllegalArgumentException instead of returning
     * null.
     */
    public PVariable getVariableUsed(
    		PortID pid,
    		PortID pid2,
    		int pc1,
    		int pc2)
    {
    	for (PFCommGraphConnectionItem item : communicationMap.get(pid).getDestItemOf(pid2))
    	{
    		if (item.localProgramCounter.equals(pc1) && item.remoteProgramCounter.equals(pc2))
    		{
    			return item.var;
    		}
    	}
    	
    	throw new IllegalArgumentException(
    			getClass().getName() + " object does not contain communication between ports: " +
    			pid + " and " + pid2 + " for program counters: " + pc1 + " and " + pc2);
    }

    public LinkInfoList getCallersOf(PProcedure procedure)
    {
        return getCallersOf(procedure.getPort().getPID());
    }

    /**
     * Runs the depth-first walk with a GetActiveContextAgents visitor and returns what that
     * visitor collected.
     */
    public LinkInfoList getContextActiveAgentsCallerOf(PortID proceduralPortID)
    {
        GetActiveContextAgents result = new GetActiveContextAgents();
        getContextActiveAgentsCallerOf(proceduralPortID, result);

        return result.getResult();
    }

    public void getContextActiveAgentsCallerOf(PortID proceduralPortID,
            DFSLinkInfoVisitor visitor)
    {
        getContextActiveAgentsCallerOf(
                proceduralPortID, new ArrayList<String>(), visitor);
    }

    /**
     * The counters are unboxed, so both must be non-null. The direction is given relative to the
     * local port.
     */
    public void addSingleCommunicationLink(CommunicationLink link)
    {
        addCommunication(link.getLocalPortId(),
                         link.getRemotePortId(),
                         link.getLocalPc().intValue(),
                         link.getRemotePc().intValue(),
                         link.getCommunicationTypeWithRespectToLocalPort(),
                         link.getLocalVariable(),
                         link.getRemoteVariable());
    }

    public static CommunicationLinkBuilder communicationLinkBuilder()
    {
        return new CommunicationLinkBuilder();
    }

    /**
     * For each caller of the procedural port, the walk skips callers whose agent was already
     * visited and reports active callers as end points. It reports passive callers and then
     * follows each of their internal links recursively, calling stepBack after every caller it
     * handles.
     */
    private void getContextActiveAgentsCallerOf(PortID proceduralPortID,
            ArrayList<String> visitedAgents, DFSLinkInfoVisitor visitor)
    {
        LinkInfoList callers = getCallersOf(proceduralPortID);
        String ownerAgentName = getOwnerAgentName(proceduralPortID);
        // The owner is recorded before the callers are scanned, so links back into the starting
        // agent are skipped.
        visitedAgents.add(ownerAgentName);

        for (LinkInfo info : callers)
        {
            if (visited(visitedAgents, info))
            {
                continue;
            }

            if (isOwnerAgentActive(info.destPortID))
            {
                visitor.nextDestinationIsActiveNode(visitedAgents, info);
            }
            else
            {
                assert (isOwnerAgentPassive(info.destPortID));
                visitor.nextDestinationIsPassiveNode(visitedAgents, info);

                LinkInfoList internals =
                        getInternalConnectionsOf(info.destPortID);
                for (LinkInfo internal : internals)
                {
                    // A copy is taken for each internal link, so agents visited in one branch do
                    // not block its sibling branches, while cycles along a single path are still
                    // cut.
                    ArrayList<String> tmp =
                            (ArrayList<String>) visitedAgents.clone();
                    visitor.nextDestinationIsInternalNode(visitedAgents,
                            internal);
                    getContextActiveAgentsCallerOf(
                            internal.destPortID, tmp, visitor);
                }
            }

            visitor.stepBack();
        }
    }

    /**
     * Callers are the links accepted by the input/output communication filter.
     */
    private LinkInfoList getCallersOf(PortID proceduralPortID)
    {
        return getConnectionsInfoOf(proceduralPortID).filter(
                        LinkInfoFilterFactory
                                .getInputOutputCommunicationFilter());
    }

    private LinkInfoList getInternalConnectionsOf(PortID destPortID)
    {
        return getConnectionsInfoOf(destPortID).filter(
                        LinkInfoFilterFactory
                                .getInternalConnectionFilter());
    }

    /**
     * Visits are tracked by agent name, not by port, so every port of a visited agent counts as
     * seen.
     */
    private boolean visited(ArrayList<String> visitedAgents, LinkInfo info)
    {
        String destAgentName = getOwnerAgentName(info.destPortID);
        return visitedAgents.contains(destAgentName);
    }

    private boolean isOwnerAgentActive(PortID pid)
    {
        PFCommGraphHostItem p = communicationMap.get(pid);
        assert (p != null);
        return p.getCommType().isActive();
    }

    private boolean isOwnerAgentPassive(PortID pid)
    {
        PFCommGraphHostItem p = communicationMap.get(pid);
        assert (p != null);
        return p.getCommType().isPassive();
    }
}
