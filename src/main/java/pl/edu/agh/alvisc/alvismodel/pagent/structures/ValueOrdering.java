/*
 * Flyweight for the Ordering type, whose descriptor and value are each one tag char. Comparison is
 * double dispatch: compare asks the flyweight of the other descriptor, through compareWithOrdering
 * with swapped arguments, whether it accepts an Ordering. This class answers true when both sides
 * are Ordering.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueOrdering extends PValueFlyweight {

	@Override
	int getValueSize(char[] buff, int pos) {
		assert isOrdering(buff[pos]);
		return 1;
	}

	@Override
	int parseValueStr(StrArgument param) {
		assert isOrdering(param.buff[param.pos]);
		// Nothing is printed for an Ordering value; only its one-char width is returned.
		return getValueSize(param.buff, param.pos);
	}

	@Override
	int incPointerValue(int offset, char[] buff, int pos) {
		assert isOrdering(buff[pos]);
		return getValueSize(buff, pos);
	}

	@Override
	int getDefaultValue(StringBuilder sb, char[] buff, int pos) {
		assert isOrdering(buff[pos]);
		// Appends the one-char value, then returns the type width, which is how far the type
		// position moves.
		sb.append(init());
		return getTypeSize(buff, pos);
	}

	static char[] init() {
		return new char[] { TypeNames.ORDERING.getId() };
	}

	boolean isOrdering(char first) {
		return first == TypeNames.ORDERING.getId();
	}

	@Override
	int getTypeSize(char[] buff, int pos) {
		assert isOrdering(buff[pos]);
		return 1;
	}

	@Override
	int parseTypeStr(StringBuilder sb, char[] buff, int pos) {
		assert isOrdering(buff[pos]);
		sb.append("Ordering");
		return getTypeSize(buff, pos);
	}

	static char[] initType() {
		char[] buff = new char[1];
		buff[0] = TypeNames.ORDERING.getId();
		return buff;
	}

	@Override
	boolean compare(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		assert isOrdering(buff[pos]);
		PValueFlyweight v2 = getFlyweightById(buff2, pos2);
		// Arguments and prefixes are swapped so the other flyweight treats its own descriptor as
		// the first side.
		return v2.compareWithOrdering(buff2, pos2, buff, pos, substitutions, prefix2, prefix);

	}

	@Override
	boolean compareWithOrdering(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		assert isOrdering(buff[pos]);
		// Ordering carries no parameters, so two Ordering tags match without recording any
		// substitution.
		assert isOrdering(buff2[pos2]);
		return true;
	}

	@Override
	int incPointerType(int offset, char[] buff, int pos) {
		assert isOrdering(buff[pos]);
		return getTypeSize(buff, pos);
	}
}
