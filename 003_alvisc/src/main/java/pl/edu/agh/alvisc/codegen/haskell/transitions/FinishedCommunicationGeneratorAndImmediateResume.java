package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static pl.edu.agh.alvisc.codegen.haskell.LTSAgentContextListUtils.createContextListEmptyContext;
import static pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemUtils.toWaitingPassiveAgentState;

import java.util.ArrayList;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilter;
import pl.edu.agh.alvisc.alvismodel.structures.PFCommGraphConnectionItem.Type;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfo;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph.LinkInfoList;
import pl.edu.agh.alvisc.codegen.CodeGenerator.ExprToString;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator.AgentIndex;
import pl.edu.agh.alvisc.codegen.haskell.transitions.FinishedCommunicationGeneratorImpl.SentValue;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemUtils.ArgDirection;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemUtils.EquallyPossibleAgentStates;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemUtils.FireFunctionGenerator;
import pl.edu.agh.alvisc.codegen.haskell.transitions.TransitionItemUtils.ListOfEquallyPossibleStates;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.PossibleSystemStates;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.PureCondition;

public class FinishedCommunicationGeneratorAndImmediateResume extends FinishedCommunicationGeneratorImpl {
	private final ListOfEquallyPossibleStates listOfStates = new ListOfEquallyPossibleStates( );
	private PureCondition executionCondition = null;
	private FireFunctionGenerator fireGenerator;

	public FinishedCommunicationGeneratorAndImmediateResume( LTSModelGenerator generator, FireFunctionGenerator fireGenerator ) {
		super( generator );
		this.fireGenerator = fireGenerator;
	}

	@Override
	public void setGeneralCondition( PureCondition generalCondtion ) {
		this.executionCondition = generalCondtion;
	}
	
	public static class PassiveAgentExecutionContext {
		PPassiveAgent procedureOwnerAgent;
		PProcedure procedureUnderExecution;
		Integer newProgramCounterValue;
		public PassiveAgentExecutionContext( PPassiveAgent procedureOwnerAgent, PProcedure procedureUnderExecution, Integer newProgramCounterValue ) {
			this.procedureOwnerAgent = procedureOwnerAgent;
			this.procedureUnderExecution = procedureUnderExecution;
			this.newProgramCounterValue = newProgramCounterValue;
		}
	}
	
	public static class ActiveAgentExecutionContext {
		PActiveAgent callerAgent;
		Integer newProgramCounterValue;
		public ActiveAgentExecutionContext( PActiveAgent callerAgent, Integer newProgramCounterValue ) {
			this.callerAgent = callerAgent;
			this.newProgramCounterValue = newProgramCounterValue;
		}
	}

	private ListOfEquallyPossibleStates createListOfStatesWhenProcedureExecutedInOrOutCommand( PassiveAgentExecutionContext passiveAgentExecutionContext, SentValue sentValue ) {
		if( passiveAgentExecutionContext.newProgramCounterValue != 0 ) {
			newStateForAgentContinuesExecution( passiveAgentExecutionContext.procedureOwnerAgent, passiveAgentExecutionContext.newProgramCounterValue, sentValue );
		} else {
			newStatesForPassiveAgentFinishedAndForItsCallers( passiveAgentExecutionContext.procedureOwnerAgent, passiveAgentExecutionContext.procedureUnderExecution, sentValue );
		}
		return listOfStates;
	}
	
	private ListOfEquallyPossibleStates createListOfStatesWhenActiveAgentExecutedInOrOutCommand( ActiveAgentExecutionContext context, SentValue sentValue ) {
		if( context.newProgramCounterValue != 0 ) {
			newStateForAgentContinuesExecution( context.callerAgent, context.newProgramCounterValue, sentValue );
		} else {
			newStateForActiveAgentFinshedExecution( context.callerAgent, sentValue );
		}
		return listOfStates;
	}

	/**
	 * This functions visits every agent (i.e. passive agents storing procedures and active agents).
	 * 
	 */
	@Override
	public ListOfEquallyPossibleStates createListOfStatesWhenAnyAgentExecutedInOrOutCommand( PPort callerPort, Integer newProgramCounter, SentValue sentValue ) {
		PAgent callerAgent = gen.getAgentByPortID( callerPort.getPID() );
		if( isCallerAgentActive( callerAgent ) ) {
			ActiveAgentExecutionContext context = new ActiveAgentExecutionContext( (PActiveAgent) callerAgent, newProgramCounter );
			return createListOfStatesWhenActiveAgentExecutedInOrOutCommand( context, sentValue );
		} else {
			PPassiveAgent pagent = (PPassiveAgent) callerAgent; 
			PProcedure proc = pagent.getProcedureByPortID( callerPort.getPID() );
			PassiveAgentExecutionContext context = new PassiveAgentExecutionContext( pagent, proc, newProgramCounter );
			return createListOfStatesWhenProcedureExecutedInOrOutCommand( context, sentValue );
		}
	}


