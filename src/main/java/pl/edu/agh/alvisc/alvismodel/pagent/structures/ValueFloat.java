/*
 * Handles the Float tag in the char-array encoding used by the value flyweights. A Float type is
 * the single tag char. A Float value is that tag followed by two chars holding the raw float bits
 * written by setInt. Each size, parse and pointer method returns how many chars it covered at pos,
 * so a caller walking a buffer can step to the next item. compare uses double dispatch: it asks
 * the other side's flyweight for compareWithFloat.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueFloat extends PValueFlyweight {
    @Override
    int getValueSize(final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        assert isFloatValue(buff, pos);
        // The span is the tag plus the two bit chars, matching the three-char array that init
        // allocates.
        return 3;
    }

    @Override
    int parseValueStr(final StrArgument param) {
        assert isFloat(param.buff[param.pos]);
        assert isFloatValue(param.buff, param.pos);
        // The float is rebuilt from its stored bits and handed to the printer; the return value is
        // the span consumed, not the length of the printed text.
        param.printer.valuePrinter.printValue(getFloatValue(param.buff, param.pos));
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(final int offset, final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        assert isFloatValue(buff, pos);
        // offset is not used here; the method only reports the three-char span so the caller can
        // skip past the value.
        return getValueSize(buff, pos);
    }

    @Override
    int getDefaultValue(final StringBuilder sb, final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        // Appends a full three-char value holding 0.0F, but returns the type span read from buff,
        // which is 1, not the number of chars appended.
        sb.append(init(0.0F));
        return getTypeSize(buff, pos);
    }

    static char[] init(final float f) {
        final char[] t = new char[3];
        t[0] = TypeNames.FLOAT.getId();
        setFloatValue(f, t, 0);
        return t;
    }

    static void setFloatValue(final float f, final char[] buff, final int pos) {
        // floatToRawIntBits keeps NaN payloads and the sign of -0.0F, and getFloatValue reverses
        // it with intBitsToFloat.
        setInt(Float.floatToRawIntBits(f), buff, pos + 1);
    }

    static boolean isFloat(final char c) {
        return c == TypeNames.FLOAT.getId();
    }

    static boolean isFloatValue(final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        return buff.length >= pos + 2;
    }

    static float getFloatValue(final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        assert isFloatValue(buff, pos);
        return Float.intBitsToFloat(getInt(buff, pos + 1));
    }

    @Override
    int getTypeSize(final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        return 1;
    }

    @Override
    int parseTypeStr(final StringBuilder sb, final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        sb.append("Float");
        return getTypeSize(buff, pos);
    }

    static char[] initType() {
        final char[] buff = new char[1];
        buff[0] = TypeNames.FLOAT.getId();
        return buff;
    }

    @Override
    int incPointerType(final int offset, final char[] buff, final int pos) {
        assert isFloat(buff[pos]);
        return getTypeSize(buff, pos);
    }

    @Override
    boolean compare(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isFloat(buff[pos]);
        // Swaps both buffers and both prefixes, so the other flyweight's compareWithFloat sees
        // itself as the first argument and this float as the second.
        final PValueFlyweight v2 = getFlyweightById(buff2, pos2);
        return v2.compareWithFloat(buff2, pos2, buff, pos, substitutions,
                prefix2, prefix);
    }

    @Override
    boolean compareWithFloat(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isFloat(buff[pos]);
        assert isFloat(buff2[pos2]);

        // Any Float type matches any other Float type; substitutions are left untouched.
        return true;
    }
}
