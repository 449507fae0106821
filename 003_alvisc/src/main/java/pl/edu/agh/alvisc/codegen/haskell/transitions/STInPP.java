package pl.edu.agh.alvisc.codegen.haskell.transitions;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.structures.GetActiveContextAgents;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSAgentPredicateUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

/**
 * Klasa przejść typu ’ STInPP’. Jest to przejście modelujące realizację
pojedynczego połączenia pomiędzy portem pasywnym a procedurą agenta
pasywnego. (Warto pamiętać, iż w modelu połączenia port pasywny połączony
z portem proceduralny agenta pasywnego mogą należeć do tego samego
agenta. W takim wypadku obydwa przejścia dotyczące danego połączenia
powinny być uwzględnione.)
 *
 */
public class STInPP extends TIO {

	private LTSModelGenerator.AgentIndex destAIdx;
	private int newDestPC;

	

	@Override
	protected void initIO(LTSModelGenerator gen) {
		assert (getTransID().equals(this.getClass().getSimpleName())) : "transitionID not equals "+this.getClass().getSimpleName();
		ensureAnyInCommand();
		ensureOwnerAgentIsNotNull();
		assert !(getAgentIdx() instanceof LTSModelGenerator.ErrorAgentIndex);
		ensureProgramCounterNot0();

		if (remoteAgent != null) {
			destAIdx = this.getDestAgentIdx(gen);
			if ((remoteAgent instanceof PPassiveAgent) && remotePort != null) {
				newDestPC = ((PPassiveAgent) remoteAgent)
						.getPCOfProc(remotePort.getName());
			}
		}
	}


	@Override
	protected void generate() {
		LTSModelGenerator.AgentIndex idx = getAgentIdx();
		PPassiveAgent passiveAgent = (PPassiveAgent) ownerAgent;
		PProcedure executedProcedure = passiveAgent
				.getProcedureByPc(getPC());
		PPort proceduralPort = executedProcedure.getPort();
		
		PPassiveAgent destPAgent = (PPassiveAgent) remoteAgent;
		
		PPort destProceduralPort = this.getDestPort();
		
		String cInDest = LTSAgentPredicateUtils.createCInPredicate(destPAgent, destProceduralPort);
		LTSAgentContextListUtils.CIAction addCInDest = LTSAgentContextListUtils.createContextListAddPredicate(idx, cInDest);
		
		OutState state = new OutStateBuilder(idx).withAm()
				.withPc().withCi(addCInDest).withPv().create();

		OutState state2 = new OutStateBuilder(destAIdx).withAm(OutStateBuilder.AM.TAKEN)
				.withPc(newDestPC) // empty context
				.withCi(LTSAgentContextListUtils.createContextListEmptyContext()).withPv().create();

		for (PActiveAgent activeAgent : getAllContextAgents(proceduralPort)) {
			LTSModelGenerator.AgentIndex activeAgentIdx = modelGenerator.getAgentIdx(activeAgent);
			OutState contextAgent = new OutStateBuilder(activeAgentIdx)
					.withAm(OutStateBuilder.AM.RUNNING).withPc().withCi().withPv().create();
			
			String condition = LTSAgentAtomicConditionUtils.createCondIsWithingContextOf(activeAgent, passiveAgent, executedProcedure);
			generator.generateFireAlternative(condition, SystemState.createWithStates(contextAgent, state, state2));
		}
	}

	private ArrayList<PActiveAgent> getAllContextAgents(PPort proceduralPort) {
		GetActiveContextAgents visitor = new GetActiveContextAgents();

		getGraph().getContextActiveAgentsCallerOf(proceduralPort.getPID(), visitor);

		PFullCommunicationGraph.LinkInfoList infos = visitor.getResult();

		infos.sortInPlace(PFullCommunicationGraph.LinkInfoList.getByDestinationComparator(modelGenerator));

		ArrayList<PActiveAgent> result = new ArrayList<PActiveAgent>();

		for (PFullCommunicationGraph.LinkInfo info : infos) {
			PActiveAgent agent = (PActiveAgent) modelGenerator
					.getAgentByPortID(info.destPortID);
			result.add(agent);
		}
		return result;
	}

	@Override
	public TransitionItem newInstance() {
		return new STInPP();
	}
}
