/*
 * Checks how values and variables print, which default a declared variable receives, and that
 * rename and clone reach the expression nodes stored inside a value. Scalars come from PValue
 * factories or from the init helpers of the value classes. Lists and tuples are built through
 * PVariable's listOf, appendList, createTupleAndAppend and appendTuple. They mix constants with
 * expression symbols from exprVar, so printing must keep each element's own form.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.edu.agh.alvisc.expressions.PExprSymbol;

public class PValueTest {

	/**
	 * Wraps a constant value as an r-value of the given type.
	 */
	private static PVariable literal(PType type, PValue value) {
		return PVariable.createRValue(type, value);
	}

	/**
	 * Makes an Int r-value whose value is an expression naming a local variable, so it prints as
	 * the bare name instead of a number.
	 */
	private static PVariable exprVar(String name) {
		PExprSymbol e = PExprSymbol.createAlvisLocal(new PVariable(name, PType.createInt()));
		return PVariable.createRValue(PType.createInt(), PValue.createExpr(e));
	}

	@Test
	public void printsScalarLiterals() {
		assertEquals("True", PValue.createBool(true).toString());
		assertEquals("False", PValue.createBool(false).toString());
		assertEquals("-70000", PValue.createInt(-70000).toString());
		assertEquals("123456789012345", PValue.createInteger("123456789012345").toString());
		// Float and Rational values are built from the encoded array that init returns. A Rational
		// prints as numerator % denominator.
		assertEquals("-1.5", new PValue(ValueFloat.init(-1.5f), null).toString());
		assertEquals("2.25", PValue.createDouble(2.25).toString());
		assertEquals("'x'", PValue.createChar('x').toString());
		assertEquals("\"ab\"", PValue.createString("ab").toString());
		assertEquals("1 % 3", new PValue(ValueRational.init(1, 3), null).toString());
	}

	@Test
	public void guardsReadTheBoolText() {
		assertTrue(PGuard.getTrueConditionGuard().isTrue());
		assertFalse(PGuard.getFalseConditionGuard().isTrue());
	}

	@Test
	public void listAndTupleLiteralsKeepTheirExpressions() {
		PVariable one = literal(PType.createInt(), PValue.createInt(1));
		// Starting from the literal 1 and appending two expression variables gives [1,x,y]: each
		// element keeps its own printed form.
		PVariable list = one.listOf().appendList(exprVar("x")).appendList(exprVar("y"));
		assertEquals("[Int]", list.getTypeStr());
		assertEquals("[1,x,y]", list.getValueStr());
		// Wrapping the empty-list r-value once more makes a list of lists. Appending [1] fixes the
		// element type, while the empty inner list still prints as [].
		PVariable empty = PVariable.createRValue(PType.createEmptyList());
		assertEquals("[[],[1]]", empty.listOf().appendList(one.listOf()).getValueStr());

		// A one-element Char list takes the String type and prints as a quoted string rather than
		// a bracketed list. Appending a Char extends that string.
		PVariable chars = literal(PType.createChar(), PValue.createChar('a')).listOf();
		assertEquals("String", chars.getTypeStr());
		assertEquals("\"a\"", chars.getValueStr());
		assertEquals("\"ab\"", chars.appendList(literal(PType.createChar(), PValue.createChar('b'))).getValueStr());

		// Elements appear in call order, literal last, and the tuple type lists one Int per
		// element.
		PVariable tuple = exprVar("x").createTupleAndAppend(exprVar("y")).appendTuple(one);
		assertEquals("(Int,Int,Int)", tuple.getTypeStr());
		assertEquals("(x,y,1)", tuple.getValueStr());
		assertEquals("([x,y],True)", exprVar("x").listOf().appendList(exprVar("y"))
				.createTupleAndAppend(literal(PType.createBool(), PValue.createBool(true))).getValueStr());
	}

	@Test
	public void renameReachesTheExpressionsOfATuple() {
		PValue tuple = exprVar("x").createTupleAndAppend(exprVar("y")).getValue();
		// Rename starts at the flyweight of the whole tuple, offset 0. It must reach x inside the
		// first element and leave y alone.
		PValueFlyweight.getFlyweightById(tuple.value, 0).rename(new RenameArgument(tuple, "x", "z"));
		assertEquals("(z,y)", tuple.toString());
	}

	@Test
	public void declaredVariableWithoutValueHasTheTypeDefault() {
		// Without an explicit value each type gives its zero: 0, False, the empty string, the
		// empty list, and 0 % 1 for Rational.
		assertEquals("0", new PVariable("v", PType.createInt()).getValueStr());
		assertEquals("False", new PVariable("v", PType.createBool()).getValueStr());
		assertEquals("\"\"", new PVariable("v", PType.createString()).getValueStr());
		assertEquals("[]", new PVariable("v", PType.createInt().listOf()).getValueStr());
		assertEquals("0 % 1", new PVariable("v", PType.createRational()).getValueStr());
	}

	@Test
	public void cloneDoesNotShareTheValue() {
		PVariable v = new PVariable("v", PType.createInt(), exprVar("x").getValue());
		// Only the clone's first expression is renamed; the original still printing x shows that
		// the expression list was not shared.
		PVariable c = v.clone();
		((PExprSymbol) c.getValue().expressions.get(0)).setName("z");
		assertEquals("x", v.getValueStr());
		assertEquals("z", c.getValueStr());
	}
}
