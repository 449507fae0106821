/*
 * Tests the native Haskell-expression parser, obtained through CompilerFrontendFactory the way
 * AlvisParser obtains it. Each test parses short strings and checks the printed prefix form, the
 * inferred type and the reported errors. Each helper builds a fresh lexer and parser for one
 * string, with null config and state, and parses against the shared symbols and types tables.
 * Syntax errors are counted by the parser and semantic errors are collected in getErrors(), so the
 * helpers check both. Preamble text parsed with start() adds declarations to the same symbol
 * table, and later expressions in the same test can then use them.
 */
package pl.edu.agh.alvisc.grammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.compiler.CompilerFrontendFactory;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;

/** HaskellFuncTestLexer/Parser reached the way AlvisParser reaches them, through CompilerFrontendFactory. */
public class HaskellFuncTestParserTest {

    /**
     * Holds the Prelude functions of the default table plus two Alvis-local variables, x :: Int
     * and buf :: [Int], that the test expressions refer to.
     */
    private SymbolTable symbols;
    private TypeTable types;

    @Before
    public void setUp() throws Exception {
        symbols = new SymbolTable()
                .withExternalLangGlobalFunTab(CompilerFrontendFactory.getFunctionTable("default", getClass()))
                .withExternalLangLocalFunTab(new FunctionTable())
                .withAlvisGlobalFunTab(new FunctionTable())
                .withAlvisLocalFunTab(new FunctionTable());
        symbols.declareAlvisLocalSymbolType(new PVariable("x", PType.createInt()));
        symbols.declareAlvisLocalSymbolType(new PVariable("buf", PType.createInt().listOf()));
        types = new TypeTable();
    }

    /**
     * Reports nothing by itself; callers read the parser's error counts afterwards.
     */
    private static NativeCodeParser parser(String text) {
        NativeCodeLexer lexer = CompilerFrontendFactory.getNativeCodeLexer("default",
                CompilerFrontendFactory.getANTLRstream(text), null, null);
        return CompilerFrontendFactory.getNativeCodeParser("default",
                CompilerFrontendFactory.getTokenStream("default", lexer), null, null);
    }

    /** Parses an expression that must have neither syntax nor semantic errors. */
    private PAbstractExpression expression(String text) throws Exception {
        NativeCodeParser p = parser(text);
        PAbstractExpression e = p.expression(symbols, types);
        // The source text is the failure message, so a failing case names its expression.
        assertEquals(text, 0, p.getNumberOfSyntaxErrors() + p.getErrors().size());
        return e;
    }

    private PType type(String text) throws Exception {
        NativeCodeParser p = parser(text);
        PType t = p.expressionType(symbols, types);
        assertEquals(text, 0, p.getNumberOfSyntaxErrors() + p.getErrors().size());
        return t;
    }

    /** The only semantic error of an expression, as "CODE [args]". */
    private String error(String text) throws Exception {
        NativeCodeParser p = parser(text);
        p.expression(symbols, types);
        assertEquals(text, 1, p.getErrors().size());
        // The assertion above guarantees there is exactly one error to take.
        NativeCodeParser.SemanticError e = p.getErrors().iterator().next();
        return e.errorCode + " " + Arrays.toString(e.args);
    }

    @Test
    public void operatorsApplyByFixity() throws Exception {
        PAbstractExpression e = expression("x + 2 * length buf == 7 && not (null buf)");
        // The printed form is fully prefix, so the nesting shows the precedence chosen: * inside
        // +, + inside ==, and == inside &&.
        assertEquals("(&&) ((==) ((+) x ((*) 2 (length buf))) 7) (not (null buf))", e.toString());
        assertEquals(PType.createBool(), e.getExprType().getType());

        assertEquals("(^) 2 ((^) 3 x)", expression("2 ^ 3 ^ x").toString()); // infixr
        assertEquals("(-) ((-) x 1) 2", expression("x - 1 - 2").toString()); // infixl
        // Unary minus becomes negate and binds looser than * but tighter than a following +. So "-
        // x * 2" negates the product, while "- x + 2" negates only x.
        assertEquals("negate ((*) x 2)", expression("- x * 2").toString());
        assertEquals("(+) (negate x) 2", expression("- x + 2").toString());
        assertEquals("div x 2", expression("x `div` 2").toString());
        // A left section fixes the first operand, so "(x -)" leaves one Int to supply and has type
        // Int -> Int.
        assertEquals(PType.createFunction(PType.createInt(), PType.createInt()),
                expression("(x -)").getExprType().getType());
    }

