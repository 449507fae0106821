package pl.edu.agh.alvisc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AlvisCompilerTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    private int run(String... args) {
        return AlvisCompiler.run(args, new PrintStream(out, true), new PrintStream(err, true));
    }

    @Test
    public void unknownOptionPrintsUsageAndExits2() {
        assertEquals(2, run("model.alvis", "--frobnicate"));
        assertTrue(err.toString().contains("unknown option --frobnicate"));
        assertTrue(err.toString().contains("usage: alvisc MODEL.alvis"));
    }

    @Test
    public void missingModelOrOptionValueIsAUsageError() {
        assertEquals(2, run("--no-time"));
        assertEquals(2, run("model.alvis", "-o"));
        assertTrue(err.toString().contains("option -o needs a value"));
    }
}
