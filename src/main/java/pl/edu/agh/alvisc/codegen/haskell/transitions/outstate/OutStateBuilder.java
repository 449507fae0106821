/*
 * Assembles an OutState for one agent index: chained with-calls fill its am, pc, ci, pv and
 * condition strings, and a create method then picks the printer. No-argument with-calls store an
 * LTSStringUtils expression for the index and set a default flag, while value-taking ones store
 * explicit values. create() reads those flags to choose the unchanged printer when all four are
 * defaults. Each create method hands the state over and drops the builder's reference, so a
 * builder yields one OutState and clone() must come first to reuse a configured one.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions.outstate;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.codegen.CodeGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSStringUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentContextListUtils;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.typedeclarations.LTSHaskellTypesUtils;

public class OutStateBuilder implements Cloneable {
    private OutState agentState;
    /**
     * Each flag is true when its field holds the default from a no-argument with-call; withAm(AM),
     * withPc(int) and withCi(CIAction) reset it to false.
     */
    private boolean defaultAm = false;
    private boolean defaultPc = false;
    private boolean defaultCi = false;
    private boolean defaultPv = false;

	//builder whose default am/pc/ci/pv values do not reference an agent index
    public static class IndexlessOutStateBuilder extends OutStateBuilder {
        /**
         * Gives the OutState an ErrorAgentIndex; the four overrides below build defaults from the
         * no-argument LTSStringUtils forms but still set the default flags.
         */
        public IndexlessOutStateBuilder() {
            super(new LTSModelGenerator.ErrorAgentIndex());
        }

        public OutStateBuilder withAm() {
            return withDefaultAm(LTSStringUtils.am());
        }

        public OutStateBuilder withPc() {
            return withDefaultPc(LTSStringUtils.pc());
        }

        public OutStateBuilder withCi() {
            return withDefaultCi(LTSStringUtils.ci());
        }

        public OutStateBuilder withPv() {
            return withDefaultPv(LTSStringUtils.pv());
        }
    }

    public OutStateBuilder(LTSModelGenerator.AgentIndex agentIdx) {
        this.agentState = new OutState(agentIdx);
    }

    public static OutStateBuilder indexlessBuilder() {
        return new IndexlessOutStateBuilder();
    }

    /**
     * Replaces any earlier condition; createActiveAwakes also overwrites it.
     */
    public OutStateBuilder withCondition(String condition) {
        this.agentState.condition = condition;
        return this;
    }

    /**
     * Parses the current and the new condition into PureCondition objects and stores the string of
     * their merge, so successive calls combine conditions instead of replacing them.
     */
    public OutStateBuilder mergeWithCondition(String condition) {
        PureCondition initialCondition = PureCondition.fromStringCondition(this.agentState.condition);
        PureCondition newCondition = PureCondition.fromStringCondition(condition);
        this.agentState.condition = initialCondition.mergeCondition(newCondition).getCondition();
        return this;
    }

    /**
     * Leaves defaultAm as it is, which is why withAm(AM) clears the flag before delegating here.
     */
    protected OutStateBuilder withAm(String am) {
        this.agentState.am = am;
        return this;
    }

    protected OutStateBuilder withDefaultAm(String am) {
        this.agentState.am = am;
        this.defaultAm = true;
        return this;
    }

    protected OutStateBuilder withDefaultPc(String pc) {
        this.agentState.pc = pc;
        this.defaultPc = true;
        return this;
    }

    protected OutStateBuilder withDefaultCi(String ci) {
        this.agentState.ci = ci;
        this.defaultCi = true;
        return this;
    }

    protected OutStateBuilder withDefaultPv(String pv) {
        this.agentState.pv = pv;
        this.defaultPv = true;
        return this;
    }

    public OutStateBuilder withAm() {
        return this
                .withDefaultAm(LTSStringUtils.am(this.agentState.agentIdx));
    }

    public static enum AM {
        RUNNING("X"), TAKEN("T"), INIT("I"), WAITING("W"), FINISHED("F");
        private String code;

        private AM(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }

    public OutStateBuilder withAm(AM am) {
        defaultAm = false;
        return this.withAm(am.getCode());
    }

    public OutStateBuilder withPc() {
        return this
                .withDefaultPc(LTSStringUtils.pc(this.agentState.agentIdx));
    }

    /**
     * withPc(3) stores "3" and marks pc explicit; -1 throws before anything changes.
     */
    public OutStateBuilder withPc(int newProgramCounter) {
        if (newProgramCounter < 0) {
            throw new IndexOutOfBoundsException("Program counter cannot be negative.");
        }
        this.agentState.pc = Integer.toString(newProgramCounter);
        this.defaultPc = false;
        return this;
    }

    public OutStateBuilder withCi() {
        return this
                .withDefaultCi(LTSStringUtils.ci(this.agentState.agentIdx));
    }

    public OutStateBuilder withCi(LTSAgentContextListUtils.CIAction newCi) {
        this.agentState.ci = newCi.toString();
        this.defaultCi = false;
        return this;
    }

    public OutStateBuilder withPv() {
        return this.withDefaultPv(LTSStringUtils.Pv
                .assign(this.agentState.agentIdx));
    }

    /**
     * Only when both lvalue and rvalue are null does this fall back to the default pv; otherwise
     * pv becomes the assignment built from the index, agent, lvalue and rvalue's expression, and
     * rvalue's translation is carried onto the state.
     */
    public OutStateBuilder withPv(PAgent agent, String lvalue, CodeGenerator.ExprToString rvalue)
    {
        if (lvalue == null && rvalue == null)
            return this.withPv();
        this.agentState.pv = LTSStringUtils.Pv.assign(
                this.agentState.agentIdx, agent, lvalue, rvalue.expression);
        this.agentState.translation = rvalue.translation;
        return this;
    }

    /**
     * With withAm(), withPc(), withCi() and withPv() all used, the unchanged printer is chosen and
     * no null checks run; with, say, withPc(2) instead, the default printer is chosen and each of
     * am, pc, ci and pv must be set or an IllegalStateException is thrown.
     */
    public OutState create() {
        if (this.defaultAm && this.defaultPc && this.defaultCi
                && this.defaultPv) {
            return this.createUnchanged();
        }
        this.agentState.printer = new DefaultStatePrinter();
        this.ensureAmNotNull();
        this.ensurePcNotNull();
        this.ensureCiNotNull();
        this.ensurePvNotNull();
        return this.returnOutState();
    }

    /**
     * Performs no null checks, since the unchanged printer is chosen without regard to am, pc, ci
     * or pv.
     */
    public OutState createUnchanged() {
        this.agentState.printer = new DefaultUnchangedStatePrinter();
        return this.returnOutState();
    }

    /**
     * Only pv is required here; am, pc and ci are not checked.
     */
    public OutState createPassiveInit(String passiveAgentName) {
        this.ensurePvNotNull();
        this.agentState.printer = new PassiveInitStatePrinter(passiveAgentName);
        return this.returnOutState();
    }

    /**
     * Sets am to F, pc to 0 and an empty context list, so only pv has to be supplied by the
     * caller.
     */
    public OutState createActiveFinish() {
        this.withAm(OutStateBuilder.AM.FINISHED);
        this.withPc(0);
        this.withCi(LTSAgentContextListUtils.createContextListEmptyContext());
        this.ensurePvNotNull();
        this.agentState.printer = new DefaultStatePrinter();
        return this.returnOutState();
    }

    /**
     * pc and ci are assigned directly, so their default flags are left untouched, which does not
     * matter because nothing here reads them.
     */
    public OutState createActiveInit(String activeAgentName) {
        this.withAm(OutStateBuilder.AM.RUNNING);
        this.agentState.pc = "1";
        this.agentState.ci = LTSAgentContextListUtils.createContextListEmptyContext().toString();
        this.ensurePvNotNull();
        this.agentState.printer = new DefaultStatePrinter();
        return this.returnOutState();
    }

    /**
     * Replaces the condition with the isAwakable test for the same procedure that
     * AgentAwakesPrinter later passes to the awake function; am, pc, ci and pv are neither checked
     * nor printed by this printer.
     */
    public OutState createActiveAwakes(PAgent agentToBeAwoken, PPassiveAgent calleeAgent, PProcedure procedureToBeCalled) {
        String procedureToBeCalledHaskellString = getHaskellStringOfProcedure(calleeAgent, procedureToBeCalled);
        String awakeningCondition = this.getAwakeningCondition(agentToBeAwoken, procedureToBeCalledHaskellString);
        this.withCondition(awakeningCondition);
        this.agentState.printer = new AgentAwakesPrinter(agentToBeAwoken, procedureToBeCalledHaskellString);
        return this.returnOutState();
    }

    /**
     * Uses the owner agent as the agent to be awoken, producing the same output as the active
     * case.
     */
    public OutState createPassiveAwakes(PAgent ownerAgent, PPassiveAgent destPAgent, PProcedure procedureToBeCalled) {
        return createActiveAwakes(ownerAgent, destPAgent, procedureToBeCalled);
    }

    @Override
    public OutStateBuilder clone() {
        try {
            // Object.clone copies the four flags, and the state gets its own OutState.clone so
            // later with-calls on either builder do not share one state object.
            OutStateBuilder os = (OutStateBuilder) super.clone();
            os.agentState = this.agentState.clone();
            return os;
        } catch (CloneNotSupportedException ex) {
            // Not reached, because the class implements Cloneable.
            return null;
        }
    }
	
    /**
     * The return value is evaluated before the finally block runs, so the caller gets the built
     * state while the builder's field becomes null.
     */
    private OutState returnOutState() {
        try {
            return this.agentState;
        } finally {
            this.agentState = null;
        }
    }

    private String getHaskellStringOfProcedure(PPassiveAgent calleeAgent, PProcedure procedureToBeCalled) {
        return LTSHaskellTypesUtils.toValidPortValueConstructor(calleeAgent, procedureToBeCalled);
    }

    private String getAwakeningCondition(PAgent agentToBeAwoken, String procedureToBeCalledHaskellString) {
        String agentToBeAwokenName = agentToBeAwoken.getName();
        // For an agent named A, an index printing as 2 and procedure string P this gives
        // "isAwakableA state2 P".
        return "isAwakable" + agentToBeAwokenName + " state" + this.agentState.agentIdx + " " + procedureToBeCalledHaskellString;
    }

    private void ensurePvNotNull() {
        if (this.agentState.pv == null) {
            throw new IllegalStateException("withPv(...) was not used before creation of passive init state");
        }
    }

    private void ensureCiNotNull() {
        if (this.agentState.ci == null) {
            throw new IllegalStateException("withCi(...) was not used before creation of passive init state");
        }
    }

    private void ensurePcNotNull() {
        if (this.agentState.pc == null) {
            throw new IllegalStateException("withPc(...) was not used before creation of passive init state");
        }
    }

    private void ensureAmNotNull() {
        if (this.agentState.am == null) {
            throw new IllegalStateException("withAm(...) was not used before creation of passive init state");
        }
    }
}
