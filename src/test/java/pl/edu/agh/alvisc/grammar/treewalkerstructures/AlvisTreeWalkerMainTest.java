/*
 * Exercises AlvisTreeWalkerMain without a parser by calling the methods the tree walker calls.
 * Tests define agents, add code and procedures, adjust labels and run postponed checks, then read
 * back the reported statuses and printed messages. Recorder subclasses the walker to log each
 * status while keeping the base handling, and it collects printed text in a list. The tests call
 * newAgentContext before each agent definition and once after the last, then adjustLabels, then
 * the postponed checks. One test builds a full communication graph from a passive agent's
 * procedures to check the step numbers on its internal links.
 */
package pl.edu.agh.alvisc.grammar.treewalkerstructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.PAlvisModel;
import pl.edu.agh.alvisc.alvismodel.PAlvisModel.AGENT_TYPE;
import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatement;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatementsBlock;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexit;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.alvismodel.structures.FullCommunicationGraphBuilder;
import pl.edu.agh.alvisc.alvismodel.structures.LinkInfoFilterFactory;
import pl.edu.agh.alvisc.alvismodel.structures.PCommunicationGraph;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;

public class AlvisTreeWalkerMainTest {

    /** Walker that records the reported statuses and the printed messages. */
    private static class Recorder extends AlvisTreeWalkerMain {
        final List<ALVIS_STATUS> statuses = new ArrayList<ALVIS_STATUS>();
        final List<String> printed = new ArrayList<String>();

        @Override
        public void processAlvisStatus(ALVIS_STATUS status, CodeInfo info) {
            statuses.add(status);
            // The base handling still formats the message and counts errors and warnings; the text
            // then arrives in printMessage below.
            super.processAlvisStatus(status, info);
        }

        @Override
        public void printMessage(String msg) {
            // Does not call super, so messages are only recorded, never printed to the console.
            printed.add(msg);
        }
    }

    private static CodeInfo at(int line) {
        return new CodeInfo(line, 6, 7);
    }

    private static PStatementsBlock block(PStatement... stmts) {
        PStatementsBlock b = new PStatementsBlock();
        for (PStatement s : stmts) {
            b.appendStatement(s);
        }
        return b;
    }

    private static PStatement in(String port) {
        Pin in = new Pin();
        in.setPortName(port);
        return new PStatement(in);
    }

    @Test
    public void processAlvisStatusPrintsPositionArgumentsAdviceAndCounts() {
        Recorder w = new Recorder();
        w.setFileName(Paths.get("m.alvis"));
        // Prints as "m.alvis:3:5-8". The appended args fill the message's slots in order: name,
        // declared type, value type.
        CodeInfo ci = new CodeInfo(3, 4, 7);
        ci.appendArg("x");
        ci.appendArg("Int");
        ci.appendArg("Bool");
        w.processAlvisStatus(ALVIS_STATUS.TYPE_MISMATCH_VAR_ASSIGNMENT, ci);
        w.processAlvisStatus(ALVIS_STATUS.TYPE_MISMATCH_VAR_ASSIGNMENT, ci);
        // Only messages reported after this call carry the "advice" line.
        w.setShowHelperMessage(true);
        CodeInfo wi = new CodeInfo(5, 0, 2);
        wi.appendArg("12");
        w.processAlvisStatus(ALVIS_STATUS.IMPROPER_PRIORITY_VALUE, wi);
        // Recorded as a status but prints nothing and counts as neither error nor warning, which
        // is why three messages remain.
        w.processAlvisStatus(ALVIS_STATUS.ALVIS_SUCCESS, new CodeInfo());

        assertEquals("m.alvis:3:5-8: parameter 'x' of type Int is initialised with a value of type Bool",
                w.printed.get(0));
        assertEquals("a second report must not shift the columns", w.printed.get(0), w.printed.get(1));
        assertTrue(w.printed.get(2).startsWith("m.alvis:5:1-3: improper priority value '12' "));
        assertTrue(w.printed.get(2).contains("\n\tadvice: "));
        assertFalse(w.printed.get(0).contains("advice"));
        assertEquals(3, w.printed.size());
        // The two type mismatches count as errors and the improper priority as a warning.
        assertEquals(2, w.getNumberOfSemanticErrors());
        assertEquals(1, w.getNumberOfSemanticWarnings());
    }

