/*
 * Shared base for transition inserters. It holds the host agent, its pc and its port, plus the
 * factories that emit conditions and transitions. setEnableData forwards the enable data to the
 * data factory, so both see the same object. The helpers decide whether the host port is
 * procedural, in one of two ways: from the communication graph's record for a link's host port, or
 * from the procedure that owns the current pc.
 */
package pl.edu.agh.alvisc.codegen.haskell.enablealt;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.PAlvisModel;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.structures.PCommunicationType;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.LTSListUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;

abstract class TransitionInserterImpl implements TransitionInserter {
	protected PAgent hostAgent;
	protected String pc;
	protected PPort hostPort;

	/**
	 * Creates the enable alternatives that subclasses return from insertCommunicationFailed.
	 */
	protected EnableAlternativeFactory.PrefixedEnableAlternativeFactory eaFactory;
	protected EnableDataFactory dataFactory;
	/**
	 * Null until setEnableData is called.
	 */
	protected EnableAlternativeFactory.EnableData edata;
	/**
	 * Stays false unless a subclass sets it; when true, getCommonProcCondition supplies a
	 * procedure-free guard.
	 */
	protected boolean commonProcCondition = false;

	public TransitionInserterImpl(EnableDataFactory dataFactory, EnableAlternativeFactory.PrefixedEnableAlternativeFactory eaFactory, PAgent hostAgent,
			String pc, PPort hostPort) {
		this.hostAgent = hostAgent;
		this.pc = pc;
		this.hostPort = hostPort;
		this.dataFactory = dataFactory;
		this.eaFactory = eaFactory;

		this.edata = null;
	}

	@Override
	public void setEnableData(EnableAlternativeFactory.EnableData edata) {
		this.edata = edata;
		// Passed on so that transitions the data factory inserts use the same enable data.
		this.dataFactory.setEnableData(edata);
	}

	@Override
	public PPort getHostPort() {
		return this.hostPort;
	}

	@Override
	public ArrayList<String> getCommonProcCondition(LTSModelGenerator.AgentIndex agentNo) {
		ArrayList<String> cond;
		// When true, the result is a one-element list holding the procFree condition for agentNo;
		// otherwise it is an empty list the caller can extend.
		if (this.commonProcCondition) {
			cond = LTSListUtils.createArrayList(new String[] { LTSAgentAtomicConditionUtils.createCondProcFree(agentNo) });
		} else {
			cond = new ArrayList<String>();
		}
		return cond;
	}
	/**
	 * Returns false only when the link's host port belongs to a passive agent and the graph marks
	 * it procedural. Ports of any other agent always count as non-procedural.
	 */
	protected boolean isHostPortNonProcedural(PFullCommunicationGraph.LinkInfo info) {
		PAgent agent = dataFactory.gen.getAgentByPortID(info.hostPortID);
		if (agent instanceof PPassiveAgent) {
			if (isHostProceduralPort(info)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the host port on connection is procedural.
	 */
	private boolean isHostProceduralPort(PFullCommunicationGraph.LinkInfo conn) {
		PAlvisModel ctx = dataFactory.gen.getAlvisContext();
		PFullCommunicationGraph graph = ctx.getFullCommunicationGraph();
		// Procedurality comes from the communication graph's per-port record, not from the pc.
		return graph.getProcInfo(conn.hostPortID) == PCommunicationType.ProcType.Yes;
	}

	/**
	 * Decides from the current pc alone: the port is procedural when its name equals the name of
	 * the procedure containing pc. Active hosts always give false.
	 */
	protected boolean isHostPortProcedural() {
		if (this.hostAgent instanceof PPassiveAgent) {
			PPassiveAgent passiveAgent = (PPassiveAgent) this.hostAgent;
			PProcedure proc = passiveAgent.getProcedureByPc(Integer.parseInt(this.pc));

			return proc.getName().equals(this.hostPort.getName());

		} else {
				return false;
		}
	}

}
