/*
 * Generates the fire alternatives for an out step, picking one of three cases by owner agent and
 * port. An active owner records a cOut predicate in its context list and waits. A passive owner on
 * a non-procedural port does the same, while the active agents in whose context it runs also wait.
 * An out on a procedural port hands the sent value to each caller, or finishes the procedure when
 * no step follows. initIO checks the step and caches it as p, which generate then reads.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.CodeGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentCompoundConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

class TOut extends TIO {

    /**
     * The out step, cast from getStep() in initIO; generate reads its port name and communication
     * argument.
     */
    private PortNameAndCommunicationArgument p;

    @Override
    protected void initIO(LTSModelGenerator gen) {
        assert getTransID().equals(getClass().getSimpleName()) : "transitionID not equals " + getClass().getSimpleName();
        // ensureAnyOutCommand runs before the cast below, so the step is checked as an out command
        // before it is treated as PortNameAndCommunicationArgument.
        TransitionPredicates.ensureAnyOutCommand(this);
        p = (PortNameAndCommunicationArgument) getStep();
        TransitionPredicates.ensureOwnerAgentIsNotNull(this);
        assert !(getAgentIdx() instanceof LTSModelGenerator.ErrorAgentIndex);
        TransitionPredicates.ensureProgramCounterNot0(this);
    }

    @Override
    protected void generate() {
        // Active owner: a single unconditional alternative (null condition) in which the owner
        // adds the port's cOut predicate to its own context list and turns WAITING; withPc() is
        // given no new counter.
        if (ownerAgent instanceof PActiveAgent) {
            PPort calleePort = ownerAgent.getPortByName(p.getPortName());
            String cOut = LTSAgentPredicateUtils.createCOutPredicate(ownerAgent, calleePort);
            LTSAgentContextListUtils.CIAction action = LTSAgentContextListUtils.createContextListAddPredicate(agentIdx, cOut);
            OutState os = new OutStateBuilder(agentIdx)
                    .withAm(OutStateBuilder.AM.WAITING).withPc().withCi(action).withPv().create();
            generator.generateFireAlternative(null, SystemState.createWithStates(os));

        } else {
            assert (ownerAgent instanceof PPassiveAgent);
            PPassiveAgent pagent = (PPassiveAgent) ownerAgent;
            PPort calleePort = pagent.getPortByName(p.getPortName());
            // Non-procedural port: one alternative per active agent in whose context the procedure
            // at pc runs, each guarded by that agent being within the owner's context for proc.
            // For example, context agents A and B give two alternatives; in each, the owner adds
            // cOut and only the matched agent turns WAITING.
            if (!isProceduralPort(calleePort)) {
                PProcedure proc = pagent.getProcedureByPc(pc);
                for (LTSModelGenerator.AgentIndex contextAgentIdx : getContextAgentsOf(proc)) {
                    String cOut = LTSAgentPredicateUtils.createCOutPredicate(ownerAgent, calleePort);
                    LTSAgentContextListUtils.CIAction action = LTSAgentContextListUtils.createContextListAddPredicate(agentIdx, cOut);
                    OutState osi = new OutStateBuilder(agentIdx).withAm().withPc().withCi(action).withPv().create();
                    OutState osd = new OutStateBuilder(contextAgentIdx).withAm(OutStateBuilder.AM.WAITING).withPc().withCi().withPv().create();
                    PActiveAgent contextAgent = (PActiveAgent) modelGenerator.getAgentByIdx(contextAgentIdx);
                    String condition = LTSAgentAtomicConditionUtils.createCondIsWithinContextOf(contextAgent, (PPassiveAgent) ownerAgent, proc);
                    generator.generateFireAlternative(condition, SystemState.createWithStates(osi, osd));
                }

            } else {

                boolean isEmptyCommunication = p.getCommunicationArgument().isEmptyType();
                CodeGenerator.ExprToString sentValue = variableToString(p.getCommunicationArgument(), ownerAgent);
                // Procedural port with a further step: the owner moves to newPc, and each caller
                // linked to the port receives the value, one alternative per caller in destination
                // order. An empty argument type leaves the caller's variables untouched.
                if (newPc != 0) {
                    OutState osi = new OutStateBuilder(agentIdx).withAm().withPc(newPc).withCi().withPv().create();
                    PPort proceduralPort = ownerAgent.getPortByName(p.getPortName());
                    PFullCommunicationGraph graph = getGraph();
                    PFullCommunicationGraph.LinkInfoList infos = graph.getConnectionsInfoOf(proceduralPort)
                            .filter(LinkInfoFilterFactory.getInputOutputCommunicationFilter());
                    infos.sortInPlace(PFullCommunicationGraph.LinkInfoList.getByDestinationComparator(modelGenerator));
                    for (PFullCommunicationGraph.LinkInfo info : infos) {
                        String callerAgentName = graph.getOwnerAgentName(info.destPortID);
                        PAgent callerAgent = getAgentByName(callerAgentName);
                        LTSModelGenerator.AgentIndex callerIdx = getAgentIndex(callerAgentName);
                        // The guard pairs the procedure-execution condition for this caller with
                        // the caller standing at the pc of its own communicating step; for
                        // example, a link recording remote pc 4 matches only a caller at pc 4.
                        String condition = LTSStringUtils.getFireProcExecCond(ownerAgent, pc, callerIdx);
                        Integer callerPc = info.data.remoteProgramCounter;
                        String pcCond = LTSAgentAtomicConditionUtils.createCondAtPc(callerIdx, callerPc.toString());
                        condition = LTSAgentCompoundConditionUtils.createCompoundCondition(condition, pcCond);

                        // The caller's instruction at callerPc names the variable that receives
                        // sentValue; the cast requires that instruction to be a port
                        // communication.
                        String varName = ((PortNameAndCommunicationArgument) callerAgent.getCode().getInstruction(callerPc))
                                .getCommunicationArgument().getName();
                        OutStateBuilder oscb = new OutStateBuilder(callerIdx).withAm().withPc().withCi();
                        OutState osc = (isEmptyCommunication ? oscb.withPv() : oscb.withPv(callerAgent, varName, sentValue)).create();
                        generator.generateFireAlternative(condition, SystemState.createWithStates(osi, osc));
                    }

                } else {
                    // Last step of the procedure (newPc 0): the communication is finished instead,
                    // passing the value in direction SRC_IN, or in direction NONE with no value
                    // when the argument type is empty.
                    PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);

                    TransitionItemUtils.ArgDirection dir = TransitionItemUtils.ArgDirection.SRC_IN;
                    CodeGenerator.ExprToString sV = sentValue;
                    if (isEmptyCommunication) {
                        dir = TransitionItemUtils.ArgDirection.NONE;
                        sV = null;
                    }

                    generator.generateFinishCommunication(proc, dir, null, sV);
                }

            }
        }

    }


    @Override
    public TransitionItem newInstance() {
        return new TOut();
    }

}
