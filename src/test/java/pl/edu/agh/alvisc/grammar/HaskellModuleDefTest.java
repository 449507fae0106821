/*
 * Checks that the Prelude module headers, loaded through CompilerFrontendFactory into a
 * FunctionTable, give each function its type and fixity. It also checks that malformed headers end
 * in ModuleParsingException, and that a TypeTable finds a nested module's types only by their
 * qualified names. prelude() is public and static so other tests can build their symbol tables
 * from the same Prelude.
 */
package pl.edu.agh.alvisc.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.compiler.CompilerFrontendFactory;

/** The Haskell module headers, read by HaskellModuleDefLexer/Parser into function tables, and the type table. */
public class HaskellModuleDefTest {

    /**
     * The type variable a, used to spell polymorphic signatures such as a -> a -> a.
     */
    private static final PType A = PType.createNamedSilent("a");

    /** The Prelude tables as the compiler loads them. */
    public static FunctionTable prelude() throws Exception {
        return CompilerFrontendFactory.getFunctionTable("default", HaskellModuleDefTest.class);
    }

    @Test
    public void preludeHeadersGiveTypesAndFixities() throws Exception {
        FunctionTable prelude = prelude();

        FunctionEntry plus = prelude.getFunctionEntry("(+)");
        assertEquals(PType.createFunction(A, PType.createFunction(A, A)), plus.getFunctionType());
        // The comparison is by identity: the test relies on getInstance returning one shared
        // object for each level and associativity.
        assertSame(OperatorPriority.getInstance(6, OperatorPriority.Type.LEFT_ASSOC), plus.getPriority());
        assertSame(OperatorPriority.getInstance(8, OperatorPriority.Type.RIGHT_ASSOC), prelude.getFunctionEntry("(^)").getPriority());
        assertSame(OperatorPriority.getInstance(7, OperatorPriority.Type.LEFT_ASSOC), prelude.getFunctionEntry("mod").getPriority());
        assertEquals(PType.createFunction(A.listOf(), A), prelude.getFunctionEntry("pick").getFunctionType());

        // PreludeList, imported into Prelude and reachable by its qualified name
        FunctionEntry length = prelude.getFunctionEntry("length");
        assertEquals(PType.createFunction(A.listOf(), PType.createInt()), length.getFunctionType());
        assertNull(length.getPriority());
        assertSame(OperatorPriority.getInstance(4, OperatorPriority.Type.NON_ASSOC), prelude.getFunctionEntry("elem").getPriority());
        // A qualified lookup returns the same entry object as the plain one.
        assertSame(length, prelude.getFunctionEntry("PreludeList.length"));
        // an operator with a dot is no qualified name
        assertTrue(prelude.hasFunctionEntry("(.)"));
    }

    @Test
    public void malformedHeaderEndsInModuleParsingException() throws Exception {
        for (String header : new String[] { "f :: -> Int\n", // syntax error
                "f :: Int\ndata T = C\ng :: Int\n", // declaration the header format lacks: the parser stops early
                "infixl x +++\n" }) { // fixity without its number
            try {
                // Each header must throw; reaching fail means the parser accepted it.
                FunctionTable.parseFunctionTableStream(new ByteArrayInputStream(header.getBytes(StandardCharsets.UTF_8)));
                fail("accepted: " + header);
            } catch (FunctionTable.ModuleParsingException e) {
                // expected
            }
        }
    }

    @Test
    public void typeTableFindsPlainAndQualifiedNames() throws Exception {
        TypeTable main = new TypeTable();
        DataType colour = new DataType("Colour");
        main.addTypeEntry(colour);
        TypeTable sub = new TypeTable();
        sub.setModuleName("M");
        DataType shape = new DataType("Shape");
        sub.addTypeEntry(shape);
        // sub is nested under main, so its Shape is reachable only as "M.Shape".
        main.addModule(sub);

        assertSame(colour, main.getEntry("Colour"));
        assertSame(shape, main.getEntry("M.Shape"));
        assertNull(main.getEntry("Shape"));
    }
}