    @Test
    public void postponedChecksReportBrokenRulesAndStopAtTheFirst() {
        PAlvisModel model = new PAlvisModel();
        model.addNewAgent(new PActiveAgent("A", 1, false));
        model.addNewAgent(new PActiveAgent("B", 2, false));
        model.addNewAgent(new PPassiveAgent("P", 3));
        Recorder w = new Recorder();
        w.setContext(model);

        w.newAgentContext();
        w.defineAgent("A", AGENT_TYPE.ACTIVE_AGENT, 0, at(1));
        // A has a labelled null, a jump to the defined L1, a jump to the undefined L2, a start of
        // the undeclared C and a start of the passive P. B is in the model but never defined in
        // code.
        w.addAgentCode(block(
                w.createNullStmt("L1", at(2)),
                w.createJumpStmt("L1", null, at(3), null),
                w.createJumpStmt("L2", null, at(4), null),
                w.createStartStmt("C", null, at(5), null),
                w.createStartStmt("P", null, at(6), null)), at(1));
        w.newAgentContext();
        w.defineAgent("P", AGENT_TYPE.PASSIVE_AGENT, 0, at(8));
        PProcedure p = new PProcedure("p");
        p.setCode(block(new PStatement(new Pexit()), in("p")));
        w.addProcedure(p, at(9));
        PProcedure q = new PProcedure("q");
        q.setCode(block(in("q"), new PStatement(new Pexit())));
        w.addProcedure(q, at(10));
        w.newAgentContext();
        // No status yet: all these rules are checked only when the postponed checks run.
        w.adjustLabels();
        assertTrue(w.statuses.isEmpty());

        // The run fails and stops at its first broken rule, so only the undefined label L2 is
        // reported.
        assertFalse(w.runPostponedChecks());
        assertEquals(Arrays.asList(ALVIS_STATUS.UNDEFINED_LABEL), w.statuses);
        assertTrue(w.printed.get(0).contains("'L2'"));

        // Each remaining check fails on its own and adds one status, in this order.
        for (PostponedCheck check : new PostponedCheck[] { new PostponedStartStmtCheck(w, at(5), "C"),
                new PostponedStartStmtCheck(w, at(6), "P"), new PostponedAgentDefinitionsCheck(w),
                new PostponedExitOfProcedureCheck(w) }) {
            assertFalse(check.check());
        }
        List<ALVIS_STATUS> expected = Arrays.asList(ALVIS_STATUS.UNDEFINED_LABEL,
                ALVIS_STATUS.START_OF_UNDEFINED_AGENT, ALVIS_STATUS.START_OF_PASSIVE_AGENT,
                ALVIS_STATUS.AGENT_UNDEFINED_IN_CODE_LAYER, ALVIS_STATUS.EXIT_BEFORE_PROCEDURE_COMMUNICATION);
        assertEquals(expected, w.statuses);
        // printed[3] is the report for B, the agent missing from the code layer. printed[4] is for
        // procedure p, whose exit precedes its in.
        assertTrue(w.printed.get(3).contains("'B'"));
        assertTrue(w.printed.get(4).contains("'p'"));
    }

    /** P { proc a { in a; exit; } proc b { in b; out q; } }: b's steps are P's steps 3 and 4. */
    @Test
    public void internalLinksOfAProcedureUseTheAgentsStepNumbers() {
        PPassiveAgent p = new PPassiveAgent("P", 1);
        PCommunicationGraph g = new PCommunicationGraph();
        for (String name : new String[] { "a", "b", "q" }) {
            // Ports a, b and q get ids 1, 2 and 3 in the order they are added.
            PPort port = new PPort(new PortID(p.getPPortsByCodeOrder().size() + 1), name);
            p.addPPort(port);
            g.addInfo("P", port, null);
        }
        PAlvisModel model = new PAlvisModel();
        model.addNewAgent(p);
        model.setCommunicationGraph(g);
        Recorder w = new Recorder();
        w.setContext(model);
        w.newAgentContext();
        w.defineAgent("P", AGENT_TYPE.PASSIVE_AGENT, 0, at(1));
        PProcedure a = new PProcedure("a");
        a.setCode(block(in("a"), new PStatement(new Pexit())));
        w.addProcedure(a, at(2));
        PProcedure b = new PProcedure("b");
        Pout out = new Pout();
        out.setPortName("q");
        b.setCode(block(in("b"), new PStatement(out)));
        w.addProcedure(b, at(3));
        w.newAgentContext();

        FullCommunicationGraphBuilder builder = PFullCommunicationGraph.builderBasedOnExistingGraph(g);
        w.fillFullPortStructure(builder);
        // Port 3 is q. Procedure a takes steps 1 and 2, so out q is P's step 4, and its internal
        // link goes back to "in b" at step 3.
        PFullCommunicationGraph.LinkInfo link = builder.build().getConnectionsInfoOf(new PortID(3))
                .filter(LinkInfoFilterFactory.getInternalConnectionFilter()).iterator().next();
        assertEquals(Integer.valueOf(4), link.data.localProgramCounter);
        assertEquals(Integer.valueOf(3), link.data.remoteProgramCounter);
    }

    @Test
    public void errorsInLaterBlocksDoNotCrashTheWalker() {
        PAlvisModel model = new PAlvisModel();
        model.addNewAgent(new PActiveAgent("A", 1, false));
        Recorder w = new Recorder();
        w.setContext(model);

        w.newAgentContext();
        w.defineAgent("A", AGENT_TYPE.ACTIVE_AGENT, 0, at(1));
        // Both the label and the CodeInfo are null here.
        w.addAgentCode(block(w.createNullStmt(null, null)), at(1));
        w.newAgentContext();
        // The second definition of A is reported as a redefinition; the walker keeps going.
        w.defineAgent("A", AGENT_TYPE.ACTIVE_AGENT, 0, at(5));
        w.newAgentContext();
        w.defineAgent("X", AGENT_TYPE.ACTIVE_AGENT, 0, at(9));
        // This jump is never added to any block, and no undefined-label status results.
        w.createJumpStmt("L", null, at(10), null);
        w.newAgentContext();
        w.adjustLabels();
        w.runPostponedChecks();

        assertEquals(Arrays.asList(ALVIS_STATUS.REDEFINITION_OF_AGENT,
                ALVIS_STATUS.AGENT_UNDEFINED_IN_GRAPHICAL_LAYER), w.statuses);
        // The redefinition message points back to the first definition, at(1).
        assertTrue(w.printed.get(0), w.printed.get(0).endsWith("(first definition at line 1, columns 7-8)"));
    }
}
