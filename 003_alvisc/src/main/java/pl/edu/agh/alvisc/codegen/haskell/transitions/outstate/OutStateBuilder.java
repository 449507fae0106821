package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.CodeGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;

/**
 * <ul>
 * <li>withCondition(...) </li>
 * <li>withAm() || withAm(...) </li>
 * <li>withPc() || withPc(...) </li>
 * <li>withCi() || withCi(...) </li>
 * <li>withPv() || withPv(...) </li>
 * </ul>
 * 
 */
public class OutStateBuilder implements Cloneable {

	private OutState agentState;
	private boolean defaultAm = false;
	private boolean defaultPc = false;
	private boolean defaultCi = false;
	private boolean defaultPv = false;

	public OutStateBuilder(LTSModelGenerator.AgentIndex agentIdx) {
		agentState = new OutState(agentIdx);
	}

	public OutStateBuilder withCondition(String condition) {
		agentState.condition = condition;
		return this;
	}

	public OutStateBuilder mergeWithCondition(String condition) {
		PureCondition initialCondition = PureCondition
				.fromStringCondtion(agentState.condition);
		PureCondition newCondition = PureCondition
				.fromStringCondtion(condition);
		agentState.condition = initialCondition.mergeCondition(newCondition)
				.getCondition();
		return this;
	}

	/**
	 * Keeps the agent's current machine state
	 */
	public OutStateBuilder withAm() {
		this.defaultAm = true;
		return withAm(LTSStringUtils.am(agentState.agentIdx));
	}

	private OutStateBuilder withAm(String am) {
		agentState.am = am;
		return this;
	}

	/**
	 * Possible agent machine states.
	 * 
	 */
	public static enum AM {
		RUNNING("X"), TAKEN("T"), INIT("I"), WAITING("W"), FINISHED("F");

		private String code;

		private AM(String code) {
			this.code = code;
		}

		
		/**
		 * @return the code
		 */
		public String getCode() {
			return code;
		}
	}
	
	public OutStateBuilder withAm( AM am) {
		this.defaultAm = false;
		return withAm(am.getCode());
	}
	
	public OutStateBuilder withPc(){
		agentState.pc = LTSStringUtils.pc(agentState.agentIdx);
		defaultPc = true;
		return this;
	}
	
	public OutStateBuilder withPc(int newProgramCounter) {
		if(newProgramCounter<0) throw new IndexOutOfBoundsException("Program counter cannot be negative.");
		
		agentState.pc = Integer.toString(newProgramCounter);
		defaultPc = false;

		return this;
	}
	
	public OutStateBuilder withCi(){
		agentState.ci = LTSStringUtils.ci(agentState.agentIdx);
		defaultCi = true;
		return this;
	}

	public OutStateBuilder withCi(LTSAgentContextListUtils.CIAction newCi) {
		agentState.ci = newCi.toString();
		defaultCi = false;
		return this;
	}
	
	public OutStateBuilder withPv() {
		agentState.pv = LTSStringUtils.Pv.assign(agentState.agentIdx);
		defaultPv = true;
		return this;
	}

	public OutStateBuilder withPv(PAgent agent, String lvalue, CodeGenerator.ExprToString rvalue) {
		if(null==lvalue && null==rvalue)
			return withPv();
		agentState.pv = LTSStringUtils.Pv.assign(agentState.agentIdx, agent, lvalue, rvalue.expression);
		agentState.translation = rvalue.translation;
		return this;
	}

	public OutState create() {
		if(defaultAm && defaultPc && defaultCi && defaultPv)
			return createUnchanged();
		
		agentState.printer = new DefaultStatePrinter();
		if(null==this.agentState.am)
			throw new IllegalStateException("withAm(...) was not used before creation of passive init state");
		if(null==this.agentState.pc)
			throw new IllegalStateException("withPc(...) was not used before creation of passive init state");
		if(null==this.agentState.ci)
			throw new IllegalStateException("withCi(...) was not used before creation of passive init state");
		if(null==this.agentState.pv)
			throw new IllegalStateException("withPv(...) was not used before creation of passive init state");
		
		return returnOutState();
	}

	public OutState createUnchanged() {
		agentState.printer = new DefaultUnchangedStatePrinter();
		return returnOutState();
	}

	public OutState createPassiveInit(String passiveAgentName) {
		if(null==this.agentState.pv)
			throw new IllegalStateException("withPv(...) was not used before creation of passive init state");
		
		agentState.printer = new PassiveInitStatePrinter(passiveAgentName);
		return returnOutState();
	}

	public OutState createActiveFinish() {
		withAm(AM.FINISHED);
		agentState.pc = "0";
		agentState.ci = "[]";
		if(null==this.agentState.pv)
			throw new IllegalStateException("withPv(...) was not used before creation of passive init state");
		agentState.printer = new DefaultStatePrinter();
		return returnOutState();
	}

	public OutState createActiveInit(String activeAgentName) {
		withAm(AM.RUNNING);
		agentState.pc = "1";
		agentState.ci = "[]";
		if(null==this.agentState.pv)
			throw new IllegalStateException("withPv(...) was not used before creation of passive init state");
		agentState.printer = new DefaultStatePrinter();
		return returnOutState();
	}

	public OutState createActiveAwakes(PAgent agentToBeAwoken,
			PPassiveAgent calleeAgent, PProcedure procedureToBeCalled) {
		String procedureToBeCalledHaskellString = getHaskellStringOfProcedure(
				calleeAgent, procedureToBeCalled);
		String awakeningCondition = getAwakeningCondition(agentToBeAwoken, procedureToBeCalledHaskellString);
		
		withCondition(awakeningCondition);
		this.agentState.printer = new AgentAwakesPrinter(agentToBeAwoken, procedureToBeCalledHaskellString);
		return returnOutState();
	}

	public OutState createPassiveAwakes(PAgent ownerAgent,
			PPassiveAgent destPAgent, PProcedure procedureToBeCalled) {
		return createActiveAwakes( ownerAgent,
				destPAgent, procedureToBeCalled);
	}

	@Override
	public OutStateBuilder clone() {
		try {
			final OutStateBuilder os = (OutStateBuilder) super.clone();
			os.agentState = this.agentState.clone();
			return os;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}
	
	private OutState returnOutState() {
		try{
			return agentState;
		}finally{
			agentState = null;
		}
	}

	private String getHaskellStringOfProcedure(
			PPassiveAgent calleeAgent, PProcedure procedureToBeCalled) {
		String fProcName = LTSStringUtils.getFullPortName(
				calleeAgent.getName(), procedureToBeCalled.getName());
		return LTSStringUtils.str(fProcName);
	}

	private String getAwakeningCondition(PAgent agentToBeAwoken,
			String procedureToBeCalledHaskellString) {
		String agentToBeAwokenName = agentToBeAwoken.getName();
		return "is_awakable_"+agentToBeAwokenName+" "
				+ "state"+agentState.agentIdx
				+" "+procedureToBeCalledHaskellString ;
	}

}
