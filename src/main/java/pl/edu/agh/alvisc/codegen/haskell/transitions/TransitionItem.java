package pl.edu.agh.alvisc.codegen.haskell.transitions;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatementsBlock;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PGuard;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.codegen.CodeGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.codegen.haskell.modelutils.LTSAgentAtomicConditionUtils;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutState;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.OutStateBuilder.AM;
import pl.edu.agh.alvisc.codegen.haskell.transitions.outstate.SystemState;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;

/**
 * Klasa abstrakcyjna opisująca parę (krok agenta, pojedynczy element predykatu do niego przypisanego). <br>
 * Klasa służy do generowania poszczególnych transicji odpakianych do #Fire#
 * z listy par <TransitionItem > z TransitionItemFactory (reprezentowanych za pomocą
 * TransitionPredicate) i generowania analogicznych funkcji Fire
 */

public abstract class TransitionItem {

    private TransitionItemFactory.TransitionPredicate transitionPredicate;
    /**
     * Odwołanie do modelu agenta reprezentowanego przez pos (identyfikator agenta
     * oraz predykat transicji)
     */
    protected PAgent ownerAgent;

    protected LTSModelGenerator.AgentIndex agentIdx;
    /**
     * Odwołanie do modelu kroku, którego dotyczy transicja
     */
    private PInstruction step;

    /**
     * Program Counter kroku ustawiany przez setCodeBlock
     * (nie jest pobierany z modelu kroku!)
     */
    protected Integer pc;
    /**
     * Odwołanie do modelu bloku kodu, którego dotyczy transicja
     */
    private PStatementsBlock codeBlock;

    /*
     De facto nowy Program Counter agenta po wykonaniu transicji.
     Dla <code>PActiveAgent</code> określany na podstawie bloku kodu kroku.
     Dla agenta <code>PPassiveAgent newPC</code> określane na podstawie prozdeku, którego dotyczy transicja
     */
    Integer newPc;

    protected LTSModelGenerator modelGenerator;

    protected TransitionItemUtils.FireFunctionGenerator generator;

    public void setTransitionPredicate(TransitionItemFactory.TransitionPredicate arg) {
        this.transitionPredicate = arg;
    }

    public TransitionItemFactory.TransitionPredicate getTransitionPredicate() {
        return transitionPredicate;
    }

    /**
     * @param agent ustawia agenta, którego dotyczy transicja
     */
    public void setOwnerAgent(PAgent agent) {
        this.ownerAgent = agent;
    }

    public PAgent getOwnerAgent() {
        return ownerAgent;
    }

    public void setAgentIdx(LTSModelGenerator.AgentIndex idx) {
        this.agentIdx = idx;
    }

    public LTSModelGenerator.AgentIndex getAgentIdx() {
        return agentIdx;
    }

    /**
     * @param step ustawia instrukcję do wykonania, którego dotyczy
     *             transicja (wykonywana w bloku oznaczonym pc w atrybucie)
     */
    public void setStep(PInstruction step) {
        this.step = step;
    }

    public PInstruction getStep() {
        return step;
    }

    public Integer getPC() {
        return pc;
    }

    /**
     * Requires setOwnerAgent to have been called first.
     */
    int getVarNo() {
        return ownerAgent.getVarNo();
    }


    /**
     * Ustawia 3 atrybuty klasy na podstawie przekazanych wartości: addres
     * bloku kodu <code>code</code> kroku, którego dotyczy
     * transicja oraz wartośći programu countera <code>pc</code> i <code>newPc</code>
     *
     * @param pc
     * @param code
     */
    void setCodeBlock(Integer pc, PStatementsBlock code) {
        this.pc = pc;
        this.codeBlock = code;
        // For a passive agent, the next PC is taken from the procedure that contains pc, not from
        // codeBlock. setOwnerAgent must run before this method, or a passive owner is treated as
        // active.
        if (ownerAgent instanceof PPassiveAgent)
            newPc = (((PPassiveAgent) ownerAgent).getProcedureByPc(pc)).getCode().getNextPC(pc);
        else
            newPc = getNextPC();
    }

    /**
     * Valid only after setCodeBlock.
     */
    private int getNextPC() {
        return codeBlock.getNextPC(pc);
    }

    protected int getNextPCWhenConditionNotMet() {
        return codeBlock.getNextPCWhenConditionNotMet(pc);
    }


