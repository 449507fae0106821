/*
 * Compiles three small Alvis models through the model loader, lexer, parser and semantic walker.
 * LTSModelGenerator then turns each model into untimed Haskell once, in the class setup, and each
 * test checks single lines of that text. assertEnable looks for one guard alternative anywhere in
 * the output. assertFire gathers the lines after one fire equation's head up to the next blank
 * line and compares them in order. State tuples are (mode, pc, context, parameter) per agent
 * numbered in code order, so the expected strings depend on agent order and on the step numbers
 * marked beside each model.
 */
package pl.edu.agh.alvisc.codegen.haskell.transitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.junit.BeforeClass;
import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.PAlvisModel;
import pl.edu.agh.alvisc.codegen.haskell.ConstantSectionGenerator;
import pl.edu.agh.alvisc.codegen.haskell.LTSModelGenerator;
import pl.edu.agh.alvisc.compiler.CompilerFrontendFactory;
import pl.edu.agh.alvisc.compiler.ModelCompilerConfig;
import pl.edu.agh.alvisc.compiler.ModelCompilerSharedState;
import pl.edu.agh.alvisc.grammar.AlvisLexer;
import pl.edu.agh.alvisc.grammar.AlvisParser;
import pl.edu.agh.alvisc.grammar.Alvis_TreeWalker;
import pl.edu.agh.alvisc.grammar.FunctionTable;
import pl.edu.agh.alvisc.grammar.SymbolTable;
import pl.edu.agh.alvisc.grammar.TypeTable;
import pl.edu.agh.alvisc.modelloader.AlvisModelLoader;

/**
 * The enable guards and fire equations generated for each statement kind (untimed models).
 * Agents are numbered in code order: agent 1 is A, agent 2 is B or P, agent 3 is C or R.
 */
public class EnableAndFireTest {

    /** Two active agents in rendezvous (A.p -> B.q); C starts in Init mode. */
    private static final String RENDEZVOUS_CODE = "agent A {\n"
            + "  x :: Int = 0;\n"
            + "  l: x = x + 1;\n"                                               // 1
            + "  if (x > 2) { x = 0; }\n"                                       // 2, 3
            + "  out p x;\n"                                                    // 4
            + "  select { alt (x == 0) { null; } alt (x > 0) { jump l; } }\n"  // 5, 6, 7
            + "  loop (x < 3) { x = x + 1; }\n"                                 // 8, 9
            + "  start C;\n"                                                    // 10
            + "  exit;\n"                                                       // 11
            + "}\n"
            + "agent B { y :: Int = 0; loop { in q y; null; in q y; } }\n"     // 1, 2, 3, 4
            + "agent C { null; }\n";

    /** A calls P's procedures put (A.p -> P.put) and get (P.get -> A.g); P calls R (P.q -> R.r). */
    private static final String PROCEDURE_CODE = "agent A { x :: Int = 1; out p x; in g x; }\n"
            + "agent P {\n"
            + "  v :: Int = 0;\n"
            + "  proc put { in put v; if (v > 5) { exit; } v = v + 1; }\n"     // 1, 2, 3, 4
            + "  proc (v > 0) get { out q v; out get v; }\n"                   // 5, 6
            + "}\n"
            + "agent R { w :: Int = 0; proc r { in r w; } }\n";              // 1

    /** A calls P (A.p -> P.p), P calls R (P.q -> R.r), R calls S's output procedure (R.s -> S.t). */
    private static final String CHAIN_CODE = "agent A { x :: Int = 1; out p x; }\n"
            + "agent P { v :: Int = 0; proc p { in p v; out q v; exit; } }\n"
            + "agent R { w :: Int = 0; proc r { in r w; in s w; exit; } }\n"    // 1, 2, 3
            + "agent S { k :: Int = 2; proc t { out t k; } }\n";

    /**
     * Generated Haskell for each model, filled once before any test runs; the tests only read it.
     */
    private static String rendezvous;
    private static String procedure;
    private static String chain;

