/*
 * Tests the Alvis front end end to end. Each test picks or writes a model file, loads it with
 * AlvisModelLoader, lexes and parses its code layer through CompilerFrontendFactory, then walks
 * the tree with the semantic analyzer and inspects the resulting agents, procedures and messages.
 * compile fills the shared fields model, parser, walker and syntaxErrors, so the assertions after
 * a compile call read the most recent run. Diagnostics go to System.err, which captureErr
 * redirects into a buffer before each test and restoreErr restores afterwards. The captured text
 * also serves as the failure message of most assertions, so a failing run shows what the compiler
 * printed.
 */
package pl.edu.agh.alvisc.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.edu.agh.alvisc.alvismodel.PAlvisModel;
import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatement;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatementsBlock;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnb;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.compiler.CompilerFrontendFactory;
import pl.edu.agh.alvisc.compiler.ModelCompilerConfig;
import pl.edu.agh.alvisc.compiler.ModelCompilerSharedState;
import pl.edu.agh.alvisc.modelloader.AlvisModelLoader;

/** Alvis.g and Alvis_TreeWalker.g run as the driver runs them, on whole models. */
public class AlvisGrammarTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards. model() writes m.alvis
     * there, which is why the expected messages begin with "m.alvis:".
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects everything written to System.err during one test. It is never reset, so output from
     * several compile calls in one test accumulates.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * The real System.err, kept so restoreErr can put it back.
     */
    private PrintStream systemErr;

    /**
     * Results of the last compile call, overwritten by each new one.
     */
    private PAlvisModel model;
    private AlvisParser parser;
    private Alvis_TreeWalker walker;
    /**
     * Sum of lexer and parser syntax errors from the last parse. compile requires it to be zero
     * before walking the tree.
     */
    private int syntaxErrors;

    @Before
    public void captureErr() {
        // Runs before each test. The autoflush flag on the new stream sends every write to the
        // buffer at once.
        systemErr = System.err;
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErr() {
        // @After also runs when a test fails, so a failure never leaves System.err redirected.
        System.setErr(systemErr);
    }

    private ModelCompilerSharedState state(PAlvisModel m) throws Exception {
        // The symbol table has the default external-language global function table, loaded
        // relative to this class, plus three empty tables. The type table's module is named Main.
        SymbolTable sTab = new SymbolTable()
                .withExternalLangGlobalFunTab(CompilerFrontendFactory.getFunctionTable("default", getClass()))
                .withExternalLangLocalFunTab(new FunctionTable())
                .withAlvisGlobalFunTab(new FunctionTable())
                .withAlvisLocalFunTab(new FunctionTable());
        TypeTable tTab = new TypeTable();
        tTab.setModuleName("Main");
        return new ModelCompilerSharedState(m, sTab, tTab);
    }

    /** Lexes and parses code; returns the tree. */
    private CommonTree parse(ModelCompilerConfig config, ModelCompilerSharedState state) throws Exception {
        AlvisLexer lexer = CompilerFrontendFactory.getAlvisLexer("default",
                CompilerFrontendFactory.getANTLRstream(config), config, state);
        TokenStream tokens = CompilerFrontendFactory.getTokenStream("default", lexer, "ALVIS");
        parser = CompilerFrontendFactory.getAlvisParser("default", tokens, config, state);
        // program() is the grammar's start rule. Syntax errors are not thrown; the lexer and
        // parser count them, and the two counts are summed below.
        CommonTree tree = (CommonTree) parser.program().getTree();
        syntaxErrors = lexer.getNumberOfSyntaxErrors() + parser.getNumberOfSyntaxErrors();
        return tree;
    }

    /** Loads the model, parses its code layer and walks the tree. */
    private void compile(Path file) throws Exception {
        AlvisModelLoader loader = new AlvisModelLoader();
        loader.readAlvisModel(file);
        model = loader.getModel();
        ModelCompilerSharedState state = state(model);
        ModelCompilerConfig config = new ModelCompilerConfig();
        CommonTree tree;
        // The loader extracts the code layer into a temporary file. The stream is closed once
        // parsing has consumed it, before the walker runs.
        try (InputStream code = Files.newInputStream(model.getSourceCodeTmpFile())) {
            config.setInputStream(code);
            tree = parse(config, state);
        }
        assertEquals(err.toString(), 0, syntaxErrors);
        // The walker reads the tree as a node stream. The file name makes its messages start with
        // the model's file name.
        CommonTreeNodeStream nodes = CompilerFrontendFactory.getTreeNodeStream("default", tree);
        walker = CompilerFrontendFactory.getSemanticAnalyzer("default", config, state);
        walker.setTreeNodeStream(nodes);
        walker.setFileName(model.getFileName());
        // Walks the whole tree. Semantic errors are printed to System.err and counted in the
        // walker.
        walker.program();
    }

    /**
     * Puts the agent and connection XML on a single page named System, and the code inside CDATA
     * so Alvis code with "<", ">" or "->" needs no escaping. TemporaryFolder.newFile fails if the
     * file already exists, so this can be called once per test.
     */
    private Path model(String agents, String connections, String code) throws Exception {
        Path file = tmp.newFile("m.alvis").toPath();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE alvisproject PUBLIC \"alvisPublicId-v0.1\" \"alvisSystemId-v0.1\">\n"
                + "<alvisproject><page name=\"System\">" + agents + connections + "</page>"
                + "<code><![CDATA[" + code + "]]></code></alvisproject>\n";
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Gives the simple class names of a block's top-level instructions, for example [Pin, Pexec,
     * Pexit]. Blocks nested inside loops or selects are not expanded.
     */
    private static List<String> instructions(PStatementsBlock block) {
        List<String> names = new ArrayList<String>();
        for (PStatement s : block.getStatementsList()) {
            names.add(s.getInstruction().getClass().getSimpleName());
        }
        return names;
    }

    private List<String> codeOf(String agent) {
        // Casts to PActiveAgent, so this works only for active agents.
        return instructions(((PActiveAgent) model.getAgent(agent)).getCode());
    }

    @Test
    public void exampleModelsBuildTheirAgents() throws Exception {
        // The path is relative to the working directory, so the test expects to run from the
        // project root.
        compile(Paths.get("examples", "producer_buffer_consumer.alvis"));
        assertEquals(err.toString(), 0, walker.getNumberOfSemanticErrors());
        assertEquals("[Ploop]", codeOf("Producer").toString());
        assertEquals("[Ploop]", codeOf("Consumer").toString());
        List<String> procs = new ArrayList<String>();
        for (PProcedure p : ((PPassiveAgent) model.getAgent("Buffer")).getProcedureList()) {
            procs.add(p.getName() + instructions(p.getCode()));
        }
        assertEquals("[put[Pin, Pexec, Pexit], get[Pexec, Pexec, Pout, Pexit]]", procs.toString());

        compile(Paths.get("examples", "sender_receiver.alvis"));
        assertEquals(err.toString(), 0, walker.getNumberOfSemanticErrors());
        assertEquals("[Pexec, Pif, Pout, Pin, Pjump]", codeOf("Sender").toString());
        assertEquals(Integer.valueOf(1), ((PActiveAgent) model.getAgent("Sender")).getCode().getLabelMap().get("again"));
        assertEquals("[Ploop]", codeOf("Receiver").toString());
    }

    @Test
    public void sharedDefinitionPreambleAndEveryStatementForm() throws Exception {
        // Fills four %s slots: the agent name, its running flag and two port-id prefixes. These
        // produce ids such as "ap" and "aq", which the connections refer to.
        String agent = "<agent name=\"%s\" active=\"1\" running=\"%s\"><port id=\"%sp\" name=\"p\"/><port id=\"%sq\" name=\"q\"/></agent>";
        // The text before the first agent is a Haskell preamble. "agent A(3), B" gives both agents
        // one shared body, so A and B are checked against the same statement list.
        String code = "\n-- preamble\ninc :: Int -> Int\ninc x = x + 1\n"
                + "agent A(3), B {\n"
                + "  x :: Int = 0;\n"
                + "  loop (every 5) { delay 2; }\n"
                + "  l: in p x (x > 0) { fail { exit; } success { x = inc x; } }\n"
                + "  out q x (True);\n"
                + "  in p { success { null; } }\n"
                + "  out q;\n"
                + "  loop (x < 3) { exec x = x + 1; }\n"
                + "  select { alt { start C; } alt (x == 2) { jump l; } }\n"
                + "}\n"
                + "agent C { loop { null; } }\n";
        // C is not running. The connections link A's q to B's p and B's q to A's p.
        compile(model(String.format(agent, "A", "1", "a", "a") + String.format(agent, "B", "1", "b", "b")
                + "<agent name=\"C\" active=\"1\" running=\"0\"/>",
                "<connection source=\"aq\" target=\"bp\" direction=\"target\"/>"
                        + "<connection source=\"bq\" target=\"ap\" direction=\"target\"/>", code));

        // The parser records where the preamble ends: the character index of the first agent
        // declaration in the code string.
        assertEquals(code.indexOf("agent A"), parser.getCodeEndCharIdx());
        // the only error: the guardless non-blocking in
        assertEquals(err.toString(), 1, walker.getNumberOfSemanticErrors());
        assertTrue(err.toString(), err.toString().contains("m.alvis:10:3-5: a non-blocking in/out has no guard"));
        for (String name : new String[] {"A", "B"}) {
            // A guard or a fail/success block turns an in/out into a non-blocking Pnbin or Pnbout.
            // The bare "out q" stays Pout, and the loop with a condition is a plain Ploop.
            assertEquals("[Ploopevery, Pnbin, Pnbout, Pnbin, Pout, Ploop, Pselect]", codeOf(name).toString());
        }
        // A gets the 3 from "A(3)"; B has no number and gets 0.
        assertEquals(Integer.valueOf(3), model.getAgent("A").getPriority());
        assertEquals(Integer.valueOf(0), model.getAgent("B").getPriority());
        // Statement 1 is the labelled in. Its success block holds "x = inc x", which becomes a
        // Pexec, and its fail block holds exit.
        Pnb in = (Pnb) ((PActiveAgent) model.getAgent("A")).getCode().getStatementsList().get(1).getInstruction();
        assertEquals("[Pexec]", instructions(in.getSuccessBlock()).toString());
        assertEquals("[Pexit]", instructions(in.getFailBlock()).toString());
    }

    @Test
    public void nativeParserErrorsAreReportedAtTheirFragment() throws Exception {
        compile(model("<agent name=\"A\" active=\"1\" running=\"1\"/><agent name=\"B\" active=\"1\" running=\"1\"/>", "",
                "\nagent A {\n  x :: Int = 0;\n  x = foo 1;\n  loop (not x) { null; }\n}\nagent B { y :: Int = x; }\n"));
        // There is one error per faulty fragment, with exclusive end columns. 4:7-12 spans "foo
        // 1", 5:9-14 spans "not x", and 7:22-23 is B's use of x.
        assertEquals(err.toString(), 3, walker.getNumberOfSemanticErrors());
        // A's parameters are not visible in B
        assertTrue(err.toString(), err.toString().contains("m.alvis:7:22-23: 'x' is not declared"));
        assertTrue(err.toString(), err.toString().contains("m.alvis:4:7-12: 'foo' is not declared"));
        assertTrue(err.toString(), err.toString().contains(
                "m.alvis:5:9-14: 'not' expects an argument of type Bool but is applied to a value of type Int"));
    }
}