	private void newStateForAgentContinuesExecution( PAgent agent, Integer agentNewProgramCounter, SentValue valueSent ) {
		OutState state = null;
		if( valueSent.valueSendingDirection == ArgDirection.SRC_IN ) {
			state = newStateWhenAgentContinuesExecutionWithNewValueSent( 
					agent, agentNewProgramCounter, valueSent.localVariableName, valueSent.valueSent );
		} else {
			state = newStateWhenAgentContinuesExecution( agent, agentNewProgramCounter );
		}

		EquallyPossibleAgentStates states = new EquallyPossibleAgentStates( );
		states.insertState( state );
		generateForAdditionalStates( states );
	}
	
	
	private void newStateForActiveAgentFinshedExecution( PAgent agent, SentValue valueSent ) {
		OutState state = null;
		if( valueSent.valueSendingDirection == ArgDirection.SRC_IN ) {
			state = newStateWhenActiveAgentFinishesExecutionWithNewValueSent( agent, valueSent.localVariableName, valueSent.valueSent );
		} else {
			state = newStateWhenActiveAgentFinishesExecutionSingalSent( agent );
		}
		
		EquallyPossibleAgentStates states = new EquallyPossibleAgentStates( );
		states.insertState( state );
		generateForAdditionalStates( states );
	}
	
	
	private OutState newStateWhenAgentContinuesExecutionWithNewValueSent( PAgent agent, Integer newProgramCounter, String localVariableName, ExprToString valueSent ) {
		AgentIndex agentIndex = gen.getAgentIdx( agent );
		OutStateBuilder stateBuilder = new OutStateBuilder( agentIndex ).withAm( ).withPc( newProgramCounter ).withCi( createContextListEmptyContext( ) ).withPv( agent, localVariableName, valueSent );
		return stateBuilder.create( );
	}
	
	private OutState newStateWhenAgentContinuesExecution( PAgent agent, Integer newProgramCounter ) {
		AgentIndex agentIndex = gen.getAgentIdx( agent );
		OutStateBuilder stateBuilder = new OutStateBuilder( agentIndex ).withAm( ).withPc( newProgramCounter ).withCi( createContextListEmptyContext( ) ).withPv( );
		return stateBuilder.create( );
	}
	
	private OutState newStateWhenActiveAgentFinishesExecutionWithNewValueSent( PAgent agent, String localVariableName, ExprToString valueSent ) {
		AgentIndex agentIndex = gen.getAgentIdx( agent );
		OutStateBuilder stateBuilder = new OutStateBuilder( agentIndex ).withPv( agent, localVariableName, valueSent );
		return stateBuilder.createActiveFinish( );
	}
	
	private OutState newStateWhenActiveAgentFinishesExecutionSingalSent( PAgent agent ) {
		AgentIndex agentIndex = gen.getAgentIdx( agent );
		OutStateBuilder stateBuilder = new OutStateBuilder( agentIndex ).withPv( );
		return stateBuilder.createActiveFinish( );
	}

	
	private void newStatesForPassiveAgentFinishedAndForItsCallers( PPassiveAgent calleeAgent, PProcedure procedure, SentValue valueSent ) {
		LinkInfoList allCallersOf = getAllCallersOf( procedure );
		for( LinkInfo info : allCallersOf ) {
			PortID callerPortPid = info.destPortID;
			PAgent callerAgent = gen.getAgentByPortID( callerPortPid );
			PPort callerPort = callerAgent.getPortByID( callerPortPid );
			PureCondition effectiveCondition = getProcedureCallingCondition( callerAgent, calleeAgent, info );
			
			SentValue callerValue = createCallerValue( valueSent, info );
			SentValue calleeValue = createCalleeValue( valueSent, info );
			
			OutState calleePassiveAgentStateFinished = toWaitingPassiveAgentState( gen, calleeAgent, calleeValue.localVariableName, calleeValue.valueSent );
			calleePassiveAgentStateFinished.withCondition( effectiveCondition.getCondition( ) );
			AgentIndex calleeAgentIndex = gen.getAgentIdx( calleeAgent );
			OutStateBuilder calleePassiveAgentExecuteProcedureState = new OutStateBuilder( calleeAgentIndex ).withAm( OutStateBuilder.AM.TAKEN ).
				withCi( createContextListEmptyContext( ) ).withPv( calleeAgent, calleeValue.localVariableName, calleeValue.valueSent );
			calleePassiveAgentExecuteProcedureState.withCondition( effectiveCondition.getCondition( ) );
			
			if( isCallerAgentPassive(callerAgent) ) {
				newStateForPassiveAgentCaller( callerPort, calleePassiveAgentStateFinished, calleePassiveAgentExecuteProcedureState );
			} else {
				Integer callerNewProgramCounter = callerAgent.getNextPC( info.data.remoteProgramCounter );
				visitAndCreateListOfAnyAgentExecutingInOrOutCommand( calleeAgent, 
						calleePassiveAgentStateFinished, calleePassiveAgentExecuteProcedureState, callerPort, callerNewProgramCounter, callerValue );
			}
		}
	}
	