    @BeforeClass
    public static void generate() throws Exception {
        // templates of the later sections are read relative to the module directory
        ConstantSectionGenerator.changeDefaultRootPath(Paths.get("").toAbsolutePath());
        // Each fragment declares agents with their ports and the links between them. With
        // direction "target" the source port sends to the target port, matching the arrows in the
        // model comments. C has running="0", so it waits in Init mode until started.
        rendezvous = generate("<agent name=\"A\" active=\"1\" running=\"1\"><port id=\"ap\" name=\"p\"/></agent>"
                + "<agent name=\"B\" active=\"1\" running=\"1\"><port id=\"bq\" name=\"q\"/></agent>"
                + "<agent name=\"C\" active=\"1\" running=\"0\"/>"
                + "<connection source=\"ap\" target=\"bq\" direction=\"target\"/>", RENDEZVOUS_CODE);
        // P and R are passive (active="0"), so their steps run only within a call from another
        // agent.
        procedure = generate("<agent name=\"A\" active=\"1\" running=\"1\"><port id=\"ap\" name=\"p\"/>"
                + "<port id=\"ag\" name=\"g\"/></agent>"
                + "<agent name=\"P\" active=\"0\" running=\"0\"><port id=\"pput\" name=\"put\"/>"
                + "<port id=\"pget\" name=\"get\"/><port id=\"pq\" name=\"q\"/></agent>"
                + "<agent name=\"R\" active=\"0\" running=\"0\"><port id=\"rr\" name=\"r\"/></agent>"
                + "<connection source=\"ap\" target=\"pput\" direction=\"target\"/>"
                + "<connection source=\"pget\" target=\"ag\" direction=\"target\"/>"
                + "<connection source=\"pq\" target=\"rr\" direction=\"target\"/>", PROCEDURE_CODE);
        // S's port t is the source of the link into R's port s, so R's "in s" calls S's output
        // procedure.
        chain = generate("<agent name=\"A\" active=\"1\" running=\"1\"><port id=\"ap\" name=\"p\"/></agent>"
                + "<agent name=\"P\" active=\"0\" running=\"0\"><port id=\"pp\" name=\"p\"/><port id=\"pq\" name=\"q\"/></agent>"
                + "<agent name=\"R\" active=\"0\" running=\"0\"><port id=\"rr\" name=\"r\"/><port id=\"rs\" name=\"s\"/></agent>"
                + "<agent name=\"S\" active=\"0\" running=\"0\"><port id=\"st\" name=\"t\"/></agent>"
                + "<connection source=\"ap\" target=\"pp\" direction=\"target\"/>"
                + "<connection source=\"pq\" target=\"rr\" direction=\"target\"/>"
                + "<connection source=\"st\" target=\"rs\" direction=\"target\"/>", CHAIN_CODE);
    }

