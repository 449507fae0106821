package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureAnyInCommand;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureOwnerAgentIsNotNull;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionPredicates.ensureProgramCounterNot0;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.ErrorAgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils.CIAction;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * Input transition in which the owner agent calls a procedure of a passive agent through a port.
 */
public class TInPP extends TIO
{
	
	private AgentIndex destAIdx;
	/**
	 * Stays 0 unless the remote agent is passive and a remote port is set.
	 */
	private int		   newDestPC;
	
	@Override
	protected void initIO(LTSModelGenerator gen) {
		// The transition ID must equal the simple class name.
		assert getTransID().equals(this.getClass().getSimpleName()) : "transitionID not equals " + this.getClass().getSimpleName();
		ensureAnyInCommand(this);
		ensureOwnerAgentIsNotNull(this);
		assert !(getAgentIdx() instanceof ErrorAgentIndex);
		ensureProgramCounterNot0(this);
		
		// Without a remote agent, destAIdx stays null and newDestPC stays 0.
		if (remoteAgent != null) {
			destAIdx = getDestAgentIdx(gen);
			if (remoteAgent instanceof PPassiveAgent && (remotePort != null))
				newDestPC = ((PPassiveAgent)remoteAgent).getPCOfProc(remotePort.getName());
		}
	}
	
	/**
	 * transitionID: 	TInPP
	 * className:		TInPP
	 * step:			pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.NPortCommunication (pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument)
	 * ownerAgent:		any
	 * 
	 * SI w formacie przeznaczonym dla LTSModelGenerator:
	 * SI = Map<AgentPC, OutState>  
	 * AgentPC = Tuple<Agent, Integer>
	 * 
	 * Ogólny opis: Agent wykonuje akcje wejścia, wywołując procedurę agenta pasywnego. 
	 *  
	 * Działanie: Tworzony jest jeden nowy stan. Do kontekstu agenta dodawany jest predykat CProc, a agent pasywny
	 * zostaje zajęty (TAKEN) i przechodzi na początek wywołanej procedury z pustym kontekstem.
	 */
	@Override
	protected void generate() {
		AgentIndex idx = getAgentIdx();
		
		String cProcDest = LTSAgentPredicateUtils.createCProcPredicate(remoteAgent, remotePort);
		CIAction addCProcDest = LTSAgentContextListUtils.createContextListAddPredicate(idx, cProcDest);
		
		// The caller only gains the CProc predicate in its context. The passive agent is marked
		// TAKEN, moves to the called procedure's PC and starts with an empty context.
		OutState state  = new OutStateBuilder(idx).withAm().withPc().withCi(addCProcDest).withPv().create();
		OutState state2 = new OutStateBuilder(destAIdx).withAm(AM.TAKEN).withPc(newDestPC).withCi(LTSAgentContextListUtils.createContextListEmptyContext()).withPv().create();
		
		// Both states form one alternative, so the caller and the callee change in a single step.
		generator.generateFireAlternative(null, SystemState.createWithStates(state, state2));
	}
	
	@Override
	public TransitionItem newInstance() {
		// Each instance keeps its own destination fields, so a fresh object is returned.
		return new TInPP();
	}

}