	private void generateForAdditionalStates( EquallyPossibleAgentStates states ) {
		listOfStates.insertStates( states );
		ArrayList<PossibleSystemStates> fireCases = listOfStates.toFireCases( );
		fireGenerator.generateOutputFinishCommunication( fireCases );
		listOfStates.removeStates( states );
	}
	
	private void newStateForPassiveAgentCaller( PPort nonProceduralPort, OutState calleePassiveAgentStateFinished, 
			OutStateBuilder calleePassiveAgentTakenStateWithoutProgramCounter ) {
		PPassiveAgent calleeAgent = (PPassiveAgent)gen.getAgentByIdx( calleePassiveAgentStateFinished.getAgentIdx( ) );
		PPassiveAgent callerAgent = (PPassiveAgent)gen.getAgentByPortID( nonProceduralPort.getPID( ) );

		LinkInfoList interProcedureConnections = getAllInterProcedureVirtualConnectionsOf( nonProceduralPort );
		for( LinkInfo interConnection : interProcedureConnections ) {
			PPort callerPort = getPortByID( interConnection.destPortID );
			Integer callerNewProgramCounter = callerAgent.getNextPC( interConnection.data.localProgramCounter );
			
			SentValue sentValue = createCalleeValue( new SentValue(), interConnection );
			
			visitAndCreateListOfAnyAgentExecutingInOrOutCommand( calleeAgent, calleePassiveAgentStateFinished, calleePassiveAgentTakenStateWithoutProgramCounter.clone(), callerPort, callerNewProgramCounter, sentValue );
		}
	}
	
	private void visitAndCreateListOfAnyAgentExecutingInOrOutCommand( PPassiveAgent calleeAgent, OutState calleePassiveAgentStateFinished, 
				OutStateBuilder calleePassiveAgentTakenState, PPort callerPort, Integer callerNewProgramCounter, SentValue sentValue ) 
	{
		PAgent callerAgent = gen.getAgentByPortID( callerPort.getPID( ) );
		AgentIndex callerAgentIdx = gen.getAgentIdx( callerAgent );
		
		// because in createListOfAgentStatesExecutingInOrOutCommandAndThereExistsAgentWaitingForFinilization method
		// we use recursive algorithm to obtain backward reachability graph. In createListOfStatesWhenAnyAgentExecutedInOrOutCommand method
		// there is forward reachability algorithm applied. In order to make backward reachability graph finite it breaks cycles and do
		// not allow to visit already visited agents.
		visitedAgents.add( callerAgentIdx );
		createListOfAgentStatesExecutingInOrOutCommandAndThereExistsAgentWaitingForFinilization( calleeAgent, calleePassiveAgentTakenState, callerPort, callerNewProgramCounter, sentValue );

		EquallyPossibleAgentStates states = new EquallyPossibleAgentStates();
		states.insertState( calleePassiveAgentStateFinished );
		listOfStates.insertStates( states );
		
		createListOfStatesWhenAnyAgentExecutedInOrOutCommand( callerPort, callerNewProgramCounter, sentValue );
		
		listOfStates.removeStates( states );
		visitedAgents.remove( callerAgentIdx );
	}
	
