package pl.edu.agh.alvisc.expressions.printer.haskell;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PValue;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;
import pl.edu.agh.alvisc.expressions.PApplicativeExpression;
import pl.edu.agh.alvisc.expressions.PExprSymbol;
import pl.edu.agh.alvisc.grammar.FunctionEntry;
import pl.edu.agh.alvisc.grammar.FunctionTable;
import pl.edu.agh.alvisc.grammar.HaskellModuleDefTest;
import pl.edu.agh.alvisc.grammar.OperatorPriority;
import pl.edu.agh.alvisc.grammar.SymbolTable;

public class PAbstExprHaskellPrinterTest {

	private SymbolTable symbols;
	private PAbstExprHaskellPrinter printer;
	private PAgent agent;

	@Before
	public void setUp() throws Exception {
		symbols = new SymbolTable().withAlvisLocalFunTab(new FunctionTable()).withAlvisGlobalFunTab(new FunctionTable())
				.withExternalLangLocalFunTab(new FunctionTable()).withExternalLangGlobalFunTab(HaskellModuleDefTest.prelude());
		PType intType = PType.createInt();
		for (String name : new String[] { "a", "b", "c" })
			symbols.declareExternalLangLocalSymbolType(new PVariable(name, intType));
		symbols.declareExternalLangLocalSymbolType(new PVariable("xs", intType.listOf()));
		symbols.declareExternalLangLocalSymbolType(new PVariable("ys", intType.listOf()));
		symbols.declareExternalLangLocalSymbolType(new PVariable("xss", intType.listOf().listOf()));
		symbols.declareExternalLangLocalSymbolType(new PVariable("p", PType.createBool()));
		PType na = PType.createNamedSilent("a");
		PType nb = PType.createNamedSilent("b");
		symbols.declareExternalLangLocalSymbolType(new PVariable("(,)",
				PType.createFunction(na, PType.createFunction(nb, na.createTupleAndAppend(nb)))));

		agent = new PActiveAgent("A", 1, true);
		for (String name : new String[] { "x", "y", "z" }) {
			agent.addPVariable(new PVariable(name, intType));
			symbols.declareAlvisLocalSymbolType(new PVariable(name, intType));
		}
		printer = new PAbstExprHaskellPrinter(new StringBuilder(), symbols);
	}

	private PAbstractExpression s(String name) {
		return symbols.getExprSymbol(name);
	}

	private static PAbstractExpression app(PAbstractExpression f, PAbstractExpression... args) {
		return PApplicativeExpression.createFuncInvoke(f, args);
	}

	private PAbstractExpression op(String operator, PAbstractExpression l, PAbstractExpression r) {
		return app(s("(" + operator + ")"), l, r);
	}

	private static PAbstractExpression lit(PType type, PValue value) {
		return PExprSymbol.createExternalLangLocal(PVariable.createRValue(type, value));
	}

	private static PAbstractExpression num(int i) {
		return lit(PType.createInt(), PValue.createInt(i));
	}

	private String print(PAbstractExpression expr, PAgent owner, int idx) {
		printer.clearInternalBuffer();
		printer.attachAgentDataAndIndex(owner, idx);
		expr.print(printer);
		return printer.getString();
	}

	private String print(PAbstractExpression expr) {
		return print(expr, agent, 1);
	}

	private String print(PValue value) {
		printer.clearInternalBuffer();
		value.toString(printer);
		return printer.getString();
	}

	@Test
	public void infixOperatorsGetOnlyTheNeededParentheses() {
		PAbstractExpression a = s("a"), b = s("b"), c = s("c");
		assertEquals("a - b - c", print(op("-", op("-", a, b), c)));
		assertEquals("a - (b - c)", print(op("-", a, op("-", b, c))));
		assertEquals("a * (b + c)", print(op("*", a, op("+", b, c))));
		assertEquals("a * b + c", print(op("+", op("*", a, b), c)));
		assertEquals("xs ++ ys ++ xs", print(op("++", s("xs"), op("++", s("ys"), s("xs")))));
		assertEquals("(xs ++ ys) ++ xs", print(op("++", op("++", s("xs"), s("ys")), s("xs"))));
		assertEquals("(a == b) == p", print(op("==", op("==", a, b), s("p"))));
		assertEquals("a < b && p || p", print(op("||", op("&&", op("<", a, b), s("p")), s("p"))));
		assertEquals("a : b : xs", print(op(":", a, op(":", b, s("xs")))));
		assertEquals("(a : xs) ++ ys", print(op("++", op(":", a, s("xs")), s("ys"))));
	}

