package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.haskell.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;

public class STOutAP extends TIO {

	private LTSModelGenerator.AgentIndex destAIdx;
	private int newDestPC;


	@Override
	protected void initIO(LTSModelGenerator gen) {
		assert (getTransID().equals(this.getClass().getSimpleName())) : "transitionID not equals "+this.getClass().getSimpleName();
		ensureAnyOutCommand();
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
	public void generate() {
		LTSModelGenerator.AgentIndex idx = getAgentIdx();
		
		PPort proceduralPort = this.getDestPort();
		PPassiveAgent destPAgent = (PPassiveAgent) remoteAgent;

		PProcedure procedureToBeCalled = destPAgent
				.getProcedureByPortID(proceduralPort.getPID());

		OutState state = new OutStateBuilder(idx).createActiveAwakes(ownerAgent, destPAgent,
				procedureToBeCalled);

		OutState state2 = new OutStateBuilder(destAIdx).withAm(OutStateBuilder.AM.TAKEN)
				.withPc(newDestPC).withCi(LTSAgentContextListUtils.createContextListEmptyContext())
				.withPv().create();

		generator.generateFireAlternative(null,
				SystemState.createWithStates(state, state2));

	}

	@Override
	public TransitionItem newInstance() {
		return new STOutAP();
	}
}
