package pl.edu.agh.alvisc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * End to end: alvisc compiles the example models, GHC builds the generated
 * program, and the LTS it prints follows the models' semantics.
 */
public class GeneratedProgramTest {

    private static final String AGENT_A = "<agent active=\"1\" running=\"1\" name=\"A\"/>";

    /** A node of the printed LTS: the agent states (am, pc, ci, pv) and the arcs (label, target). */
    private static class Node {
        List<String[]> agents = new ArrayList<String[]>();
        List<String[]> arcs = new ArrayList<String[]>();
    }

    /**
     * Stderr is merged into stdout so a failing command's diagnostics end up in the assertion
     * message. All output is read before waitFor, so the process cannot block on a full pipe.
     */
    private static String run(File dir, String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The command must exit with 0; the message carries the command line and everything it
        // printed.
        assertEquals(String.join(" ", command) + ":\n" + output, 0, p.waitFor());
        return output;
    }

    /** Compiles the model with alvisc and the result with GHC, runs it and returns what it printed. */
    private static String lts(String model, String... options) throws Exception {
        Path dir = Files.createTempDirectory("alvisc");
        // The generated Haskell is written as Model.hs in a fresh temporary directory, which is
        // where GHC is then run.
        List<String> args = new ArrayList<String>(List.of(model, "-o", dir.resolve("Model.hs").toString()));
        args.addAll(List.of(options));
        // The compiler's second stream is discarded; only its return code of 0 is checked.
        assertEquals(0, AlvisCompiler.run(args.toArray(new String[0]), System.out, new PrintStream(new ByteArrayOutputStream())));
        // -O0 and -v0 keep the GHC build short and quiet; its output is not used.
        run(dir.toFile(), "ghc", "-O0", "-v0", "Model.hs", "-o", "model");
        return run(dir.toFile(), "./model");
    }

    /** Writes a model with the diagram's agents and connections and the code layer. */
    private static String model(String page, String code) throws IOException {
        Path model = Files.createTempFile("model", ".alvis");
        // The model file is removed when the JVM exits.
        model.toFile().deleteOnExit();
        Files.write(model, ("<?xml version=\"1.0\"?>\n"
                + "<!DOCTYPE alvisproject PUBLIC \"alvisPublicId-v0.1\" \"alvisSystemId-v0.1\">\n"
                + "<alvisproject><page name=\"System\">" + page + "</page>\n"
                + "<code><![CDATA[" + code + "]]></code></alvisproject>\n").getBytes(StandardCharsets.UTF_8));
        return model.toString();
    }

    /** The arcs of the text LTS in node order, without their destinations. */
    private static List<String> arcs(String lts) {
        List<String> arcs = new ArrayList<String>();
        for (String line : lts.split("\n")) {
            // Lines indented by two spaces are arcs of the node above; all other lines are nodes
            // of the form "i: state".
            if (line.startsWith("  ")) {
                // Drops the trailing destination, e.g. "TExec A 3 -> 7" becomes "TExec A 3".
                arcs.add(line.trim().replaceAll(" -> \\d+$", ""));
            }
        }
        return arcs;
    }

