/*
 * Renders literal values as Haskell source text, handing each piece to printInternal of the base
 * printer. Booleans become True or False, rationals use the % operator, and chars and strings are
 * quoted with Haskell escapes from isEscapeCharacter and getEscapeCharacter. Lists and tuples are
 * built from separate begin, separator and end calls that the caller must make in order.
 */
package pl.edu.agh.alvisc.expressions.printer.haskell;

import java.io.PrintStream;

import pl.edu.agh.alvisc.expressions.printer.PAbstractValuePrinter;

public class PHaskellValuePrinter extends PAbstractValuePrinter {

	public PHaskellValuePrinter(PrintStream stream, StringBuffer buffer, StringBuilder builder) {
		super(stream, buffer, builder);
	}

	public PHaskellValuePrinter(StringBuilder builder) {
		// Passes null for the stream and the buffer, so output goes only through the builder path
		// of the base printer.
		super(null, null, builder);
	}

	public void printValue(boolean b) {
		if (b)
			printInternal("True");
		else
			printInternal("False");
	}

	public void printErrorValue() {
		printInternal("@Error");
	}

	public void printValue(char c) {

		String s = "'";
		// For example, 'a' prints as 'a', a newline (10) prints as '\n', and '"' (34) prints as
		// '\34' through the numeric branch of getEscapeCharacter.
		if (isEscapeCharacter(c)) {
			s += getEscapeCharacter(c);
		} else {
			s += Character.toString(c);
		}
		s += "'";

		printInternal(s);

	}

	public void printValue(int intValue) {
		printInternal(Integer.toString(intValue));
	}

	public void printIntegerValue(String integerValue) {
		printInternal(integerValue);
	}

	public void printValue(float floatValue) {
		printInternal(Float.toString(floatValue));
	}

	public void printValue(double doubleValue) {
		printInternal(Double.toString(doubleValue));
	}

	public void printRational(int rationalNumeratorValue, int rationalDenominatorValue) {
		printInternal(Integer.toString(rationalNumeratorValue) + " % " + Integer.toString(rationalDenominatorValue));
	}

	public void printStringValue(char[] buff, int pos, int len) {

		String s;
		printInternal("\"");
		// Covers indices pos up to pos + len - 1, so the caller must keep that range inside buff.
		for (int i = pos; i < len + pos; i++) {
			if (isEscapeCharacter(buff[i])) {
				// For example, char 200 followed by '5' becomes \200\&5, so the reader does not
				// take the digit 5 into the escape and read \2005.
				s = getEscapeCharacter(buff[i]);
				// a numeric escape before a digit, or \SO before H, would take it in
				if (i + 1 < len + pos && (Character.isDigit(s.charAt(s.length() - 1)) && Character.isDigit(buff[i + 1])
						|| s.equals("\\SO") && buff[i + 1] == 'H'))
					s += "\\&";
			} else {
				s = Character.toString(buff[i]);
			}
			printInternal(s);
		}
		printInternal("\"");

	}

	public void printListValueBegin() {
		printInternal("[");
	}

	public void printListValueSeparator(char c) {
		printInternal(",");
	}

	public void printListValueEnd() {
		printInternal("]");
	}

	public void printTupleValueBegin() {
		printInternal("(");
	}

	public void printTupleValueSeparator(char c) {
		printInternal(",");

	}

	public void printTupleValueEnd(char c) {
		printInternal(")");

	}

	// Haskell escape sequences for control characters 0x00 - 0x1F
	static String[] escapeChars = new String[] { "\\NUL", "\\SOH", "\\STX", "\\ETX", "\\EOT", "\\ENQ", "\\ACK", "\\a",
			"\\b", "\\t", "\\n", "\\v", "\\f", "\\r", "\\SO", "\\SI", "\\DLE", "\\DC1", "\\DC2", "\\DC3", "\\DC4",
			"\\NAK", "\\SYN", "\\ETB", "\\CAN", "\\EM", "\\SUB", "\\ESC", "\\FS", "\\GS", "\\RS", "\\US" };

	static boolean isEscapeCharacter(Character c) {
		// Marks control characters below 32, both quote marks, the backslash, and every code from
		// 127 upward.
		if (c < 32 || c == '\'' || c == '"' || c == '\\' || c >= 127)
			return true;
		else
			return false;
	}

	static String getEscapeCharacter(Character c) {
		String res;
		if (c < 32) {
			// Indexing by c is in range because a char is never negative and this branch only runs
			// for values below 32.
			res = escapeChars[c];
		} else if (c == '\'') {
			res = "\\'";
		} else if (c == '\\') {
			res = "\\\\";
		} else if (c == 127) {
			res = "\\DEL";
		} else {
			// Covers '"' and every code above 127 with a decimal escape, e.g. 233 becomes \233.
			res = "\\" + Integer.toString(c);
		}
		return res;
	}

}