	@Test
	public void applicationsTakeOperatorsAndApplicationsAsArguments() {
		PAbstractExpression a = s("a"), b = s("b");
		assertEquals("max a (b + a)", print(app(s("max"), a, op("+", b, a))));
		assertEquals("max (negate a) (abs b)", print(app(s("max"), app(s("negate"), a), app(s("abs"), b))));
		assertEquals("negate a + abs b", print(op("+", app(s("negate"), a), app(s("abs"), b))));
		assertEquals("foldr (+) 0 (map (1 +) xs)",
				print(app(s("foldr"), s("(+)"), num(0), app(s("map"), app(s("(+)"), num(1)), s("xs")))));
		assertEquals("(negate . abs) a", print(app(s("(.)"), s("negate"), s("abs"), a)));
		PAbstractExpression maxA = app(s("max"), a);
		maxA.setParenthesized(true);
		assertEquals("max a b", print(app(maxA, b)));
		assertEquals("negate (-3) - 2", print(op("-", app(s("negate"), num(-3)), num(2))));
		assertEquals("a - (-3)", print(op("-", a, num(-3))));
		// a valuation keeps the type and the parentheses
		PAbstractExpression negated = app(s("negate"), op("+", s("x"), num(1)));
		PAbstractExpression valued = negated.setValuation(new PVariable("x", PType.createInt(), PValue.createInt(3)));
		assertEquals(negated.toString(), valued.toString());
		assertEquals(PType.createInt(), valued.getExprType().getType());
	}

	@Test
	public void tuplesListsAndLiterals() {
		assertEquals("(a,b + c)", print(app(s("(,)"), s("a"), op("+", s("b"), s("c")))));
		PVariable one = PVariable.createRValue(PType.createInt(), PValue.createInt(1));
		PVariable sum = PVariable.createRValue(PType.createInt(), PValue.createExpr(op("+", s("a"), num(1))));
		assertEquals("length [1,a + 1]", print(app(s("length"), lit(one.getType().listOf(), one.listOf().appendList(sum).getValue()))));
		assertEquals("negate (a + 1)", print(app(s("negate"), lit(PType.createInt(), sum.getValue()))));

		assertEquals("True", print(PValue.createBool(true)));
		assertEquals("-7", print(PValue.createInt(-7)));
		assertEquals("123456789012345", print(PValue.createInteger("123456789012345")));
		assertEquals("-2.25", print(PValue.createDouble(-2.25)));
		assertEquals("'\\n'", print(PValue.createChar('\n')));
		assertEquals("\"say \\34hi\\34\"", print(PValue.createString("say \"hi\"")));
		assertEquals("\"\\233\\&1\\SO\\&H\"", print(PValue.createString("\u00e91\u000eH")));
	}

	@Test
	public void agentVariablesArePrintedAsStateVariables() {
		assertEquals("pv2_1 + pv2_3", print(op("+", s("x"), s("z")), agent, 2));
		PAgent single = new PActiveAgent("B", 2, true);
		single.addPVariable(new PVariable("x", PType.createInt()));
		assertEquals("max pv3 a", print(app(s("max"), s("x"), s("a")), single, 3));
	}

	@Test
	public void picksBecomeFreshNamesWithGeneratorsPerExpression() {
		assertEquals("pvX_1 + 1", print(op("+", app(s("pick"), s("xs")), num(1))));
		HashMap<String, String> first = printer.getAlvisGlobalTranslations();
		assertEquals("{pvX_1=xs}", first.toString());

		assertEquals("(pvX_2,a)", print(app(s("(,)"), app(s("pick"), app(s("pick"), s("xss"))), s("a"))));
		// the inner pick is generated before the outer one uses it
		assertEquals("{pvX_3=xss, pvX_2=pvX_3}", printer.getAlvisGlobalTranslations().toString());
		assertEquals("{pvX_1=xs}", first.toString());

		assertEquals("a", print(s("a")));
		assertEquals(new ArrayList<String>(), new ArrayList<String>(printer.getAlvisGlobalTranslations().keySet()));
	}
}
