/*
 * Handles list types and values in the char-array encoding. A list type is the LIST tag followed
 * by the element type. A list value is the tag, one count char, then the element values back to
 * back; the count is the number of chars of element data, not the number of elements.
 * parseValueStr, incPointerValue and rename step through the elements by their reported spans
 * until the count is used up. init and initType turn a list of Char into a string, and
 * compareWithString treats a string as a list of Char.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.edu.agh.alvisc.expressions.PAbstractExpression;

class ValueList extends PValueFlyweight {


    @Override
    int getValueSize(final char[] buff, final int pos) {
        assert isList(buff[pos]);
        // nsub counts chars. With two Int elements, [LIST, 6, INT, a, b, INT, c, d], the span is 2
        // + 6 = 8.
        final int nsub = toInt(buff[pos + 1]);
        int size = 2;
        size += nsub;

        return size;
    }

    @Override
    int parseValueStr(final StrArgument param) {
        assert (isList(param.buff[param.pos]));
        int cpos = param.pos;
        param.printer.valuePrinter.printListValueBegin();
        final int nsub = toInt(param.buff[param.pos + 1]);
        int size = 2;
        cpos += size;

        while (size < nsub + 2) {
            // A separator goes before every element except the first. An empty list, with count 0,
            // skips the loop and prints only the begin and end marks.
            if (size > 2) {
                param.printer.valuePrinter.printListValueSeparator(',');
            }
            // The element flyweight reads its position from param, so param.pos is moved to each
            // element start; cpos keeps the walk independent of where the element leaves
            // param.pos.
            param.pos = cpos;
            final int n = getFlyweightById(param.buff, cpos).parseValueStr(param);
            size += n;
            cpos += n;
        }

        param.printer.valuePrinter.printListValueEnd();

        assert size == getValueSize(param.buff, cpos - size);
        return size;
    }

    @Override
    int incPointerValue(final int offset, final char[] buff, final int pos) {
        assert isList(buff[pos]);
        final int nsub = toInt(buff[pos + 1]);
        int size = 2;
        int posto = pos + size;

        while (size < nsub + 2) {
            final int n = getFlyweightById(buff, posto).incPointerValue(offset, buff, posto);
            size += n;
            posto += n;
        }
        assert size == getValueSize(buff, posto - size);
        return size;
    }


    @Override
    int getDefaultValue(final StringBuilder sb, final char[] buff, final int pos) {
        assert isList(buff[pos]);
        sb.append(init());
        // Appends an empty list with count 0, but returns the type span consumed from buff.
        return getTypeSize(buff, pos);
    }


    static boolean isList(final char c) {
        return c == TypeNames.LIST.getId();
    }


    @Override
    int getTypeSize(final char[] buff, final int pos) {
        assert isList(buff[pos]);
        int size = 1;
        int posto = pos + size;
        // Example: [LIST, INT] spans 1 + 1 = 2. Nested lists recurse, so [LIST, LIST, INT] spans
        // 3.
        size += getFlyweightById(buff, posto).getTypeSize(buff, posto);
        return size;
    }

    @Override
    int exchangeTypes(final StringBuilder sb, final char[] buff, final int pos, final HashMapChanges replacements) {
        isList(buff[pos]);
        // Writes the tag, then lets the element type write its rewritten form after it; the return
        // value is whatever the element call reports.
        sb.append(TypeNames.LIST.getId());
        final PValueFlyweight v = PValueFlyweight.getFlyweightById(buff, pos + 1);
        return v.exchangeTypes(sb, buff, pos + 1, replacements);
    }

    static char[] init() {
        return new char[]{TypeNames.LIST.getId(), '\0'};
    }

    static char[] init(final PValue v) {
        // A single Char becomes a one-char string value instead of a list, the same choice
        // initType makes for types.
        if (ValueChar.isChar(v.value[0])) {
            final char[] c = new char[1];
            c[0] = ValueChar.getCharValue(v.value, 0);
            return ValueString.init(new String(c));
        }
        // The count starts at 0 and setListValue adds the element's length, so a three-char
        // element gives [LIST, 3, element chars].
        final char[] buff = new char[2 + v.value.length];
        buff[0] = TypeNames.LIST.getId();
        buff[1] = '\0';
        setListValue(v, buff, 0);
        return buff;
    }

    static char[] append(final PValue v, final PValue v2) {
        if (ValueString.isString(v.value[0])) {
            return ValueString.append(v, v2);
        }
        assert isList(v.value[0]);
        // v2 is added as one raw element: v = [LIST, 3, INT, a, b] and v2 = [INT, c, d] give
        // [LIST, 6, INT, a, b, INT, c, d]. Only the count char at index 1 is adjusted, so v's list
        // must start at index 0.
        final char[] buff = new char[v.value.length + v2.value.length];
        copy(buff, 0, v.value, 0, v.value.length);
        copy(buff, v.value.length, v2.value, 0, v2.value.length);
        buff[1] += v2.value.length;
        return buff;
    }

    static void setListValue(final PValue v, final char[] buff, final int pos) {
        addListValue(v, buff, pos + 2, pos + 1);
    }

    static void addListValue(final PValue v, final char[] buff, final int pos, final int cntPos) {
        // Adds to the existing count rather than setting it, so repeated calls on one buffer
        // accumulate. The buffer must already have room from pos onward.
        buff[cntPos] += v.value.length;
        for (int i = 0; i < v.value.length; i++) {
            buff[pos + i] = v.value[i];
        }
    }


    static LinkedList<PValue> getSubValues(final char[] buff, final int pos, final ArrayList<PAbstractExpression> expressions) {
        assert isList(buff[pos]);
        // listSize is the index just past the list data, not a count; the walk stops when newPos
        // reaches it.
        final int listSize = buff[pos + 1] + pos + 2;
        final LinkedList<PValue> tmp = new LinkedList<PValue>();
        int newPos = pos + 2;
        int len;
        while (newPos < listSize) {
            final PValueFlyweight vf = PValueFlyweight.getFlyweightById(buff, newPos);
            len = vf.getValueSize(buff, newPos);
            // Each element becomes its own PValue over that element's span and shares the
            // expressions list passed in here.
            final PValue v = new PValue(buff, newPos, len);

            v.expressions = expressions;
            tmp.add(v);
            newPos += len;
        }
        return tmp;
    }

    static char[] getSubType(final char[] buff, final int pos) {
        assert isList(buff[pos]);
        // Works on a type buffer: the element type starts right after the tag, and exactly its
        // span is copied.
        final int size = getFlyweightById(buff, pos + 1).getTypeSize(buff, pos + 1);
        final char[] subType = new char[size];
        copy(subType, 0, buff, pos + 1, size);
        return subType;
    }


    @Override
    int parseTypeStr(final StringBuilder sb, final char[] buff, final int pos) {
        assert (isList(buff[pos]));
        sb.append('[');
        int size = 1;
        int posto = pos + size;
        size += getFlyweightById(buff, posto).parseTypeStr(sb, buff, posto);
        sb.append(']');
        assert size == getTypeSize(buff, posto - 1);
        return size;
    }

    static char[] initType(final PType t) {
        if (ValueChar.isChar(t.type[0])) {
            // A list of Char is represented as the String type.
            return ValueString.initType();
        }
        final char[] buff = new char[1 + t.type.length];
        buff[0] = TypeNames.LIST.getId();
        copy(buff, 1, t.type, 0, t.type.length);
        return buff;
    }

    @Override
    boolean compare(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isList(buff[pos]);
        final PValueFlyweight v2 = PValueFlyweight.getFlyweightById(buff2, pos2);
        return v2.compareWithList(buff2, pos2, buff, pos, substitutions,
                prefix2, prefix);
    }


    @Override
    boolean compareWithList(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert (isList(buff[pos]));
        assert (isList(buff2[pos2]));
        // Two lists match when their element types match. The element comparison starts from the
        // other side, with the prefixes swapped.
        return PValueFlyweight.getFlyweightById(buff2, pos2 + 1).compare(
                buff2, pos2 + 1, buff, pos + 1, substitutions, prefix2, prefix);
    }

    @Override
    boolean compareWithString(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert (isList(buff[pos]));
        assert (ValueString.isString(buff2[pos2]));
        // A String is matched as a list of Char: this list's element type is compared with a fresh
        // Char type. Unlike the other compare calls, this one does not swap sides.
        return getFlyweightById(buff, pos + 1).compare(buff, pos + 1, ValueChar.initType(), 0, substitutions, prefix, prefix2);
    }

    @Override
    int incPointerType(final int offset, final char[] buff, final int pos) {
        assert isList(buff[pos]);
        final int nsub = getFlyweightById(buff, pos + 1).getTypeSize(buff, pos + 1);
        int size = 1;
        int posto = pos + size;

        // nsub is the element type span, so the loop ends once the delegated calls report that
        // many chars, giving a total of 1 + nsub.
        while (size < nsub + 1) {
            final int n = getFlyweightById(buff, posto).incPointerType(offset, buff, posto);
            size += n;
            posto += n;
        }
        assert size == getTypeSize(buff, posto - size);
        return size;
    }

    @Override
    void rename(final RenameArgument arg) {
        assert isList(arg.buff[arg.pos]);
        final int nsub = toInt(arg.buff[arg.pos + 1]);
        int size = 2;
        int cpos = arg.pos;
        cpos += size;
        while (size < nsub + 2) {
            // rename reads the element position from arg, so arg.pos is reset to each element
            // start. The element span is then measured from cpos in arg.buff after rename returns.
            arg.pos = cpos;

            final PValueFlyweight v = PValueFlyweight.getFlyweightById(arg.buff, arg.pos);
            v.rename(arg);

            final int n = v.getValueSize(arg.buff, cpos);
            size += n;
            cpos += n;
        }
        assert size == getValueSize(arg.buff, cpos - size);
    }

    @Override
    int getNames(final char[] buff, final int pos, final List<String> l) {
        assert isList(buff[pos]);
        int size = 1;
        int posto = pos + size;
        // Names come only from the element type, and the returned value is the span of the whole
        // list type.
        size += getFlyweightById(buff, posto).getNames(buff, posto, l);
        assert size == getTypeSize(buff, posto - 1);
        return size;
    }

}
