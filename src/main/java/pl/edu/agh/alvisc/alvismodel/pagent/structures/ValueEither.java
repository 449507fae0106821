/*
 * Flyweight for Either: both the value and the type are the single tag char with no payload.
 * Printing a value outputs nothing, the default appends the tag, and compare double-dispatches to
 * the other side's compareWithEither, where any two Either types match because no parameters are
 * stored.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueEither extends PValueFlyweight {

    @Override
    int getValueSize(char[] buff, int pos) {
        assert(isEither(buff[pos]));
        return 1;
    }

    @Override
    int parseValueStr(StrArgument param) {
        assert(isEither(param.buff[param.pos]));
        // Nothing is printed; the value only advances the position by its 1-char width.
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(int offset, char[] buff, int pos) {
        assert(isEither(buff[pos]));
        return getValueSize(buff,pos);
    }

    @Override
    int getDefaultValue(StringBuilder sb, char[] buff, int pos) {
        assert(isEither(buff[pos]));
        // With no payload, the default value is just the tag.
        sb.append(ValueEither.init());
        return getTypeSize(buff, pos);
    }

    static char[] init() {
        return new char[] {TypeNames.EITHER.getId()};
    }

    boolean isEither(char c) {
        return c == TypeNames.EITHER.getId();
    }

    @Override
    int getTypeSize(char[] buff, int pos) {
        assert(isEither(buff[pos]));
        return 1;
    }

    @Override
    int parseTypeStr(StringBuilder sb, char[] buff, int pos) {
        assert(isEither(buff[pos]));
        sb.append("Either");
        return getTypeSize(buff, pos);
    }

    static char[] initType() {
        char[] buff = new char[1];
        buff[0] = TypeNames.EITHER.getId();
        return buff;
    }

    @Override
    boolean compare(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions, String prefix, String prefix2) {
        assert isEither(buff[pos]);
        PValueFlyweight v2 = getFlyweightById(buff2, pos2);
        return v2.compareWithEither(buff2, pos2, buff, pos, substitutions, prefix2, prefix);
    }

    @Override
    boolean compareWithEither(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions, String prefix, String prefix2) {
        assert isEither(buff[pos]);
        assert isEither(buff2[pos2]);
        // Either types carry no parameters here, so two Either types always match.
        return true;
    }

    @Override
    int incPointerType(int offset, char[] buff, int pos) {
        assert isEither(buff[pos]);
        return getTypeSize(buff, pos);
    }
}
