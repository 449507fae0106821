package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import java.util.ArrayList;
import java.util.HashMap;

import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;
import pl.edu.agh.alvisc.expressions.printer.haskell.PHaskellValuePrinter;

/**
 * A value encoded in <code>char[]</code> by the flyweight scheme (see
 * {@link PValueFlyweight}), plus the expressions its expression elements
 * (ValueExpr, index into the list) refer to.
 */
public class PValue {

	char[] value;
	ArrayList<PAbstractExpression> expressions = null;

	PValue(char[] value, ArrayList<PAbstractExpression> expressions) {
		this.value = value;
		this.expressions = expressions;
	}

	/** Value made of a copy of buff[pos .. pos+len). */
	PValue(char[] buff, int pos, int len) {
		value = new char[len];
		PValueFlyweight.copy(value, 0, buff, pos, len);
	}

	/** Deep copy. */
	PValue(PValue v) {
		value = v.value.clone();
		if (v.expressions != null) {
			expressions = new ArrayList<PAbstractExpression>(v.expressions.size());
			for (PAbstractExpression e : v.expressions)
				expressions.add(e.clone());
		}
	}

	public static PValue createBool(boolean b) {
		return new PValue(ValueBool.init(b), null);
	}

	public static PValue createInt(int i) {
		return new PValue(ValueInt.init(i), null);
	}

	/** @param digits decimal text of the number */
	public static PValue createInteger(String digits) {
		return new PValue(ValueInteger.init(digits), null);
	}

	public static PValue createDouble(double d) {
		return new PValue(ValueDouble.init(d), null);
	}

	public static PValue createChar(char c) {
		return new PValue(ValueChar.init(c), null);
	}

	public static PValue createString(String s) {
		return new PValue(ValueString.init(s), null);
	}

	/** Value computed by an expression. */
	public static PValue createExpr(PAbstractExpression expr) {
		ArrayList<PAbstractExpression> exprs = new ArrayList<PAbstractExpression>();
		exprs.add(expr);
		return new PValue(ValueExpr.init(0), exprs);
	}

	/** Default value of a variable of the given type. */
	static PValue createDefault(PType type) {
		StringBuilder sb = new StringBuilder();
		PValueFlyweight.getFlyweightById(type.type, 0).getDefaultValue(sb, type.type, 0);
		return new PValue(sb.toString().toCharArray(), null);
	}

	/** One-element list holding this value (a String for a Char). */
	PValue listOf() {
		return new PValue(ValueList.init(this), copyOf(expressions));
	}

	/** This list (or String) with v appended. */
	PValue appendList(PValue v) {
		char[] buff = ValueList.append(this, v);
		return new PValue(buff, merge(buff, value.length, expressions, v.expressions));
	}

	/** Pair of this value and v. */
	PValue tupleWith(PValue v) {
		char[] buff = ValueTuple.init(this, v);
		return new PValue(buff, merge(buff, 2 + value.length, expressions, v.expressions));
	}

	/** This tuple with v appended. */
	PValue appendTuple(PValue v) {
		char[] buff = ValueTuple.append(this, v);
		return new PValue(buff, merge(buff, value.length, expressions, v.expressions));
	}

	private static ArrayList<PAbstractExpression> copyOf(ArrayList<PAbstractExpression> l) {
		return l == null ? null : new ArrayList<PAbstractExpression>(l);
	}

	/**
	 * Joins the expression lists of two values whose data were joined in buff,
	 * the second one from pos; its expression indices are moved past the first list.
	 */
	private static ArrayList<PAbstractExpression> merge(char[] buff, int pos,
			ArrayList<PAbstractExpression> e1, ArrayList<PAbstractExpression> e2) {
		if (e2 == null || e2.isEmpty())
			return copyOf(e1);
		if (e1 == null || e1.isEmpty())
			return copyOf(e2);
		PValueFlyweight.getFlyweightById(buff, pos).incPointerValue(e1.size(), buff, pos);
		ArrayList<PAbstractExpression> ret = new ArrayList<PAbstractExpression>(e1);
		ret.addAll(e2);
		return ret;
	}

	/**
	 * Prints the value through the printer (into its internal buffer).
	 */
	public void toString(PAbstractExpressionPrinter printer) {
		PValueFlyweight.getFlyweightById(value, 0).parseValueStr(new StrArgument(this, printer));
	}

	/**
	 * @return the value as Haskell text, e.g. "True", "[1,2]"; expressions as
	 *         Alvis names applied to arguments
	 */
	@Override
	public String toString() {
		TextPrinter printer = new TextPrinter();
		toString(printer);
		return printer.getString();
	}

	/**
	 * Plain printer of {@link #toString()}: Haskell values, names as written,
	 * applications as juxtaposition.
	 */
	private static class TextPrinter extends PAbstractExpressionPrinter {

		TextPrinter() {
			super(new StringBuilder());
			valuePrinter = new PHaskellValuePrinter(internalBuffer);
		}

		@Override
		public void printToken(Token token) {
			switch (token) {
			case LP:
				internalBuffer.append('(');
				break;
			case RP:
				internalBuffer.append(')');
				break;
			case ArgumentApplicationSeparator:
				internalBuffer.append(' ');
				break;
			default:
				break;
			}
		}

		@Override
		public void printRValue(PValue v) {
			v.toString(this);
		}

		@Override
		public void printExternalLangLocal(String name) {
			internalBuffer.append(name);
		}

		@Override
		public void printExternalLangGlobal(String name) {
			internalBuffer.append(name);
		}

		@Override
		public void printAlvisLocal(String name) {
			internalBuffer.append(name);
		}

		@Override
		public void printAlvisGlobal(String name) {
			internalBuffer.append(name);
		}

		@Override
		public void printErrorValue() {
			valuePrinter.printErrorValue();
		}

		@Override
		public void attachAgentDataAndIndex(PAgent agent, int agentIdx) {
		}

		@Override
		public HashMap<String, String> getAlvisGlobalTranslations() {
			return new HashMap<String, String>();
		}
	}
}
