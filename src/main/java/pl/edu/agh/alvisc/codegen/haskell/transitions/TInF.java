/*
 * Generates the transitions for an input step that takes a value from another agent over port
 * links, with one fire alternative for each incoming connection. initIO checks the step and stores
 * the remote agent's index and the generator, so it must run before generate. generate walks the
 * links from inputCommunication and builds a pair of out-states for each one. The receiving owner
 * moves to newPc and may assign the received value. The sending remote agent, selected by its
 * program counter, is set RUNNING past its output and loses its COut predicate, plus its timer
 * predicate when time is modelled.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory.getAllInputChannelsBetweenPorts;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureAnyInCommand;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureOwnerAgentIsNotNull;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureProgramCounterNot0;

import java.util.Arrays;

import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfo;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfoList;
import pl.edu.agh.alvisc.codegen.CodeGenerator.ExprToString;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class TInF extends TIO 
{
	/**
	 * Set only when a remote agent exists at init time; generate uses it for the sender's
	 * out-state and for the guard of each alternative.
	 */
	private AgentIndex remoteAgentIdx;
	private PortNameAndCommunicationArgument p;
	/**
	 * Kept from initIO so that generate can check getNoTime when it chooses which predicates to
	 * remove from the sender.
	 */
	private LTSModelGenerator gen;
	
	@Override
	protected void initIO(LTSModelGenerator gen) {
		assert getTransID().equals(this.getClass().getSimpleName()) : "transitionID not equals " + this.getClass().getSimpleName();
		ensureAnyInCommand(this);
		ensureOwnerAgentIsNotNull(this);
		ensureProgramCounterNot0(this);
		
		p = (PortNameAndCommunicationArgument) getStep();

		assert !(getAgentIdx() instanceof ErrorAgentIndex);

		if (remoteAgent != null)
			remoteAgentIdx = getDestAgentIdx(gen);
		this.gen = gen;
	}
	
	/**
	 * transitionID: 	TInF
	 * className:		TInF
	 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.NPortCommunication (pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument)
	 * ownerAgent:		any
	 * Wymagania:		inputCommunication is not empty
	 * 
	 * SI w formacie przeznaczonym dla LTSModelGenerator:
	 * SI = Map<AgentPC, OutState>  
	 * AgentPC = Tuple<Agent, Integer>
	 * 
	 * Ogólny opis: Agent wykonuje akcje wejścia (NPortCommunication::inputCommunication). 
	 * 
	 * Nieformalna poprawność: Jeżeli istnieje co najmniej jedno połączenie wejściowe danego portu (zdefiniowane 
	 * wcześniej w linkach).
	 *  
	 * Działanie: Dla każdego wchodzącego połączenia tworzony nowy stan algorytmu symulacji. W stanie wykonywany jest
	 * kod wejścia na danym łączu.
	 */
	@Override
	protected void generate() {
		AgentIndex idx = getAgentIdx();
		
		// The links arrive sorted by destination, so the alternatives come out in a stable order;
		// an empty list produces no alternative at all.
		for (LinkInfo item : inputCommunication()) {
			OutStateBuilder osib  = new OutStateBuilder(idx).withAm().withPc(newPc).withCi();
			waitIfLastInLoopEvery(osib, getStep());
			// The link records the sender's program counter at its output; the next PC after it is
			// where the sender resumes once the value has been taken.
			Integer destPc = item.data.remoteProgramCounter;
			Integer destNewPc = remoteAgent.getMainCodeBlock().getNextPC(destPc);
			String cOutDest = LTSAgentPredicateUtils.createCOutPredicate(remoteAgent, remotePort);
			CIAction action = null;
			// Untimed models remove only the sender's COut predicate, while timed models also
			// remove the select-timer predicate tied to destPc.
			if (gen.getNoTime()) {
				action = LTSAgentContextListUtils.createActionContextListRemovePredicate(remoteAgentIdx, cOutDest);
			} else {
				String timerPredicate = LTSAgentPredicateUtils.createSelectTimerPredicate(destPc, remoteAgentIdx);
				action = LTSAgentContextListUtils.createActionContextListRemovePredicate(remoteAgentIdx, Arrays.asList(cOutDest, timerPredicate));
			}
			OutStateBuilder osdb  = new OutStateBuilder(remoteAgentIdx).withAm(AM.RUNNING).withPc(destNewPc).withCi(action).withPv();
			waitIfLastInLoopEvery(osdb, remoteAgent.getMainCodeBlock().getInstruction(destPc));
			// A next PC of 0 means the sender's code ends at this output, so its state is built as
			// an active finish rather than a plain state.
			OutState osd = destNewPc != 0 ? osdb.create() : osdb.createActiveFinish();
			// A link variable of empty type carries no value, so the receiver's variables stay
			// unchanged. Otherwise the variable's name is assigned the sender's output expression
			// at destPc.
			if (item.data.var.isEmptyType())
				osib.withPv();
			else {
				final String lvalue = item.data.var.getName();
				ExprToString rvalue = new ExprToString();
				rvalue.expression =
					TransitionItemUtils.getRValueOf(modelGenerator,
													ownerAgent, p.getPortName(), pc,
													remoteAgent, remotePort.getName(),
													destPc);
				osib.withPv(ownerAgent, lvalue, rvalue);
			}
			// The receiver is handled the same way: when newPc is 0 it ends with an active finish.
			OutState osi = newPc != 0 ? osib.create() : osib.createActiveFinish();
			// Each alternative fires only while the sender's PC equals destPc. For example, a
			// destPc of 3 gives the guard "<remote pc text> == 3".
			generator.generateFireAlternative(LTSStringUtils.pc(remoteAgentIdx) + " == " + destPc.toString(), 
											  SystemState.createWithStates(osi, osd));
		}
		
	}
	
	/**
	 * Takes the links of the owner's named port, keeps those that are input channels between p at
	 * this pc and the remote port, then sorts them with the destination comparator. The local
	 * remotePort shadows the field and is looked up by name on the remote agent.
	 */
	private LinkInfoList inputCommunication() {
		PFullCommunicationGraph graph = modelGenerator.getAlvisContext().getFullCommunicationGraph();
		PPort localPort = ownerAgent.getPortByName (p.getPortName());
		PPort remotePort = remoteAgent.getPortByName (this.remotePort.getName());
		LinkInfoFilter distinctConnections = getAllInputChannelsBetweenPorts(p, pc, remotePort);
		LinkInfoList infos = graph.getConnectionsInfoOf(localPort).filter(distinctConnections);
		infos.sortInPlace(LinkInfoList.getByDestinationComparator(modelGenerator));
		return infos;
	}

	@Override
	public TransitionItem newInstance() {
		return new TInF();
	}

}
