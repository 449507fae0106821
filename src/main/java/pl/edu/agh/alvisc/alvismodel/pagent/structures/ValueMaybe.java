/*
 * Flyweight for the Maybe type tag, which takes one char both as a type and as a value. Comparison
 * uses double dispatch: compare looks up the flyweight of the other descriptor and asks whether it
 * accepts a Maybe, passing the arguments swapped. compareWithMaybe answers true when both sides
 * are Maybe.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueMaybe extends PValueFlyweight {

	@Override
	int getValueSize(char[] buff, int pos) {
		assert isMaybe(buff[pos]);
		return 1;
	}

	@Override
	int parseValueStr(StrArgument param) {
		assert isMaybe(param.buff[param.pos]);
		return getValueSize(param.buff, param.pos);
	}

	@Override
	int incPointerValue(int offset, char[] buff, int pos) {
		assert isMaybe(buff[pos]);
		return getValueSize(buff, pos);
	}

	@Override
	int getDefaultValue(StringBuilder sb, char[] buff, int pos) {
		assert isMaybe(buff[pos]);
		sb.append(init());
		return getTypeSize(buff, pos);
	}

	static char[] init() {
		return new char[] { TypeNames.MAYBE.getId() };
	}

	boolean isMaybe(char first) {
		return first == TypeNames.MAYBE.getId();
	}

	@Override
	int getTypeSize(char[] buff, int pos) {
		assert isMaybe(buff[pos]);
		return 1;
	}

	@Override
	int parseTypeStr(StringBuilder sb, char[] buff, int pos) {
		assert isMaybe(buff[pos]);
		sb.append("Maybe");
		return getTypeSize(buff, pos);
	}

	static char[] initType() {
		char[] buff = new char[1];
		buff[0] = TypeNames.MAYBE.getId();
		return buff;
	}

	@Override
	boolean compare(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		assert isMaybe(buff[pos]);
		// Buffers, positions and prefixes are swapped, so the other flyweight sees its own
		// descriptor first and this Maybe as the second side.
		PValueFlyweight v2 = getFlyweightById(buff2, pos2);
		return v2.compareWithMaybe(buff2, pos2, buff, pos, substitutions, prefix2, prefix);

	}

	@Override
	boolean compareWithMaybe(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		// A Maybe descriptor is a single tag with no parameters, so two of them match without
		// further inspection or substitutions.
		assert isMaybe(buff[pos]);
		assert isMaybe(buff2[pos2]);
		return true;
	}

	@Override
	int incPointerType(int offset, char[] buff, int pos) {
		assert isMaybe(buff[pos]);
		return getTypeSize(buff, pos);
	}
}
