/*
 * Handles a named silent type, stored as its tag char, then a char holding the name length, then
 * the name chars. The type therefore takes two chars plus the name, while its value is just the
 * tag. Names can be read back, rewritten through a replacement map in exchangeTypes, and collected
 * by getNames. Matching goes through HashMapChanges: a direct compare records the named side
 * first. Every compareWith callback, reached from another flyweight's compare, goes to compare2,
 * which records the concrete side first.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import java.util.List;

class ValueNamedSilent extends PValueFlyweight {

	@Override
	int getValueSize(char[] buff, int pos) {
		assert isNamedSilent(buff[pos]);
		return 1;
	}

	@Override
	int parseValueStr(StrArgument param) {
		assert isNamedSilent(param.buff[param.pos]);
		return getValueSize(param.buff, param.pos);
	}

	@Override
	int incPointerValue(int offset, char[] buff, int pos) {
		assert isNamedSilent(buff[pos]);
		return getValueSize(buff, pos);
	}

	@Override
	int getDefaultValue(StringBuilder sb, char[] buff, int pos) {
		assert isNamedSilent(buff[pos]);
		sb.append(init());
		return getTypeSize(buff, pos);
	}

	static char[] init() {
		return new char[] { TypeNames.NAMEDSILENT.getId() };
	}

	static boolean isNamedSilent(char first) {
		return first == TypeNames.NAMEDSILENT.getId();
	}

	/**
	 * From byte size
	 */
	static String getName(char[] buff, int pos) {
		// The length comes from the char after the tag and the name from the chars after that; for
		// the encoding tag, 2, 'a', 'b' at pos it returns "ab".
		return new String(buff, pos + 2, toInt(buff[pos + 1]));
	}

	@Override
	int getTypeSize(char[] buff, int pos) {
		assert isNamedSilent(buff[pos]);
		// Example: a three-char name gives a width of 5, one for the tag, one for the length and
		// three for the name.
		return 2 + toInt(buff[pos + 1]);
	}

	@Override
	int exchangeTypes(StringBuilder sb, char[] buff, int pos, HashMapChanges replacements) {
		// Keys in the replacement map carry a "#" before the bare name. The loop follows chained
		// replacements until the current name is no longer a key. A value starting with "@" is
		// read as '@' followed by an encoded descriptor, whose name comes from index 3 on, with
		// its length at index 2, and it keeps its '@' mark.
		String name = "#" + getName(buff, pos);
		boolean renamed = false;
		while (replacements.containsKey(name)) {
			name = replacements.get(name);
			renamed = true;
			if (name.startsWith("@")) {
				name = "@" + getName(name.toCharArray(), 1);
			}
		}
		if (renamed) {
			// A replacement still marked with # or @ is re-encoded as a named silent descriptor;
			// any other replacement text is appended as is.
			if (name.startsWith("#") || name.startsWith("@")) {
				name = new String(PType.createNamedSilent(name.substring(1)).type);
			}
			sb.append(name);
			// Returns how many chars shorter the output is than the input descriptor, which is
			// negative if it grew; replacing the 4-char descriptor for "ab" with a 1-char text
			// returns 3.
			return getTypeSize(buff, pos) - name.toCharArray().length;
		}
		// With no replacement, the descriptor is copied unchanged and the length difference is
		// zero.
		sb.append(buff, pos, getTypeSize(buff, pos));
		return 0;
	}

	@Override
	int parseTypeStr(StringBuilder sb, char[] buff, int pos) {
		assert isNamedSilent(buff[pos]);
		// Only the bare name is printed, without the tag or the length char.
		int size = toInt(buff[pos + 1]);
		sb.append(buff, pos + 2, size);
		assert getTypeSize(buff, pos) == size + 2;
		return size + 2;
	}

	static char[] initType(String name) {
		char[] buff = new char[2 + name.length()];
		buff[0] = TypeNames.NAMEDSILENT.getId();
		// The length is stored in a single char, so only names whose length fits a char's range
		// can be read back by getName and getTypeSize.
		buff[1] = (char) name.length();
		for (int i = 0; i < name.length(); i++) {
			buff[2 + i] = name.charAt(i);
		}
		return buff;
	}

	@Override
	boolean compare(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		assert isNamedSilent(buff[pos]);
		// The pairing goes to addSubstitution with this named descriptor as the first buffer,
		// position and prefix.
		return substitutions.addSubstitution(buff, pos, buff2, pos2, prefix, prefix2);
	}

	boolean compare2(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		assert isNamedSilent(buff[pos]);
		// Here buff holds this named descriptor and buff2 the other side, and they are handed to
		// addSubstitution2 in reversed order, so the other side comes first.
		return substitutions.addSubstitution2(buff2, pos2, buff, pos, prefix2, prefix);
	}

	@Override
	boolean compareWithBool(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		// Each compareWith callback forwards to compare2, so a named silent type is matched
		// against any concrete type through the substitution map rather than by tag.
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithChar(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithInt(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithInteger(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithFloat(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithDouble(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithRational(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithMaybe(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithEither(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithOrdering(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithString(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithList(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithTuple(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithEmpty(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithFunction(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	boolean compareWithAgent(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions,
			String prefix, String prefix2) {
		return compare2(buff, pos, buff2, pos2, substitutions, prefix, prefix2);
	}

	@Override
	int incPointerType(int offset, char[] buff, int pos) {
		assert isNamedSilent(buff[pos]);
		return getTypeSize(buff, pos);
	}

	@Override
	int getNames(char[] buff, int pos, List<String> l) {
		// The width is taken from the flyweight looked up by the tag at pos rather than from this
		// instance directly.
		l.add(getName(buff, pos));
		return getFlyweightById(buff, pos).getTypeSize(buff, pos);
	}
}
