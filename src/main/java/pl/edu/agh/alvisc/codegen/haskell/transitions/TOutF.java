/*
 * Generates one fire alternative per output link from the owner's port to the remote port. The
 * owner's next state is built once and paired with each receiver's state. Each receiver is
 * released from its cIn wait (and, when timed, from its select timer), set RUNNING at its next pc
 * and, for a non-empty argument, given the value read via getRValueOf.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import java.util.Arrays;

import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.CodeGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

class TOutF extends TIO {

    private LTSModelGenerator.AgentIndex destAIdx;

    private PortNameAndCommunicationArgument p;
    /**
     * Kept from initIO so that generate can read the no-time setting.
     */
    private LTSModelGenerator gen;

    @Override
    protected void initIO(LTSModelGenerator gen) {
        assert getTransID().equals(getClass().getSimpleName()) : "transitionID not equals " + getClass().getSimpleName();
        TransitionPredicates.ensureAnyOutCommand(this);
        TransitionPredicates.ensureOwnerAgentIsNotNull(this);
        TransitionPredicates.ensureProgramCounterNot0(this);
        p = (PortNameAndCommunicationArgument) getStep();
        assert !(getAgentIdx() instanceof LTSModelGenerator.ErrorAgentIndex);
        if (remoteAgent != null) {
            destAIdx = getDestAgentIdx(gen);
        }
        this.gen = gen;
    }

    @Override
    protected void generate() {
        // The owner moves to newPc, or finishes when newPc is 0; if the out ends a loop-every
        // body, WAITING is applied for the period timer.
        OutStateBuilder osib = new OutStateBuilder(agentIdx).withAm().withPc(newPc).withCi().withPv();
        waitIfLastInLoopEvery(osib, getStep());
        OutState osi = (newPc != 0) ? osib.create() : osib.createActiveFinish();
        for (PFullCommunicationGraph.LinkInfo item : outputCommunication()) {
            Integer destPc = item.data.remoteProgramCounter;
            Integer destNewPc = remoteAgent.getMainCodeBlock().getNextPC(destPc);

            String predicate = LTSAgentPredicateUtils.createCInPredicate(remoteAgent, remotePort);
            LTSAgentContextListUtils.CIAction action = null;
            // Without time, only the cIn predicate leaves the receiver's context list; with time,
            // the select timer predicate for destPc is removed along with it.
            if (gen.getNoTime()) {
                action = LTSAgentContextListUtils.createActionContextListRemovePredicate(destAIdx, predicate);
            } else {
                String timerPredicate = LTSAgentPredicateUtils.createSelectTimerPredicate(destPc, destAIdx);
                action = LTSAgentContextListUtils.createActionContextListRemovePredicate(destAIdx, Arrays.asList(predicate, timerPredicate));
            }
            // destNewPc is the receiver's next pc after destPc in its main block; for example,
            // destPc 3 followed by step 4 gives RUNNING at 4, while destNewPc 0 makes the receiver
            // finish.
            OutStateBuilder osdb = new OutStateBuilder(destAIdx).withAm(OutStateBuilder.AM.RUNNING).withPc(destNewPc).withCi(action);
            waitIfLastInLoopEvery(osdb, remoteAgent.getMainCodeBlock().getInstruction(destPc));
            // An empty variable type on the link means no variable change; otherwise the
            // receiver's variable named by the graph gets the value from getRValueOf.
            if (item.data.var.isEmptyType())
                osdb.withPv();
            else {
                String varName = remoteVarName(item);
                CodeGenerator.ExprToString rvalue = new CodeGenerator.ExprToString();
                rvalue.expression = TransitionItemUtils.getRValueOf(modelGenerator, remoteAgent, remotePort.getName(), destPc, ownerAgent, p.getPortName(), pc);
                osdb.withPv(remoteAgent, varName, rvalue);
            }
            OutState osd = (destNewPc != 0) ? osdb.create() : osdb.createActiveFinish();

            // The guard compares the receiver's pc with destPc, so of several links only those
            // whose recorded pc matches the receiver's current pc can fire.
            generator.generateFireAlternative(LTSStringUtils.pc(destAIdx) + " == " + destPc.toString(),
                    SystemState.createWithStates(osi, osd));
        }
    }

    /**
     * Asks the communication graph which receiver variable the link uses, keyed by both port IDs
     * and both program counters.
     */
    private String remoteVarName(PFullCommunicationGraph.LinkInfo item) {
        PFullCommunicationGraph graph = modelGenerator.getAlvisContext().getFullCommunicationGraph();
        PVariable var = graph.getVariableUsed(item.destPortID, item.hostPortID, item.data.remoteProgramCounter, item.data.localProgramCounter);
        return var.getName();
    }


    /**
     * Collects the links from the owner's port named by p to the remote port that are output
     * channels for step p at pc, sorted by destination, so alternatives come out in destination
     * order.
     */
    private PFullCommunicationGraph.LinkInfoList outputCommunication() {
        PFullCommunicationGraph graph = modelGenerator.getAlvisContext().getFullCommunicationGraph();

        PPort hostPort = ownerAgent.getPortByName(p.getPortName());
        PPort destPort = remoteAgent.getPortByName(remotePort.getName());

        LinkInfoFilter distinctConnections = LinkInfoFilterFactory.getAllOutputChannelsBetweenPorts(p, pc, destPort);
        PFullCommunicationGraph.LinkInfoList infos = graph.getConnectionsInfoOf(hostPort).filter(distinctConnections);
        infos.sortInPlace(PFullCommunicationGraph.LinkInfoList.getByDestinationComparator(modelGenerator));
        return infos;
    }


    @Override
    public TransitionItem newInstance() {
        return new TOutF();
    }

}
