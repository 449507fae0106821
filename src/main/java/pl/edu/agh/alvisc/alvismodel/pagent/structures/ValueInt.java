/*
 * Handles the Int tag. An Int type is the single tag char. An Int value is the tag followed by the
 * number that setInt writes into the next two chars, so values span 3 chars and types span 1. init
 * builds a fresh value, getIntValue reads it back, and compare hands over to the other side's
 * compareWithInt.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueInt extends PValueFlyweight {


    @Override
    int getValueSize(final char[] buff, final int pos) {
        assert isInt(buff[pos]);
        assert isIntValue(buff, pos);
        // The span matches the three-char array that init allocates.
        return 3;
    }


    @Override
    int parseValueStr(final StrArgument param) {
        assert isIntValue(param.buff, param.pos);
        // The decoded number goes to the printer; the return value is the span consumed, not the
        // printed length.
        param.printer.valuePrinter.printValue(getIntValue(param.buff, param.pos));
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(final int offset, final char[] buff, final int pos) {
        assert isInt(buff[pos]);
        // offset is not used; the method only reports the span so a caller can skip past the
        // value.
        return getValueSize(buff, pos);
    }


    @Override
    int getDefaultValue(final StringBuilder sb, final char[] buff, final int pos) {
        assert isInt(buff[pos]);
        // Appends a full three-char value holding 0, but returns the type span consumed from buff,
        // which is 1.
        sb.append(init(0));
        return getTypeSize(buff, pos);
    }


    static char[] init(final int v) {
        final char[] buff = new char[3];
        buff[0] = TypeNames.INT.getId();
        setIntValue(v, buff, 0);
        return buff;
    }

    static void setIntValue(final int v, final char[] buff, final int pos) {
        // The number is written after the tag, so pos must point at the tag, not at the payload.
        setInt(v, buff, pos + 1);
    }

    static boolean isInt(final char c) {
        return c == TypeNames.INT.getId();
    }

    static boolean isIntValue(final char[] buff, final int pos) {
        assert isInt(buff[pos]);
        return buff.length >= pos + 2;
    }

    static int getIntValue(final char[] buff, final int pos) {
        assert isIntValue(buff, pos);
        return getInt(buff, pos + 1);
    }

    @Override
    int getTypeSize(final char[] buff, final int pos) {
        return 1;
    }

    @Override
    int parseTypeStr(final StringBuilder sb, final char[] buff, final int pos) {
        sb.append("Int");
        return getTypeSize(buff, pos);
    }


    static char[] initType() {
        final char[] buff = new char[1];
        buff[0] = TypeNames.INT.getId();
        return buff;
    }


    @Override
    int incPointerType(final int offset, final char[] buff, final int pos) {
        assert isInt(buff[pos]);
        return getTypeSize(buff, pos);
    }

    @Override
    boolean compare(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isInt(buff[pos]);
        // Swaps buffers and prefixes so the other flyweight's compareWithInt sees itself as the
        // first argument.
        final PValueFlyweight v2 = getFlyweightById(buff2, pos2);
        return v2.compareWithInt(buff2, pos2, buff, pos, substitutions,
                prefix2, prefix);
    }


    @Override
    boolean compareWithInt(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isInt(buff[pos]);
        assert isInt(buff2[pos2]);
        // Any two Int types match; substitutions are not touched.
        return true;
    }
}