    /**
     * @return zwraca napis identuifkujący fukcję #Fire# do której przyporządkowana
     * jest transicja
     */
    public String getTransID() {
        return transitionPredicate.getId();
    }

    /**
     * Odpowiada za wygenerowanie tekstu funkcji
     * <code>Fire</code> na podstawie transicji. Tekst funkcji składa się z
     * nagłówka predykatu opisującego przejście systemowe oraz tekstu
     * generowanego przez <code>generate()</code>.
     *
     * @param gen
     */


    public void generateFire(LTSModelGenerator gen) {
        // These fields must be set before init and generate, which read them. The header goes
        // first. flushStates goes last so the final pending alternative is written without a
        // forced guard.
        modelGenerator = gen;
        generator = new TransitionItemUtils.FireFunctionGenerator(gen);
        init(gen);

        generator.generateFireHeader(getTransitionPredicate().toString());
        generate();
        generator.flushStates();
    }

    // infrastructure helper

    protected String guardToString(PGuard condition, PAgent ownerAgent) {
        return modelGenerator.guardToString(condition, ownerAgent);
    }

    protected CodeGenerator.ExprToString expressionToString(PAbstractExpression expression, PAgent ownerAgent) {
        return modelGenerator.expressionToString(expression, ownerAgent);
    }

    protected CodeGenerator.ExprToString variableToString(PVariable var, PAgent ownerAgent) {
        return modelGenerator.variableToString(var, ownerAgent);
    }


    /**
     * Fire alternative in which the agent moves on to nextPc when condition
     * holds (always when null); without a next step the agent finishes, or
     * its procedure ends.
     */
    protected void generateMoveTo(String condition, int nextPc) {
        // nextPc 0 means there is no next step. A passive agent then ends its procedure and
        // finishes the communication instead of producing its own state.
        if ((nextPc == 0) && ownerAgent instanceof PPassiveAgent) {
            PProcedure proc = ((PPassiveAgent) ownerAgent).getProcedureByPc(pc);
            generator.generateFinishCommunication(proc);
            return;
        }
        OutStateBuilder osb = new OutStateBuilder(agentIdx).withAm().withPc(nextPc).withCi().withPv()
                .withCondition(condition);
        // An active agent with no next step gets a finishing state instead of a plain move.
        OutState os = (nextPc != 0) ? osb.create() : osb.createActiveFinish();
        generator.generateFireAlternative(null, SystemState.createWithStates(os));
    }

    /**
     * A step that ends a loop (every t) body leaves its agent waiting (W) for
     * the timer of the period.
     */
    protected static OutStateBuilder waitIfLastInLoopEvery(OutStateBuilder osb, PInstruction step) {
        return step.isLastInstructionInLoopEvery() ? osb.withAm(AM.WAITING) : osb;
    }

    /**
     * Fire alternatives of the last step of a loop (every t) body in a
     * procedure: each agent within whose context the procedure runs waits.
     */
    protected void generateContextAgentsWaiting(OutState os) {
        // Valid only for a passive owner whose pc lies inside one of its procedures.
        PPassiveAgent passiveAgent = (PPassiveAgent) ownerAgent;
        PProcedure executedProcedure = passiveAgent.getProcedureByPc(getPC());
        PPort procPort               = executedProcedure.getPort();
        // One alternative per context agent. Each is guarded by that agent being within the
        // context of the procedure, and each reuses os.
        for (PActiveAgent activeAgent : modelGenerator.getAllContextAgents(procPort)) {
            LTSModelGenerator.AgentIndex activeAgentIdx = modelGenerator.getAgentIdx(activeAgent);
            OutState contextAgent  = new OutStateBuilder(activeAgentIdx).withAm(AM.WAITING).withPc().withCi().withPv().create();
            String condition = LTSAgentAtomicConditionUtils.createCondIsWithinContextOf (activeAgent, passiveAgent, executedProcedure);
            generator.generateFireAlternative(condition, SystemState.createWithStates(contextAgent, os));
        } //for
    }

    protected abstract void init(LTSModelGenerator gen);

    protected abstract void generate();

    public abstract TransitionItem newInstance();

    @Override
    public String toString() {
        // The text spans two lines: the class, agent and pc, then the predicate.
        return getClass().getSimpleName() + " \"" + ownerAgent + "\" " + pc + "\n" + transitionPredicate;
    }

    /**
     * Valid only after setCodeBlock.
     */
    public boolean isLastInBlock() {
        return codeBlock.isLastInBlock(pc);
    }
}