    /** Loads the model, runs the front end as the driver does and returns the generated Haskell. */
    private static String generate(String page, String code) throws Exception {
        // The loader reads from a path, so the XML goes to a temporary file that is removed when
        // the JVM exits.
        Path file = Files.createTempFile("model", ".alvis");
        file.toFile().deleteOnExit();
        // CDATA keeps characters of the code such as > and < from being read as XML markup.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE alvisproject PUBLIC \"alvisPublicId-v0.1\" \"alvisSystemId-v0.1\">\n"
                + "<alvisproject><page name=\"System\">" + page + "</page>"
                + "<code><![CDATA[" + code + "]]></code></alvisproject>\n";
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));

        AlvisModelLoader loader = new AlvisModelLoader();
        loader.readAlvisModel(file);
        PAlvisModel model = loader.getModel();
        // Only the external global function table is loaded from the "default" front end; the
        // other three tables start empty.
        SymbolTable sTab = new SymbolTable()
                .withExternalLangGlobalFunTab(CompilerFrontendFactory.getFunctionTable("default", EnableAndFireTest.class))
                .withExternalLangLocalFunTab(new FunctionTable())
                .withAlvisGlobalFunTab(new FunctionTable())
                .withAlvisLocalFunTab(new FunctionTable());
        TypeTable tTab = new TypeTable();
        tTab.setModuleName("Main");
        // Lexer, parser and walker all receive this one shared state, so symbols and types found
        // during parsing are visible to the walker and to generation.
        ModelCompilerSharedState state = new ModelCompilerSharedState(model, sTab, tTab);
        ModelCompilerConfig config = new ModelCompilerConfig();
        // The parser reads the model's source-code file that loading produced, not the XML project
        // itself.
        config.setInputString(new String(Files.readAllBytes(model.getSourceCodeTmpFile()), StandardCharsets.UTF_8));
        AlvisLexer lexer = CompilerFrontendFactory.getAlvisLexer("default",
                CompilerFrontendFactory.getANTLRstream(config), config, state);
        AlvisParser parser = CompilerFrontendFactory.getAlvisParser("default",
                CompilerFrontendFactory.getTokenStream("default", lexer, "ALVIS"), config, state);
        CommonTree tree = (CommonTree) parser.program().getTree();
        Alvis_TreeWalker walker = CompilerFrontendFactory.getSemanticAnalyzer("default", config, state);
        walker.setTreeNodeStream(CompilerFrontendFactory.getTreeNodeStream("default", tree));
        walker.setFileName(model.getFileName());
        // The postponed checks run only after the whole program has been walked. The full port
        // structure is filled before the generator reads the model.
        walker.program();
        walker.getMain().runPostponedChecks();
        walker.getMain().fillFullPortStructure();
        // Any syntax or semantic error fails the class setup, so no test gets to check generated
        // text.
        assertEquals(0, lexer.getNumberOfSyntaxErrors() + parser.getNumberOfSyntaxErrors());
        assertEquals(0, walker.getNumberOfSemanticErrors());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LTSModelGenerator gen = new LTSModelGenerator(sTab);
        gen.setAlvisContext(model);
        // Every expected string in the tests assumes this untimed form.
        gen.setNoTime(true);
        gen.setOutStream(new PrintStream(bytes, true, "UTF-8"));
        gen.generateCode();
        return bytes.toString("UTF-8");
    }

    /**
     * Trims the line and collapses runs of spaces, so alignment padding does not matter; tabs are
     * left as they are.
     */
    private static String normalize(String line) {
        return line.trim().replaceAll(" +", " ");
    }

    /** Asserts that the enable function has the guard line (without its leading "| "). */
    private static void assertEnable(String output, String alternative) {
        // Only a whole normalised line matches, so the expected text must be the complete
        // alternative, including the transition list after "=".
        for (String line : output.split("\n")) {
            if (normalize(line).equals("| " + alternative)) {
                return;
            }
        }
        throw new AssertionError("no enable alternative: " + alternative);
    }

    /** Asserts the alternatives of the fire equation of the transition, in order. */
    private static void assertFire(String output, String transition, String... alternatives) {
        List<String> found = null;
        for (String line : output.split("\n")) {
            // The head must start the line with the transition in parentheses, so "TExec A 1"
            // cannot match "TExec A 10". Collection stops at the first blank line after the head.
            if (line.startsWith("fire (" + transition + ") ")) {
                found = new ArrayList<String>();
            } else if (found != null) {
                if (line.trim().isEmpty()) {
                    break;
                }
                found.add(normalize(line));
            }
        }
        assertTrue("no fire equation for " + transition, found != null);
        assertEquals(Arrays.asList(alternatives), found);
    }

    @Test
    public void execAssignsTheParameter() {
        // A's step 1, x = x + 1, is enabled when A runs (X) at pc 1. Firing moves A to pc 2 with
        // pv1 + 1 as its parameter, and B and C (state2, state3) stay unchanged.
        assertEnable(rendezvous, "am1 == X && pc1 == 1 = [TExec A 1]");
        assertFire(rendezvous, "TExec A 1", "= [((am1,2,ci1,(pv1 + 1)),state2,state3)]");
        // the last step of a procedure: the passive agent returns to W with the new value, its caller moves on
        assertEnable(procedure, "am2 == T && pc2 == 4 && (xContext 2 s) = [TExec P 4]");
        // The guard finds the caller: agent 1 holds CProc P_put in its context and is at pc 1. A's
        // context is emptied and P is rebuilt by init_P from the incremented value.
        assertFire(procedure, "TExec P 4",
                "| member (CProc P_put) ci1 && pc1 == 1 = [((am1,2,empty,pv1),init_P (pv2 + 1),state3)]");
    }

    @Test
    public void ifEntersItsBlockOrGoesPastIt() {
        // The if at A's step 2 goes to step 3, the only statement of its block, when x > 2;
        // otherwise it skips to step 4, the out.
        assertEnable(rendezvous, "am1 == X && pc1 == 2 = [TIf A 2]");
        assertFire(rendezvous, "TIf A 2",
                "| pv1 > 2 = [((am1,3,ci1,pv1),state2,state3)]",
                "| otherwise = [((am1,4,ci1,pv1),state2,state3)]");
        // The same shape inside P's procedure, in the second tuple slot because P is agent 2: true
        // leads to the exit at 3, otherwise to step 4.
        assertFire(procedure, "TIf P 2",
                "| pv2 > 5 = [(state1,(am2,3,ci2,pv2),state3)]",
                "| otherwise = [(state1,(am2,4,ci2,pv2),state3)]");
    }

    @Test
    public void selectEntersTheFirstOpenBranchAndIsDisabledWhenNoneIsOpen() {
        // The enable guard is the disjunction of the branch conditions, so the select is disabled
        // when no branch is open. Each fire alternative goes to the first step of its branch: 6
        // for null, 7 for the jump.
        assertEnable(rendezvous, "am1 == X && pc1 == 5 && ((pv1 == 0) || (pv1 > 0)) = [TSelect A 5]");
        assertFire(rendezvous, "TSelect A 5",
                "| pv1 == 0 = [((am1,6,ci1,pv1),state2,state3)]",
                "| pv1 > 0 = [((am1,7,ci1,pv1),state2,state3)]");
    }

    @Test
    public void loopEntersOrLeavesItsBody() {
        // The loop at step 8 enters its body at 9 while x < 3, otherwise passes to 10. The body's
        // last step returns to 8 rather than falling through. B's loop has no condition, so its
        // step 1 always enters its body at 2.
        assertFire(rendezvous, "TLoop A 8",
                "| pv1 < 3 = [((am1,9,ci1,pv1),state2,state3)]",
                "| otherwise = [((am1,10,ci1,pv1),state2,state3)]");
        assertFire(rendezvous, "TExec A 9", "= [((am1,8,ci1,(pv1 + 1)),state2,state3)]");
        assertFire(rendezvous, "TLoop B 1", "= [(state1,(am2,2,ci2,pv2),state3)]");
    }

    @Test
    public void jumpGoesToTheLabelledStep() {
        // jump l returns to step 1, the labelled statement.
        assertFire(rendezvous, "TJump A 7", "= [((am1,1,ci1,pv1),state2,state3)]");
    }

    @Test
    public void startRunsAnAgentInInitModeAndTheStarterMovesOn() {
        assertEnable(rendezvous, "am1 == X && pc1 == 10 = [TStart A 10]");
        // If agent 3 is in Init mode it becomes running at pc 1 with an empty context and its
        // parameter kept. Otherwise only A moves on to 11.
        assertFire(rendezvous, "TStart A 10",
                "| am3 == I = [((am1,11,ci1,pv1),state2,(X,1,empty,pv3))]",
                "| otherwise = [((am1,11,ci1,pv1),state2,state3)]");
    }

    @Test
    public void exitEndsTheActiveAgentOrTheProcedure() {
        // Exit of an active agent sets mode F and pc 0, empties the context and keeps the
        // parameter.
        assertFire(rendezvous, "TExit A 11", "= [((F,0,empty,pv1),state2,state3)]");
        // P's exit at step 3 ends the put call like its last step does, but init_P gets the
        // unchanged pv2.
        assertFire(procedure, "TExit P 3",
                "| member (CProc P_put) ci1 && pc1 == 1 = [((am1,2,empty,pv1),init_P pv2,state3)]");
    }

    @Test
    public void rendezvousOfActiveAgents() {
        // whoever comes second completes the communication, the first one waits
        assertEnable(rendezvous, "am1 == X && pc1 == 4 && am2 == W && elem pc2 [2,4] && member (CIn B_q) ci2"
                + " = [TOutF A_p B_q 4]");
        // When B is not yet waiting, A can still start a plain out. Its fire keeps pc1, switches A
        // to W and records COut A_p in A's context.
        assertEnable(rendezvous, "am1 == X && pc1 == 4 = [TOut A_p 4]");
        // The mirror case: B's in at pc 2 completes the out that A already left pending at pc 4.
        assertEnable(rendezvous, "am2 == X && pc2 == 2 && am1 == W && pc1 == 4 && member (COut A_p) ci1"
                + " = [TInF B_q A_p 2]");
        assertFire(rendezvous, "TOut A_p 4", "= [((W,pc1,insert (COut A_p) ci1,pv1),state2,state3)]");
        assertFire(rendezvous, "TIn B_q 2", "= [(state1,(W,pc2,insert (CIn B_q) ci2,pv2),state3)]");
        // B's next step depends on which in it waited at: 2 leads to 3, while 4 wraps to 1 because
        // that in ends the loop body. CIn B_q leaves B's context, B's parameter becomes pv1_1, and
        // A moves on to 5.
        assertFire(rendezvous, "TOutF A_p B_q 4",
                "| pc2 == 2 = [((am1,5,ci1,pv1),(X,3,delete (CIn B_q) ci2,(pv1_1)),state3)]",
                "| pc2 == 4 = [((am1,5,ci1,pv1),(X,1,delete (CIn B_q) ci2,(pv1_1)),state3)]");
        // A leaves W for X at step 5, and COut A_p is dropped from its context.
        assertFire(rendezvous, "TInF B_q A_p 2",
                "| pc1 == 4 = [((X,5,delete (COut A_p) ci1,pv1),(am2,3,ci2,(pv1_1)),state3)]");
    }

    @Test
    public void procedureCallsOfAnActiveAgent() {
        // A can call put only with no call in progress (procFree ci1) and P waiting with CIn
        // P_put.
        assertEnable(procedure, "am1 == X && pc1 == 1 && (procFree ci1) && am2 == W && member (CIn P_put) ci2"
                + " = [TOutAP A_p P_put 1]");
        // When P is not ready, A starts a plain out; STOutAP then completes it once P waits, while
        // A is still in W with COut A_p.
        assertEnable(procedure, "am1 == X && pc1 == 1 && (procFree ci1) = [TOut A_p 1]");
        assertEnable(procedure, "am1 == W && pc1 == 1 && member (COut A_p) ci1 && am2 == W && member (CIn P_put) ci2"
                + " = [STOutAP A_p P_put 1]");
        // A keeps its pc and records CProc P_put. P becomes a running procedure (T) at pc 1 with
        // an empty context.
        assertFire(procedure, "TOutAP A_p P_put 1",
                "= [((am1,pc1,insert (CProc P_put) ci1,pv1),(T,1,empty,pv2),state3)]");
        // the procedure takes the caller's value, in the caller's context
        assertEnable(procedure, "am2 == T && pc2 == 1 && (xContext 2 s) = [TIn P_put 1]");
        // The guard ties the step to A's pending call at pc 1. P moves to step 2 and takes A's
        // parameter as its own.
        assertFire(procedure, "TIn P_put 1",
                "| member (CProc P_put) ci1 && pc1 == 1 = [(state1,(am2,2,ci2,(pv1)),state3)]");
        // out as the last step of a procedure hands the value to the caller, which finishes
        assertEnable(procedure, "am1 == X && pc1 == 2 && (procFree ci1) && am2 == W && member (COut P_get) ci2"
                + " = [TInAP A_g P_get 2]");
        // The get call is active while A holds CProc P_get at pc 2. A ends in F with P's value,
        // and P is reset by init_P.
        assertFire(procedure, "TOut P_get 6",
                "| member (CProc P_get) ci1 && pc1 == 2 = [((F,0,empty,(pv2)),init_P pv2,state3)]");
    }

    @Test
    public void procedureCallsBetweenPassiveAgents() {
        // Passive-to-passive calls need P running in the call context (xContext 2 s) and R waiting
        // with CIn R_r.
        assertEnable(procedure, "am2 == T && pc2 == 5 && (xContext 2 s) && am3 == W && member (CIn R_r) ci3"
                + " = [TOutPP P_q R_r 5]");
        assertEnable(procedure, "am2 == T && pc2 == 5 && (xContext 2 s) && (procFree ci2) = [TOut P_q 5]");
        // The completing form needs wContext instead of xContext, with P's out already pending as
        // COut P_q.
        assertEnable(procedure, "am2 == T && pc2 == 5 && (wContext 2 s) && member (COut P_q) ci2 && am3 == W"
                + " && member (CIn R_r) ci3 = [STOutPP P_q R_r 5]");
        // P keeps pc 5 and records CProc R_r, and R starts as T at pc 1 with an empty context.
        assertFire(procedure, "TOutPP P_q R_r 5",
                "= [(state1,(am2,pc2,insert (CProc R_r) ci2,pv2),(T,1,empty,pv3))]");
        // When P's out is pending within A's call of P_get, A is also put into W, so the whole
        // chain waits.
        assertFire(procedure, "TOut P_q 5",
                "| isWithinContextOf_A P_get s = [((W,pc1,ci1,pv1),(am2,pc2,insert (COut P_q) ci2,pv2),state3)]");
        // in as the last step of R's procedure takes P's value; P goes on
        assertFire(procedure, "TIn R_r 1",
                "| member (CProc R_r) ci2 && pc2 == 5 = [(state1,(am2,6,empty,pv2),init_R (pv2))]");
        // R's call of S waits in the context of A, the active agent behind P's call of R
        assertFire(chain, "TIn R_s 2",
                "| isWithinContextOf_A R_r s = [((W,pc1,ci1,pv1),state2,(am3,pc3,insert (CIn R_s) ci3,pv3),state4)]");
    }
}
