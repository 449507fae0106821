package pl.edu.agh.alvisc.codegen.haskell.transitions;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.codegen.haskell.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.PossibleSystemStates;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.PureCondition;

/**
 * Klasa generująca przejścia kończące komunikację w sytuacji, gdy
 * wznowienie komunikacji nie jest możliwe.
 * 
 */
public class FinishedCommunicationGeneratorWithoutResume extends FinishedCommunicationGeneratorImpl {

	private final TransitionItemUtils.ListOfEquallyPossibleStates listOfStates = new TransitionItemUtils.ListOfEquallyPossibleStates();

	private PureCondition executionCondition = null;

	private TransitionItemUtils.FireFunctionGenerator fireGenerator;

	public FinishedCommunicationGeneratorWithoutResume(LTSModelGenerator generator,
			TransitionItemUtils.FireFunctionGenerator fireGenerator) {
		super(generator);
		this.fireGenerator = fireGenerator;
	}

	@Override
	public void setGeneralCondition(PureCondition generalCondtion) {
		this.executionCondition = generalCondtion;
	}

	@Override
	/**
	 * Dla każdego agenta wołającego procedurę podanego portu generuje przypadki
	 * przejścia kończącego komunikację: agent wywoływany wraca do oczekiwania,
	 * a agent wołający przechodzi do następnej instrukcji lub kończy działanie.
	 * Agenci z listy odwiedzonych są pomijani.
	 */
	public TransitionItemUtils.ListOfEquallyPossibleStates createListOfStatesWhenAnyAgentExecutedInOrOutCommand(
			PPort calleePort, Integer newCalleeProgramCounter,
			SentValue valueSent) {
		assert newCalleeProgramCounter.intValue() == 0 : "newCalleeProgramCounter " +
				"when resume is not possible is not recursive therefore it is impossible " +
				"to call this function";

		PAgent calleeAgent = gen.getAgentByPortID(calleePort.getPID());
		if (isCallerAgentActive(calleeAgent)) {
			throw new IllegalArgumentException("calleeAgent cannot be active agent");
		}

		PPassiveAgent pagent = (PPassiveAgent) calleeAgent;
		PProcedure procedure = pagent.getProcedureByPortID(calleePort.getPID());
		PFullCommunicationGraph.LinkInfoList callerOfProcedure = getAllCallersOf(procedure);

		for (PFullCommunicationGraph.LinkInfo info: callerOfProcedure) {
			PortID callerPortPid = info.destPortID;
			PAgent callerAgent = gen.getAgentByPortID(callerPortPid);
			callerAgent.getPortByID(callerPortPid);
			
			PureCondition effectiveCondition = getProcedureCallingCondition(callerAgent, calleeAgent, info);
			
			createCallerValue(valueSent, info);
			SentValue calleeValue = createCalleeValue(valueSent, info);

			OutState calleePassiveAgentStateFinished = TransitionItemUtils.toWaitingPassiveAgentState(gen, pagent,
					calleeValue.localVariableName, calleeValue.valueSent);
			calleePassiveAgentStateFinished.withCondition(effectiveCondition.getCondition());

			Integer callerPc = info.data.remoteProgramCounter;
			Integer callerNewPc = callerAgent.getNextPC(callerPc);

			LTSModelGenerator.AgentIndex callerIndex = gen.getAgentIdx(callerAgent);
			OutStateBuilder callerAgentStateBuilder = new OutStateBuilder(callerIndex).withPv();
			OutState callerAgentState;
			if (callerNewPc.intValue() == 0) {
				if (!isCallerAgentActive(callerAgent)) {
						throw new IllegalStateException(
							"Only active agents are supposed to finish after execution of procedure call: "
							+ callerAgent.getName()
						);
				}
				callerAgentState = callerAgentStateBuilder.createActiveFinish();
			} else {
				callerAgentState = callerAgentStateBuilder
						.withAm().withPc(callerNewPc.intValue())
						.withCi(LTSAgentContextListUtils.createContextListEmptyContext())
						.create();
			}

			TransitionItemUtils.EquallyPossibleAgentStates callerState = new TransitionItemUtils.EquallyPossibleAgentStates();
			callerState.insertState(calleePassiveAgentStateFinished);
			listOfStates.insertStates(callerState);
			
			TransitionItemUtils.EquallyPossibleAgentStates calleeState = new TransitionItemUtils.EquallyPossibleAgentStates();
			calleeState.insertState(callerAgentState);
			listOfStates.insertStates(calleeState);

			ArrayList<PossibleSystemStates> fireCases = listOfStates.toFireCases();
			fireGenerator.generateOutputFinishCommunication(fireCases);
			
			listOfStates.removeStates(callerState);
			listOfStates.removeStates(calleeState);
		}
		return listOfStates;
	}

}