    /** Splits at the commas outside brackets. */
    private static List<String> split(String s) {
        List<String> parts = new ArrayList<String>();
        // Depth counts open parentheses and brackets, so "(X,1),[a,b],3" gives "(X,1)", "[a,b]"
        // and "3". An empty string gives one empty part.
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            depth += (c == '(' || c == '[') ? 1 : (c == ')' || c == ']') ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    private static String unparen(String s) {
        // Drops the first and last character, which must be the enclosing brackets; shorter
        // strings throw.
        return s.substring(1, s.length() - 1);
    }

    /** Parses the text LTS; checks that node i is the i-th, that states are distinct and arcs lead to nodes. */
    private static List<Node> parse(String text) {
        List<Node> nodes = new ArrayList<Node>();
        Set<String> states = new HashSet<String>();
        for (String line : text.split("\n")) {
            if (line.startsWith("  ")) {
                String[] arc = line.trim().split(" -> ");
                // An arc line before any node line fails here with an index error.
                nodes.get(nodes.size() - 1).arcs.add(arc);
            } else {
                // The limit of 2 keeps any later ": " inside the state.
                String[] numberAndState = line.split(": ", 2);
                // Node numbers must run 0, 1, 2, ... in the order printed.
                assertEquals(nodes.size(), Integer.parseInt(numberAndState[0]));
                assertTrue("state reached twice: " + line, states.add(numberAndState[1]));
                Node node = new Node();
                // The state is a tuple of agent tuples; each agent splits into am, pc, ci and pv.
                for (String agent : split(unparen(numberAndState[1]))) {
                    node.agents.add(split(unparen(agent)).toArray(new String[0]));
                }
                nodes.add(node);
            }
        }
        // Arcs may point forward, so targets are checked only after every node has been read. A
        // node without arcs counts as a deadlock.
        for (Node node : nodes) {
            assertFalse("deadlock", node.arcs.isEmpty());
            for (String[] arc : node.arcs) {
                assertTrue(Integer.parseInt(arc[1]) < nodes.size());
            }
        }
        return nodes;
    }

    @Test
    public void senderReceiverLts() throws Exception {
        List<Node> nodes = parse(lts("examples/sender_receiver.alvis", "--no-time"));
        // The sender starts with am X, pc 1, no ci and n = 0.
        assertEquals("[X, 1, fromList [], 0]", List.of(nodes.get(0).agents.get(0)).toString());
        int rendezvous = 0;
        for (Node node : nodes) {
            String[] sender = node.agents.get(0), receiver = node.agents.get(1);
            // The sender's pv is its n, which must stay within 0..3.
            int n = Integer.parseInt(sender[3]);
            assertTrue("n = " + n, n >= 0 && n <= 3);
            for (String[] arc : node.arcs) {
                String[] target = nodes.get(Integer.parseInt(arc[1])).agents.get(1);
                // The rendezvous is printed from either side: the receiver's input at step 2 or
                // the sender's output at step 7.
                if (arc[0].matches("TInF Receiver.inp Sender.msg 2|TOutF Sender.msg Receiver.inp 7")) {
                    rendezvous++;
                    // the value sent is the sender's n; both go on after the rendezvous
                    assertEquals(n, Integer.parseInt(split(unparen(target[3])).get(0)));
                    assertEquals("3", target[1]);
                    // After the rendezvous the sender is at step 8.
                    assertEquals("8", nodes.get(Integer.parseInt(arc[1])).agents.get(0)[1]);
                }
                if (arc[0].equals("TSelect Receiver 3")) {
                    // the first open branch: v == 0 goes to step 4, v > 0 to step 5
                    int v = Integer.parseInt(split(unparen(receiver[3])).get(0));
                    assertEquals(v == 0 ? "4" : "5", target[1]);
                }
            }
        }
        // At least one rendezvous must be reachable.
        assertTrue(rendezvous > 0);
    }

    @Test
    public void producerBufferConsumerLts() throws Exception {
        List<Node> nodes = parse(lts("examples/producer_buffer_consumer.alvis", "--no-time"));
        boolean full = false;
        for (Node node : nodes) {
            String[] buffer = node.agents.get(1);
            // The buffer's first pv component is its list. "[]" is empty; otherwise the elements
            // are counted, and there are at most 2.
            String buf = split(unparen(buffer[3])).get(0);
            int length = buf.equals("[]") ? 0 : split(unparen(buf)).size();
            assertTrue(buf, length <= 2);
            // The full buffer must be reachable, or the guard checks below would prove little.
            full |= length == 2;
            if (buffer[0].equals("W")) {
                // a waiting buffer offers exactly the procedures whose guards hold
                assertEquals(length < 2, buffer[2].contains("CIn Buffer.put"));
                assertEquals(length > 0, buffer[2].contains("COut Buffer.get"));
            }
            for (String[] arc : node.arcs) {
                // A put is only taken while the buffer has room, and it leaves the buffer with am
                // T.
                if (arc[0].startsWith("TOutAP Producer.send Buffer.put")) {
                    assertTrue(length < 2);
                    assertEquals("T", nodes.get(Integer.parseInt(arc[1])).agents.get(1)[0]);
                }
            }
        }
        assertTrue(full);
    }

    @Test
    public void timedLoopEveryAndDelay() throws Exception {
        String model = model(AGENT_A, "agent A { x :: Int = 0; loop (every 3) { delay 1; x = mod (x + 1) 2; } }");
        // one cycle: the loop step and the exec take 1 time unit each, the delay
        // 1 + 1; the body ends after 4 units, past the period of 3, so the next
        // period starts at once
        String lts = lts(model);
        assertEquals(List.of("[TLoopEvery A 1] 1", "[TDelay A 2] 1", "[] 1", "[STDelayEnd A 2] 0", "[TExec A 3] 1",
                "[STLoopEnd A 1] 0"), arcs(lts).subList(0, 6));
        // The timed program's states carry the timer and timeout contexts.
        assertTrue(lts.contains("CTimer 1 2") && lts.contains("CTimeout 1"));
        // untimed, delay is null and loop every a plain loop
        String untimed = lts(model, "--no-time");
        assertTrue(untimed.contains("TLoop A 1 -> 1") && untimed.contains("TNull A 2") && !untimed.contains("CTimer"));
    }

    @Test
    public void loopEveryBodyEndingInADelayWaitsForThePeriod() throws Exception {
        String lts = lts(model(AGENT_A, "agent A { x :: Int = 0; loop (every 6) { x = mod (x + 1) 2; delay 1; } }"));
        // 4 time units of the body, then the agent waits 2 more for the period
        assertEquals(List.of("[TLoopEvery A 1] 1", "[TExec A 2] 1", "[TDelay A 3] 1", "[] 1", "[STDelayEnd A 3] 0",
                "[] 2", "[STLoopEnd A 1] 0"), arcs(lts).subList(0, 7));
        // After the body, node 5 shows A waiting at step 1 with the timer still running.
        assertTrue(lts, lts.contains("5: (W,1,fromList [CTimer 1 2],1)\n"));
    }

    @Test
    public void loopEveryInAProcedureEndingInAnExecWaitsForThePeriod() throws Exception {
        String lts = lts(model("<agent active=\"1\" running=\"1\" name=\"A\"><port id=\"A_p\" name=\"p\"/></agent>"
                + "<agent active=\"0\" running=\"0\" name=\"S\"><port id=\"S_q\" name=\"q\"/></agent>"
                + "<connection direction=\"target\" source=\"A_p\" target=\"S_q\"/>",
                "agent A { out p; }\nagent S { x :: Int = 0; proc q { in q; loop (every 4) { x = mod (x + 1) 2; } } }"));
        // the calling agent waits while the period runs out
        assertEquals(List.of("[TOutAP A.p S.q 1] 1", "[TIn S.q 1] 1", "[TLoopEvery S 2] 1", "[TExec S 3] 1", "[] 2",
                "[STLoopEnd S 2] 0"), arcs(lts).subList(0, 6));
        // A waits on the call of S.q while S is at step 2 with its timer running.
        assertTrue(lts, lts.contains("4: ((W,1,fromList [CProc S.q],()),(T,2,fromList [CTimer 2 2],1))\n"));
    }

    @Test
    public void selectTakesTheFirstOpenAltAndAnUnguardedLastOne() throws Exception {
        String lts = lts(model(AGENT_A,
                "agent A { n :: Int = 1; loop { select { alt (n > 0) { n = 0; } alt { n = 1; } } } }"), "--no-time");
        // n > 0: the guarded alt (step 3); else the unguarded one (step 4)
        assertTrue(lts, lts.contains("1: (X,2,fromList [],1)\n  TSelect A 2 -> 2\n2: (X,3,fromList [],1)\n"));
        assertTrue(lts, lts.contains("4: (X,2,fromList [],0)\n  TSelect A 2 -> 5\n5: (X,4,fromList [],0)\n"));
    }

    @Test
    public void procedureEndingInStartStartsTheAgentOnce() throws Exception {
        List<Node> nodes = parse(lts(model("<agent active=\"1\" running=\"1\" name=\"A\"><port id=\"A_p\" name=\"p\"/></agent>"
                + "<agent active=\"0\" running=\"0\" name=\"B\"><port id=\"B_p\" name=\"p\"/></agent>"
                + "<agent active=\"1\" running=\"0\" name=\"C\"/><connection direction=\"target\" source=\"A_p\" target=\"B_p\"/>",
                "agent A { n :: Int = 2; loop { out p n; } }\nagent B { v :: Int = 0; proc p { in p v; start C; } }\n"
                + "agent C { m :: Int = 0; m = 1; }"), "--no-time"));
        boolean finished = false;
        for (Node node : nodes) {
            String[] c = node.agents.get(2);
            // C has finished: am F, pc 0, m = 1. This must be reachable.
            finished |= List.of(c).toString().equals("[F, 0, fromList [], 1]");
            for (String[] arc : node.arcs) {
                if (arc[0].equals("TStart B 2")) {
                    // the procedure ends: B waits again, C starts if it is in Init and is left as it is otherwise
                    Node target = nodes.get(Integer.parseInt(arc[1]));
                    assertEquals("W", target.agents.get(1)[0]);
                    assertEquals(c[0].equals("I") ? "[X, 1, fromList [], 0]" : List.of(c).toString(),
                            List.of(target.agents.get(2)).toString());
                }
            }
        }
        assertTrue(finished);
    }

    @Test
    public void dotOutputIsAGraphDotAccepts() throws Exception {
        String dot = lts(model(AGENT_A, "agent A { s :: String = \"x\"; loop { s = \"y\"; } }"), "--no-time",
                "--program-lts", "dot");
        assertTrue(dot.startsWith("digraph LTS {"));
        // The String value "x" appears with its quotes escaped inside the dot label.
        assertTrue(dot, dot.contains("A: (X,1,[],\\\"x\\\")"));
        Path file = Files.createTempFile("lts", ".dot");
        Files.write(file, dot.getBytes(StandardCharsets.UTF_8));
        // Graphviz must accept the output; its plain format starts with "graph".
        assertTrue(run(file.getParent().toFile(), "dot", "-Tplain", file.toString()).startsWith("graph"));
    }
}