	private void createListOfAgentStatesExecutingInOrOutCommandAndThereExistsAgentWaitingForFinilization( 
				PPassiveAgent calleeAgent, OutStateBuilder calleeAgentState, PPort callerPort, Integer callerNewProgramCounter, SentValue sentValue ) 
	{
		EquallyPossibleAgentStates awaitingAgentStates = new EquallyPossibleAgentStates( );
		boolean populated = false;
		for( PProcedure proc : calleeAgent.getProcedureList( ) ) {
			String calleeProcName = proc.getName( );
			int calleeAgentNextPc = calleeAgent.getPCOfProc( calleeProcName );
			String procedureInvokeCondition = gen.guardToString( proc.getGuard( ), calleeAgent );
			OutStateBuilder calleeAgentStateTmp = calleeAgentState.clone( );
			
			calleeAgentStateTmp.withPc( calleeAgentNextPc );
			calleeAgentStateTmp.mergeWithCondition( procedureInvokeCondition );
			
			LinkInfoList awaiting = graph.getConnectionsInfoOf( proc.getPort( ) ).filter( new LinkInfoFilter( ) {
				private ArrayList<Elem> alreadyAdded = new ArrayList<Elem>( );
				@Override
				public boolean accept( LinkInfo info ) {
					PortID callerPortPid = info.destPortID;
					String callerAgentName = graph.getOwnerAgentName( callerPortPid );
					AgentIndex newCallerAgentIdx = gen.getAgentIdx( callerAgentName );
					boolean result = info.hasOneOfType( Type.OUT, Type.IN ) && !visitedAgents.contains( newCallerAgentIdx );
					if( result ) {
						if( contains( info ) ) {
							return false;
						} else {
							insertElem( info );
						}
					}

					return result;
				}
				
				class Elem {
					public int hostPc;
					public Type connectionType;
					public PVariable var;
					public PortID hostPortID;
					public PortID destPortID;
					public Elem( LinkInfo info ) {
						this.hostPc = info.data.localProgramCounter;
						this.connectionType = info.data.connectionType;
						this.var = info.data.var;
						this.hostPortID = info.hostPortID;
						this.destPortID = info.destPortID;
					}
					@Override
					public int hashCode() {
						final int prime = 31;
						int result = 1;
						result = prime * result + ((connectionType == null) ? 0 : connectionType.hashCode());
						result = prime * result + destPortID.hashCode( );
						result = prime * result + hostPc;
						result = prime * result + hostPortID.hashCode( );
						result = prime * result + ((var == null) ? 0 : var.hashCode());
						return result;
					}
					@Override
					public boolean equals( Object obj ) {
						if( this == obj )
							return true;
						if( obj == null )
							return false;
						if( getClass() != obj.getClass() )
							return false;
						Elem other = (Elem) obj;
						if( connectionType != other.connectionType )
							return false;
						if( destPortID.notEquals( other.destPortID ) )
							return false;
						if( hostPc != other.hostPc )
							return false;
						if( hostPortID.notEquals( other.hostPortID ) )
							return false;
						if( var == null ) {
							if( other.var != null )
								return false;
						} else if( !var.equals( other.var ) ) {
							return false;
						}
						return true;
					}
				}
				
				private boolean contains( LinkInfo info ) {
					Elem e = new Elem( info );
					return alreadyAdded.contains( e );
				}
				private void insertElem( LinkInfo info ) {
					Elem e = new Elem( info );
					alreadyAdded.add( e );
				}
			});
			
			sortInPlaceByDestinationAgentCodeOccurrenceAndProgramCounters( awaiting );
			
			if( awaiting.isEmpty( ) ) {
				continue;
			} else {
				populated = true;
			}
			
			for( LinkInfo awaitingAgentConnected : awaiting ) {
				PAgent callerAgent = gen.getAgentByPortID( awaitingAgentConnected.destPortID );
				AgentIndex callerIndex = gen.getAgentIdx( callerAgent );
				
				OutState agentState = new OutStateBuilder( callerIndex ).createActiveAwakes( callerAgent, calleeAgent, proc );
				awaitingAgentStates.insertStateWithLeader( calleeAgentStateTmp.clone( ).create( ), agentState );
			}
		}
		
		if( !populated ) {// no awaiting agent found
			return;
		}
		
		listOfStates.insertStates( awaitingAgentStates );
		createListOfStatesWhenAnyAgentExecutedInOrOutCommand( callerPort, callerNewProgramCounter, sentValue );
		listOfStates.removeStates( awaitingAgentStates );
	}
	
	private LinkInfoList getAllInterProcedureVirtualConnectionsOf( PPort nonProceduralPort ) {
		LinkInfoList infos = graph.getConnectionsInfoOf( nonProceduralPort ).filter( new LinkInfoFilter( ) {
			@Override
			public boolean accept( LinkInfo info ) {
				return info.hasOneOfType( Type.INTERNAL );
			}
		} );
		
		return infos;
	}

}