    @Test
    public void literalsListsAndTuplesAreTyped() throws Exception {
        PAbstractExpression t = expression("(1, 2.5, 'c', \"s\", True)");
        // A five-tuple prints as the constructor (,,,,) applied to its parts. Its type equals the
        // type parsed from the tuple type syntax.
        assertEquals("(,,,,) 1 2.5 'c' \"s\" True", t.toString());
        assertEquals(type("(Int, Double, Char, String, Bool)"), t.getExprType().getType());

        // A list of constants keeps its brackets here. The list [x] below is built from (:) and []
        // instead.
        assertEquals("[1,2,3]", expression("[1, 2, 3]").toString());
        PAbstractExpression l = expression("buf ++ [x]");
        assertEquals("(++) buf ((:) x [])", l.toString());
        assertEquals(PType.createInt().listOf(), l.getExprType().getType());
    }

    @Test
    public void undeclaredSymbolAndIllTypedApplicationAreReported() throws Exception {
        assertEquals("SYMBOL_NOT_FOUND [y]", error("y + 1"));
        assertEquals("ARG_APPLICATION_TYPE_MISMATCH [(+), Int, Char]", error("x + 'c'"));
        // Applying the Int x to an argument is reported as an argument mismatch, with x as the
        // applied name.
        assertEquals("ARG_APPLICATION_TYPE_MISMATCH [x, Int, Int]", error("x 1"));
        assertEquals("ARG_APPLICATION_TYPE_MISMATCH [(:), Int, Bool]", error("[1, True]"));
        // an ill-typed part gives the error type, so the rest reports nothing more
        NativeCodeParser p = parser("not (x + 'c') && x");
        assertTrue(p.expression(symbols, types).getExprType().getType().isError());
        assertEquals(1, p.getErrors().size());
    }

    @Test
    public void syntaxErrorsAreCountedNotThrown() throws Exception {
        // The unfinished list counts as one syntax error and no semantic error. The expression
        // gets the error type instead of an exception.
        NativeCodeParser p = parser("x + [1,");
        assertTrue(p.expression(symbols, types).getExprType().getType().isError());
        assertEquals(1, p.getNumberOfSyntaxErrors());
        assertTrue(p.getErrors().isEmpty());

        // Two broken preamble declarations: a fixity with no operator and a signature with no
        // result type. Each counts as one syntax error.
        NativeCodeParser preamble = parser("infixl\nf :: Int ->\n");
        preamble.start(symbols, types);
        assertEquals(2, preamble.getNumberOfSyntaxErrors());
    }

    @Test
    public void preambleNamesResolve() throws Exception {
        // The preamble declares a data type, a type synonym, a fixity, and functions defined by a
        // literal pattern, guards and an infix clause.
        NativeCodeParser p = parser("-- preamble\n"
                + "data Colour = Red | Green Int deriving (Eq, Show)\n"
                + "type Item = Int\n"
                + "infixl 6 <+>\n"
                + "inc :: Item -> Item\n"
                + "inc 0 = 1\n"
                + "inc n\n"
                + "  | n > 0 = n + 1\n"
                + "  | otherwise = n\n"
                + "a <+> b = a * b\n");
        p.start(symbols, types);
        assertEquals(0, p.getNumberOfSyntaxErrors() + p.getErrors().size());

        assertEquals(PType.createNamedType("Colour"), expression("Green (inc x)").getExprType().getType());
        assertEquals(PType.createInt(), type("Item"));
        // <+> is infixl 6 and * is 7, so the two <+> group to the left and 2 * 3 binds first.
        assertEquals("(<+>) ((<+>) (inc x) 1) ((*) 2 3)", expression("inc x <+> 1 <+> 2 * 3").toString());
        assertTrue(symbols.getEntry("inc").hasCodeDeclared());
        assertTrue(symbols.getEntry("(<+>)").hasCodeDeclared());
        // <+> has clauses but no signature, so its entry has the silent type.
        assertEquals(PType.createSilent(), symbols.getEntry("(<+>)").getFunctionType());

        // Parsing signatures and fixities again reports each redeclaration, in the order they
        // appear.
        NativeCodeParser again = parser("inc :: Int\ninfixr 5 <+>\n");
        again.start(symbols, types);
        assertEquals(Arrays.asList(SymbolTable.ErrorCode.EXTERNAL_LANG_LOCAL_REDECLARED, SymbolTable.ErrorCode.PRIORITY_REDECLARATION),
                Arrays.asList(again.getErrors().stream().map(e -> e.errorCode).toArray()));
    }
}
