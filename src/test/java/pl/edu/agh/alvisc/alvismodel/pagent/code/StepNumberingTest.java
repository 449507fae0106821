package pl.edu.agh.alvisc.alvismodel.pagent.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexec;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexit;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pif;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pjump;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploop;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploopevery;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnull;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pselect;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PTime;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;

/**
 * Step numbering the generator relies on: steps numbered from 1 in textual
 * order, a compound statement's number is its enter step; next pcs of the
 * plain and the condition-not-met path; labels, jump and exit; a passive
 * agent's procedures in one sequence.
 */
public class StepNumberingTest {

    /** A block of instructions or (labelled) statements. */
    private static PStatementsBlock block(Object... items) {
        // Bare instructions are wrapped in unlabelled statements. Any item that is neither a
        // PStatement nor a PInstruction fails the cast.
        PStatementsBlock b = new PStatementsBlock();
        for (Object item : items) {
            b.appendStatement(item instanceof PStatement ? (PStatement) item : new PStatement((PInstruction) item));
        }
        return b;
    }

    private static PStatement labelled(String label, PInstruction instr) {
        PStatement stmt = new PStatement(instr);
        stmt.setLabel(label);
        return stmt;
    }

    private static Pin in(String port) {
        Pin in = new Pin();
        in.setPortName(port);
        return in;
    }

    private static Pif ifElse(PStatementsBlock ifBlock, PStatementsBlock elseBlock) {
        Pif pif = new Pif();
        pif.setIfBlock(ifBlock);
        pif.setElseBlock(elseBlock);
        return pif;
    }

    private static Pjump jump(String label) {
        Pjump jump = new Pjump();
        jump.setLabelName(label);
        return jump;
    }

    /**
     * Checks pcs 1 to next.length, so both arrays must have one entry per step. A value of 0 means
     * the code ends.
     */
    private static void assertNextPcs(PStatementsBlock code, int[] next, int[] notMet) {
        for (int pc = 1; pc <= next.length; pc++) {
            assertEquals("next of " + pc, next[pc - 1], code.getNextPC(pc));
            assertEquals("not met of " + pc, notMet[pc - 1], code.getNextPCWhenConditionNotMet(pc));
        }
    }

    /** loop { select { alt {in p; i = 1;} alt {in q; i = 0;} } select { alt {out p;} } } (language.md 1.4) */
    @Test
    public void languageReferenceExample() {
        Pin inP = in("p");
        Pin inQ = in("q");
        Pexec i1 = new Pexec("i", null);
        Pexec i0 = new Pexec("i", null);
        Pout outP = new Pout();
        Pselect s1 = new Pselect();
        s1.addBranch(null, block(inP, i1));
        s1.addBranch(null, block(inQ, i0));
        Pselect s2 = new Pselect();
        s2.addBranch(null, block(outP));
        Ploop loop = new Ploop();
        loop.addCodeBlock(block(s1, s2));
        PStatementsBlock code = block(loop);

        // The loop is step 1 because a compound's number is its enter step. Its body follows: s1
        // 2, inP 3, i1 4, inQ 5, i0 6, s2 7, outP 8.
        assertEquals(8, code.getInstructionNumber());
        PInstruction[] steps = {loop, s1, inP, i1, inQ, i0, s2, outP};
        for (int pc = 1; pc <= 8; pc++) {
            assertSame("step " + pc, steps[pc - 1], code.getInstruction(pc));
        }
        // branch ends continue after the select, the body end goes back to the loop;
        // a false loop guard leaves the code, a closed select skips its branches
        assertNextPcs(code, new int[] {2, 3, 4, 7, 6, 7, 8, 1}, new int[] {0, 7, 4, 7, 6, 7, 1, 1});
    }

    /** a: null; if {null; jump a;} else { if {exit;} b: null; } null; */
    @Test
    public void ifElseWithLabelsJumpAndExit() {
        Pif inner = ifElse(block(new Pexit()), null);
        Pif outer = ifElse(block(new Pnull(), jump("a")), block(inner, labelled("b", new Pnull())));
        PStatementsBlock code = block(labelled("a", new Pnull()), outer, new Pnull());
        Map<String, Integer> labels = code.getLabelMap();
        // Jump targets are resolved from the label map here, before the next pcs below are read.
        code.setLabelAddresses(labels);

        // Numbering: a 1, outer if 2, null 3, jump 4, inner if 5, exit 6, b 7, last null 8.
        assertEquals(8, code.getInstructionNumber());
        assertEquals(Integer.valueOf(1), labels.get("a"));
        assertEquals(Integer.valueOf(7), labels.get("b"));
        assertSame(inner, code.getInstruction(5));
        assertTrue(code.getInstruction(6) instanceof Pexit);
        // if enters its block or the else block (or skips past when there is none);
        // jump goes to the label's pc, exit ends the code, block ends continue after the if
        assertNextPcs(code, new int[] {2, 3, 4, 1, 6, 0, 8, 0}, new int[] {2, 5, 4, 1, 7, 0, 8, 0});
    }

