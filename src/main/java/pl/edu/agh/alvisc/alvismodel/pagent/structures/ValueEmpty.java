/*
 * Flyweight for Empty: both the value and the type are the single tag char. Printing a value
 * outputs nothing, printing a type outputs "@Empty", the default appends the tag, and compare
 * double-dispatches to the other side's compareWithEmpty, which matches any two Empty types.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueEmpty extends PValueFlyweight {

    @Override
    int getValueSize(char[] buff, int pos) {
        assert isEmpty(buff[pos]);
        return 1;
    }

    @Override
    int parseValueStr(StrArgument param) {
        assert isEmpty(param.buff[param.pos]);
        // Nothing is printed; only the 1-char width is reported.
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(int offset, char[] buff, int pos) {
        assert isEmpty(buff[pos]);
        return getValueSize(buff,pos);
    }

    @Override
    int getDefaultValue(StringBuilder sb, char[] buff, int pos) {
        assert isEmpty(buff[pos]);
        // With no payload, the default value is the tag alone.
        sb.append(ValueEmpty.init());
        return getTypeSize(buff, pos);
    }

    static char[] init() {
        return new char[] {TypeNames.EMPTY.getId()};
    }

    static boolean isEmpty(char c) {
        return c == TypeNames.EMPTY.getId();
    }

    @Override
    int getTypeSize(char[] buff, int pos) {
        assert isEmpty(buff[pos]);
        return 1;
    }

    @Override
    int parseTypeStr(StringBuilder sb, char[] buff, int pos) {
        assert isEmpty(buff[pos]);
        sb.append("@Empty");
        return getTypeSize(buff, pos);
    }

    public static char[] initType() {
        char[] buff = new char[1];
        buff[0] = TypeNames.EMPTY.getId();
        return buff;
    }

    @Override
    int incPointerType(int offset, char[] buff, int pos) {
        assert isEmpty(buff[pos]);
        return getTypeSize(buff,pos);
    }

    @Override
    boolean compare(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions, String prefix, String prefix2) {
        assert isEmpty(buff[pos]);
        PValueFlyweight v2 = getFlyweightById(buff2, pos2);
        return v2.compareWithEmpty(buff2, pos2, buff, pos,substitutions, prefix2, prefix);
    }

    @Override
    boolean compareWithEmpty(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions, String prefix, String prefix2) {
        assert isEmpty(buff[pos]);
        assert isEmpty(buff2[pos2]);
        // No parameters are stored, so two Empty types always match.
        return true;
    }
}
