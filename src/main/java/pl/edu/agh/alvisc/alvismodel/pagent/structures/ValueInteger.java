/*
 * Handles the Integer tag, whose values are kept as text of any length rather than as a
 * fixed-width number. A value is laid out as the tag, one char holding the text length, then the
 * text's chars; the type is just the tag. getValueSize reads the length char to find the span, and
 * compare hands over to the other side's compareWithInteger.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

class ValueInteger extends PValueFlyweight {


    @Override
    int getValueSize(final char[] buff, final int pos) {
        assert isInteger(buff[pos]);
        assert isIntegerValue(buff, pos);
        // Example: "123" is stored as [INTEGER, 3, '1', '2', '3'], so the span is 2 + 3 = 5.
        return 2 + toInt(buff[pos + 1]);
    }


    @Override
    int parseValueStr(final StrArgument param) {
        assert isInteger(param.buff[param.pos]);
        assert isIntegerValue(param.buff, param.pos);
        // The stored text is printed through printIntegerValue as is; it is never converted to a
        // number here.
        param.printer.valuePrinter.printIntegerValue(getIntegerValue(param.buff, param.pos));
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(final int offset, final char[] buff, final int pos) {
        assert isInteger(buff[pos]);
        assert isIntegerValue(buff, pos);
        return getValueSize(buff, pos);
    }


    @Override
    int getDefaultValue(final StringBuilder sb, final char[] buff, final int pos) {
        assert isInteger(buff[pos]);
        // Appends [INTEGER, 1, '0'], three chars, but returns the type span consumed from buff,
        // which is 1.
        sb.append(init("0"));
        return getTypeSize(buff, pos);
    }


    static char[] init(final String s) {
        final char[] buff = new char[2 + s.length()];
        buff[0] = TypeNames.INTEGER.getId();
        setIntegerValue(s, buff, 0);
        return buff;
    }

    static void setIntegerValue(final String s, final char[] buff, final int pos) {

        // The length is stored in one char, so the cast keeps only its low 16 bits. Lengths must
        // stay within 0..65535 to read back correctly.
        buff[pos + 1] = (char) (s.length());
        copy(buff, pos + 2, s);
    }

    static boolean isInteger(final char c) {
        return c == TypeNames.INTEGER.getId();
    }

    static boolean isIntegerValue(final char[] buff, final int pos) {
        assert (isInteger(buff[pos]));
        return buff.length > pos + toInt(buff[pos + 1]);
    }

    static String getIntegerValue(final char[] buff, final int pos) {
        assert (isInteger(buff[pos]));
        assert (isIntegerValue(buff, pos));

        // Reads exactly the stored number of chars after the length char, so the text stored by
        // setIntegerValue comes back unchanged.
        return new String(buff, pos + 2, toInt(buff[pos + 1]));
    }

    @Override
    int getTypeSize(final char[] buff, final int pos) {
        assert isInteger(buff[pos]);
        return 1;
    }

    @Override
    int parseTypeStr(final StringBuilder sb, final char[] buff, final int pos) {
        assert isInteger(buff[pos]);
        sb.append("Integer");
        return getTypeSize(buff, pos);
    }

    static char[] initType() {
        final char[] buff = new char[1];
        buff[0] = TypeNames.INTEGER.getId();
        return buff;
    }

    @Override
    int incPointerType(final int offset, final char[] buff, final int pos) {
        assert isInteger(buff[pos]);
        return getTypeSize(buff, pos);
    }

    @Override
    boolean compare(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isInteger(buff[pos]);
        final PValueFlyweight v2 = getFlyweightById(buff2, pos2);
        // Swaps buffers and prefixes so the other flyweight's compareWithInteger sees itself as
        // the first argument.
        return v2.compareWithInteger(buff2, pos2, buff, pos, substitutions,
                prefix2, prefix);
    }


    @Override
    boolean compareWithInteger(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isInteger(buff[pos]);
        assert isInteger(buff2[pos2]);
        // Any two Integer types match; substitutions are left as they are.
        return true;
    }

}
