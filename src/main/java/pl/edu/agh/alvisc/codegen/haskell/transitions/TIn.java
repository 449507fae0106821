/*
 * Generates transitions for an in command, where the owner receives through one of its ports. An
 * active owner only waits: a receive predicate joins its context list and its mode becomes
 * WAITING. A passive owner branches on the port. On a non-procedural port, each active agent in
 * the procedure's context gets a guarded alternative that puts it into WAITING. On a procedural
 * port, the owner either finishes the procedure when this is its last step, or takes the value
 * from each matching caller into its variable.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils.createCondAtPc;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils.createCondContextListIncludes;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentCompoundConditionUtils.createCompoundCondition;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.createContextListAddPredicate;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils.createCInPredicate;
import static pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils.createCProcPredicate;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfo;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfoList;
import pl.edu.agh.alvisc.codegen.CodeGenerator.ExprToString;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemUtils.ArgDirection;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

class TIn extends TIO {

	/**
	 * The step as a port name plus argument variable; set in initIO and read by every generate
	 * branch.
	 */
	private PortNameAndCommunicationArgument portArgument;

	@Override
	protected void initIO(LTSModelGenerator gen) {
		assert (getTransID().equals(getClass().getSimpleName())) : "transitionID not equals "
				+ getClass().getSimpleName();

		TransitionPredicates.ensureAnyInCommand(this);
		TransitionPredicates.ensureOwnerAgentIsNotNull(this);
		TransitionPredicates.ensureProgramCounterNot0(this);

		// The step must implement PortNameAndCommunicationArgument or the cast throws.
		portArgument = (PortNameAndCommunicationArgument) getStep();

		assert (!(getAgentIdx() instanceof ErrorAgentIndex));
		TransitionPredicates.ensureProgramCounterNot0(this);
	}

	@Override
	protected void generate() {
		if (isOwnerActiveAgent()) {
			generateActiveNextState();
		} else {
			// Only an assertion, so with assertions off any non-active owner is handled as
			// passive.
			ensureOwnerAgentIsPassiveAgent();
			generatePassiveNextState();
		}
	}

	private void generateActiveNextState() {
		final AgentIndex idx = getAgentIdx();
		PPort port = ownerAgent.getPortByName(portArgument.getPortName());
		final String cIn = createCInPredicate(ownerAgent, port);
		final CIAction addCIn = createContextListAddPredicate(idx, cIn);
		final OutState os = new OutStateBuilder(idx).withAm(AM.WAITING)
				.withPc().withCi(addCIn).withPv().create();
		generator.generateFireAlternative(null,
				SystemState.createWithStates(os));
	}

	private void generatePassiveNextState() {
		if (!isCommunicationThroughProceduralPort()) {
			generatePassiveCommunicateThroughNonProceduralPort();
		} else {
			generatePassiveCommunicateThroughProceduralPort();
		}
	}

	private boolean isCommunicationThroughProceduralPort() {
		PPort calleePort = ownerAgent.getPortByName(portArgument.getPortName());
		return isProceduralPort(calleePort);
	}

	private void generatePassiveCommunicateThroughNonProceduralPort() {
		final AgentIndex idx = getAgentIdx();
		PPassiveAgent pagent = (PPassiveAgent) ownerAgent;
		PProcedure proc = pagent.getProcedureByPc(pc);
		// pc is the passive agent's current counter and selects the procedure being executed; its
		// context agents arrive sorted by destination.
		for (AgentIndex contextAgent : getContextAgentsOf(proc)) {
			final String condition = LTSAgentAtomicConditionUtils.createCondIsWithinContextOf(
					(PActiveAgent) modelGenerator.getAgentByIdx(contextAgent), pagent, proc);
			String portName = portArgument.getPortName();
			PPort port = ownerAgent.getPortByName(portName);
			String predicate = createCInPredicate(ownerAgent, port);
			final CIAction action = createContextListAddPredicate(idx,
					predicate);

			final OutState osi = new OutStateBuilder(idx).withAm().withPc()
					.withCi(action).withPv().create();
			// The context agent is the one blocked by the receive: it is set to WAITING and its
			// other parts stay as they are.
			final OutState osd = new OutStateBuilder(contextAgent)
					.withAm(AM.WAITING).withPc().withCi().withPv().create();
			generator.generateFireAlternative(condition,
					SystemState.createWithStates(osi, osd));

		}
	}

	private void generatePassiveCommunicateThroughProceduralPort() {
		if (isThisTheLastCommand()) {
			generatePassiveSendsDataToCallerAndFinishesProcedure();
		} else {
			generatePassiveSendsDataToCaller();
		}
	}

	private void generatePassiveSendsDataToCallerAndFinishesProcedure() {
		final PVariable var = portArgument.getCommunicationArgument();
		final PProcedure proc = ((PPassiveAgent) ownerAgent)
				.getProcedureByPc(pc);
		ArgDirection dir = ArgDirection.DST_IN;
		String varName = var.getName();

		// A variable of empty type carries no data, so the finish is emitted with direction NONE
		// and no variable name.
		if (var.isEmptyType()) {
			dir = ArgDirection.NONE;
			varName = null;
		}
		generator.generateFinishCommunication(proc, dir, varName, null);
	}

	private boolean isThisTheLastCommand() {
		return newPc == 0;
	}

	/**
	 * The value moves from the caller into the owner's variable here. Each link that the
	 * input/output filter keeps on this port gives one caller and one alternative, in destination
	 * order.
	 */
	private void generatePassiveSendsDataToCaller() {
		final AgentIndex idx = getAgentIdx();
		final PVariable var = portArgument.getCommunicationArgument();
		final PPort port = ownerAgent.getPortByName(portArgument
				.getPortName());
		final PFullCommunicationGraph graph = getGraph();
		LinkInfoList infos = graph.getConnectionsInfoOf(port).filter(
				LinkInfoFilterFactory.getInputOutputCommunicationFilter());
		infos.sortInPlace(LinkInfoList
				.getByDestinationComparator(modelGenerator));
		for (LinkInfo info : infos) {
			String callerAgentName = graph.getOwnerAgentName(info.destPortID);
			PAgent callerAgent = getAgentByName(callerAgentName);
			AgentIndex callerIdx = getAgentIndex(callerAgentName);
			// The guard needs the caller's context list to hold the procedure predicate for this
			// port and the caller to sit at the counter recorded on the link. For example, a link
			// with remoteProgramCounter 3 yields an at-pc condition with "3".
			String predicate = createCProcPredicate(ownerAgent, port);
			String condition = createCondContextListIncludes(callerIdx,
					predicate);
			final Integer callerPc = info.data.remoteProgramCounter;
			final String pcCond = createCondAtPc(callerIdx, callerPc.toString());
			condition = createCompoundCondition(condition, pcCond);

			// The caller's instruction at that counter must carry a communication argument. That
			// argument, rendered for the caller, is the value written into the owner's variable.
			final ExprToString sentValue = variableToString(
					((PortNameAndCommunicationArgument) callerAgent.getCode()
							.getInstruction(callerPc)).getCommunicationArgument(),
					callerAgent);

			final OutStateBuilder osib = new OutStateBuilder(idx).withAm()
					.withPc(newPc).withCi();
			// For an empty-type variable nothing is assigned; otherwise the owner's variable takes
			// the caller's value. In both cases the owner advances to newPc with its context list
			// left as is.
			final OutState osi = var.isEmptyType() ? osib.withPv().create()
					: osib.withPv(ownerAgent, var.getName(), sentValue)
							.create();
			// The caller is left unchanged by this alternative.
			final OutState osc = new OutStateBuilder(callerIdx)
					.createUnchanged();
			generator.generateFireAlternative(condition,
					SystemState.createWithStates(osi, osc));
		}
	}

	@Override
	public TransitionItem newInstance() {
		return new TIn();
	}
}