    /** in p x (g) { fail { f: null; } success { null; s: null; } } */
    @Test
    public void labelsOfPortBlocksFollowTheBlocksTextualOrder() {
        Pnbin in = new Pnbin();
        in.setPortName("p");
        in.setFailBlock(block(labelled("f", new Pnull())));
        in.setSuccessBlock(block(new Pnull(), labelled("s", new Pnull())));
        // in is step 1. The fail block is numbered before the success block, so f is 2, the plain
        // null 3 and s 4.
        Map<String, Integer> labels = block(in).getLabelMap();

        assertEquals(Integer.valueOf(2), labels.get("f"));
        assertEquals(Integer.valueOf(4), labels.get("s"));
    }

    /** null; loop (every 5) { null; c: if { null; } } */
    @Test
    public void loopEveryMarksTheStepsEndingAnIteration() {
        Ploopevery every = new Ploopevery();
        every.setTimeUnits(new PTime("5"));
        Pif pif = ifElse(block(new Pnull()), null);
        every.addCodeBlock(block(new Pnull(), labelled("c", pif)));
        // Numbering: null 1, loop every 2, null 3, c (the if) 4, the if's null 5.
        PStatementsBlock code = block(new Pnull(), every);

        assertEquals(Integer.valueOf(4), code.getLabelMap().get("c"));
        assertNextPcs(code, new int[] {2, 3, 4, 5, 2}, new int[] {2, 0, 4, 2, 2});
        // Only the if at 4 and its body end at 5 are marked, because both of them lead back to
        // step 2.
        boolean[] last = {false, false, false, true, true};
        for (int pc = 1; pc <= 5; pc++) {
            assertEquals("step " + pc, last[pc - 1], code.getInstruction(pc).isLastInstructionInLoopEvery());
        }
    }

    /** proc p1 { in p1; null; } proc p2 { null; x: in p2; jump x; } cloned into an agent with ports p1, p2, q */
    @Test
    public void passiveAgentProceduresShareOneSequence() {
        PPassiveAgent template = new PPassiveAgent("B", 0);
        PProcedure p1 = new PProcedure("p1");
        p1.setCode(block(in("p1"), new Pnull()));
        PProcedure p2 = new PProcedure("p2");
        p2.setCode(block(new Pnull(), labelled("x", in("p2")), jump("x")));
        template.addProcedure(p1);
        template.addProcedure(p2);

        PPassiveAgent agent = new PPassiveAgent("B", 1);
        PPort q = new PPort(new PortID(4), "q");
        agent.addPPort(new PPort(new PortID(2), "p1"));
        agent.addPPort(new PPort(new PortID(3), "p2"));
        agent.addPPort(q);
        // The template's procedures are cloned into agent and bound to agent's own ports.
        agent.cloneAgentStructures(template);
        // Labels are resolved after cloning, so jump x points at the global pc 4.
        agent.getCode().setLabelAddresses(agent.getCode().getLabelMap());

        assertEquals(5, agent.getCode().getInstructionNumber());
        // p1 holds pcs 1 to 2 and p2 holds 3 to 5; x, the second step of p2, is global pc 4.
        String[] procOfPc = {"p1", "p1", "p2", "p2", "p2"};
        for (int pc = 1; pc <= 5; pc++) {
            assertEquals("pc " + pc, procOfPc[pc - 1], agent.getProcedureByPc(pc).getName());
        }
        assertEquals(1, agent.getPCOfProc("p1"));
        assertEquals(3, agent.getPCOfProc("p2"));
        assertEquals("p2", ((Pin) agent.getMainCodeBlock().getInstruction(4)).getPortName());
        // the end of p1 ends the procedure, the jump in p2 goes to a global pc
        int[] next = {2, 0, 4, 5, 4};
        for (int pc = 1; pc <= 5; pc++) {
            assertEquals("next of " + pc, next[pc - 1], agent.getNextPC(pc));
            // A procedure's own code uses the same global pcs as the agent.
            assertEquals("next of " + pc, next[pc - 1], agent.getProcedureByPc(pc).getCode().getNextPC(pc));
        }
        // each procedure is bound to the agent's own port of its name
        PProcedure called = agent.getProcedureByPortID(new PortID(3));
        assertEquals("p2", called.getName());
        assertSame(agent.getPortByName("p2"), called.getPort());
        // Only q, which has no procedure of its name, is expected here.
        assertEquals(Collections.singletonList(q), agent.getPortsByCodeOrderAbleToInitializeCommunication());
    }
}
