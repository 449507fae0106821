package pl.edu.agh.alvisc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlvisCompilerTest {

    private static final String MODEL_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE alvisproject PUBLIC \"alvisPublicId-v0.1\" \"alvisSystemId-v0.1\">\n"
            + "<alvisproject>\n  <page name=\"System\">\n"
            + "    <agent active=\"1\" running=\"1\" name=\"A\"><port id=\"a_p\" name=\"p\"/></agent>\n"
            + "    <agent active=\"1\" running=\"1\" name=\"B\"><port id=\"b_q\" name=\"q\"/></agent>\n"
            + "    <connection direction=\"target\" source=\"a_p\" target=\"b_q\"/>\n  </page>\n"
            + "  <code><![CDATA[\n";
    private static final String MODEL_TAIL = "]]></code>\n</alvisproject>\n";

    /**
     * Both buffers live for one test and collect the output of every run call in it, so later
     * checks also see what earlier calls wrote.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream systemErr;

    @Before
    public void captureStandardError() {
        // the parser and the tree walker report on System.err
        systemErr = System.err;
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreStandardError() {
        // Puts back the saved stream so that later tests and JUnit itself write to the real
        // standard error, not to this test's buffer.
        System.setErr(systemErr);
    }

    private int run(String... args) {
        // Reads System.err at call time, which is the capturing stream installed in @Before.
        return AlvisCompiler.run(args, new PrintStream(out, true), System.err);
    }

    private Path model(String code) throws IOException {
        return write(MODEL_HEAD + code + MODEL_TAIL);
    }

    private Path write(String xml) throws IOException {
        Path file = Files.createTempFile("model", ".alvis");
        // The file is removed when the JVM exits, not at the end of the test.
        file.toFile().deleteOnExit();
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void unknownOptionPrintsUsageAndExits2() {
        // The model path comes first, and an unrecognised option after it gives exit code 2 plus
        // the usage text.
        assertEquals(2, run("model.alvis", "--frobnicate"));
        assertTrue(err.toString().contains("unknown option --frobnicate"));
        assertTrue(err.toString().contains("usage: alvisc MODEL.alvis"));
    }

    @Test
    public void missingModelOrOptionValueIsAUsageError() {
        // Options given without a model file are a usage error.
        assertEquals(2, run("--no-time"));
        // -o as the last argument has no value to take.
        assertEquals(2, run("model.alvis", "-o"));
        assertTrue(err.toString().contains("option -o needs a value"));
        // svg is rejected as a --program-lts value at the command line, again with exit code 2.
        assertEquals(2, run("model.alvis", "--program-lts", "svg"));
    }

    @Test
    public void generatedProgramHasItsSectionsInOrder() {
        assertEquals(0, run("examples/producer_buffer_consumer.alvis", "--no-time"));
        String program = out.toString();
        int at = 0;
        for (String part : new String[] { "module Main where", "data Agent = Producer | Buffer | Consumer",
                "data Port = None | Producer_send | Buffer_put | Buffer_get | Consumer_recv",
                "duration :: Agent -> Int -> Int", "type BufferState = (Mode, Int, Set ContextInfo, ([Int], Int))",
                "type State = (ProducerState, BufferState, ConsumerState)", "type Node = (Int, State, [(TTransition, Int)])",
                "init_Buffer pv2@(pv2_1, pv2_2)", "s0_Producer = (X,1,empty,(0))", "s0 = (s0_Producer, s0_Buffer, s0_Consumer)",
                "enableProducer :: State -> [TTransition]", "enable s = concat", "fire :: TTransition -> State -> [State]",
                "fire _ _ = []", "dumpDOTNodes :: [Node] -> String", "data Mode", "enabled :: State -> [TTransition]",
                "lts :: [Node]", "main :: IO ()" }) {
            // Searching from the start of the previous match requires each fragment to appear at
            // or after the one before it. A fragment found only earlier in the program fails as
            // out of order.
            int next = program.indexOf(part, at);
            assertTrue("missing or out of order: " + part, next >= 0);
            at = next;
        }
    }

    @Test
    public void unreadableModelIsReportedWithItsCause() throws IOException {
        // A missing file fails to load with exit code 1, and the cause's class name follows the
        // path in the message.
        assertEquals(1, run("no-such-model.alvis"));
        assertTrue(err.toString().contains("no-such-model.alvis: cannot load the model: java.io.FileNotFoundException"));
        Path notXml = Files.createTempFile("model", ".alvis");
        notXml.toFile().deleteOnExit();
        // The root element is left unclosed, which the XML parser rejects.
        Files.write(notXml, "<alvisproject>".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, run(notXml.toString()));
        assertTrue(err.toString().contains("SAXParseException"));
    }

    @Test
    public void syntaxErrorGivesItsLineAndColumn() throws IOException {
        assertEquals(1, run(model("agent A {\n  out p\n}\nagent B {\n  in q;\n}\n").toString()));
        assertTrue(err.toString(), err.toString().contains("line 12:0 "));
        // Nothing is written to the output stream when compilation fails.
        assertEquals("", out.toString());
    }

    @Test
    public void semanticErrorsGiveFileLineAndColumns() throws IOException {
        String file = model("agent A {\n  out nope;\n}\nagent B {\n  in q;\n}\nagent C {\n  null;\n}\n").toString();
        assertEquals(1, run(file, "--advice"));
        // Columns are 1-based and the end is one past the last character. In "  out nope;" the
        // name nope occupies columns 7 to 10 and is reported as 7-11. With --advice, each message
        // is followed by a tab-indented advice line.
        assertTrue(err.toString(), err.toString().contains(file + ":11:7-11: port 'nope' is not declared\n\tadvice: "));
        // C has no agent element in MODEL_HEAD, whose diagram declares only A and B.
        assertTrue(err.toString(), err.toString().contains(file + ":16:7-8: agent 'C' is defined in the code layer but not in the communication diagram"));
        assertEquals("", out.toString());
    }

    @Test
    public void haskellElementErrorsGiveMessagesAndFileLines() throws IOException {
        String code = "agent A {\n  out p;\n}\nagent B {\n  in q;\n}\n";
        String redeclared = write(MODEL_HEAD + code + MODEL_TAIL.replace("</alvisproject>",
                "<haskell><![CDATA[\ntwice :: Int -> Int\ntwice k = k\ntwice :: Int -> Int\n]]></haskell>\n</alvisproject>")).toString();
        assertEquals(1, run(redeclared, "--advice"));
        assertTrue(err.toString(), err.toString().contains(redeclared + ":17:19-19: symbol 'twice' is declared again\n\tadvice: "));
        String badSignature = write(MODEL_HEAD + code + MODEL_TAIL.replace("</alvisproject>",
                "<haskell><![CDATA[\ntwice :: Int ->\ntwice k = k\n]]></haskell>\n</alvisproject>")).toString();
        assertEquals(1, run(badSignature));
        assertTrue(err.toString(), err.toString().contains("line 19:0 "));
        assertEquals("", out.toString());
    }

    @Test
    public void integerLiteralTakesTheNumberTypeItsPlaceExpects() throws IOException {
        String file = model("agent A {\n  d :: Double = 2;\n  n :: Int = 2;\n  d = d + 1;\n  d = 3;\n  d = n;\n  out p n;\n}\n"
                + "agent B {\n  in q;\n}\n").toString();
        assertEquals(1, run(file));
        assertTrue(err.toString(), err.toString().contains(
                file + ":15:3-8: a value of type Double is expected but the expression has type Int\n1 error(s)"));
    }

    @Test
    public void stringIsAListOfCharForListFunctions() throws IOException {
        String file = model("agent A {\n  s :: String = \"ab\";\n  n :: Int = 0;\n  s = reverse (s ++ \"c\");\n"
                + "  n = length s;\n  s = s ++ [1];\n  out p n;\n}\nagent B {\n  in q;\n}\n").toString();
        assertEquals(1, run(file));
        assertTrue(err.toString(), err.toString().contains(
                file + ":15:7-15: '(++)' expects an argument of type [Char] but is applied to a value of type [Int]\n1 error(s)"));
    }

    @Test
    public void exitBeforeCommunicationIsReportedAtTheProcedureOnTheCodeLine() throws IOException {
        String file = write(MODEL_HEAD.replace("active=\"1\" running=\"1\" name=\"B\"", "active=\"0\" running=\"0\" name=\"B\"")
                .replace("<![CDATA[\n", "<![CDATA[") + "agent B { v :: Int = 0; proc q { exit; in q v; } }\n"
                + "agent A { n :: Int = 0; out p n; }\n" + MODEL_TAIL).toString();
        assertEquals(1, run(file));
        // The q of proc q is the 30th character of the code text. After the 17-character prefix it
        // is reported at column 47, ending at 48.
        assertTrue(err.toString(), err.toString().contains(
                file + ":9:47-48: procedure 'q' of agent 'B' may exit before the in/out on its port"));
        assertEquals("", out.toString());
    }
}
