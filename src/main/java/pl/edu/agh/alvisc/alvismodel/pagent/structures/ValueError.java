/*
 * Flyweight for the error marker: both the value and the type are one tag char. A value prints
 * nothing, a type prints "@Error", and compare returns true without looking at the other entry, so
 * an error entry on the left matches anything.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueError extends PValueFlyweight {

    @Override
    int getValueSize(char[] buff, int pos) {
        assert(isError(buff[pos]));
        return 1;
    }

    @Override
    int parseValueStr(StrArgument param) {
        assert(isError(param.buff[param.pos]));
        // Nothing is printed; only the 1-char width is reported.
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(int offset, char[] buff, int pos) {
        assert isError(buff[pos]);
        return  getValueSize(buff, pos);
    }

    @Override
    int getDefaultValue(StringBuilder sb, char[] buff, int pos) {
        assert(isError(buff[pos]));
        sb.append(ValueError.init());
        return getTypeSize(buff, pos);
    }

    static char[] init() {
        return new char[] {TypeNames.ERROR_TYPE.getId()};
    }

    static boolean isError(char c) {
        return c == TypeNames.ERROR_TYPE.getId();
    }

    @Override
    int getTypeSize(char[] buff, int pos) {
        assert isError(buff[pos]);
        return 1;
    }

    @Override
    int parseTypeStr(StringBuilder sb, char[] buff, int pos) {
        assert(isError(buff[pos]));
        sb.append("@Error");
        return getTypeSize(buff, pos);
    }

    public static char[] initType() {
        return new char[] {TypeNames.ERROR_TYPE.getId()};
    }


    @Override
    int incPointerType(int offset, char[] buff, int pos) {
        assert isError(buff[pos]);
        return getValueSize(buff,pos);
    }

    @Override
    boolean compare(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions, String prefix, String prefix2) {
        assert isError(buff[pos]);
        // No dispatch to the other entry: any right-hand entry is accepted.
        return true;
    }
}
