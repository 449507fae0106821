/*
 * Handles function types in the char-array encoding. A function type is the FUNCTION tag, then the
 * argument type, then the return type, each laid out by its own flyweight, so nesting gives
 * curried or higher-order types. Most methods first measure the argument type to find where the
 * return type starts, then delegate to the two parts in that order and return 1 + argSize +
 * retSize. A function value is only the tag char. compare double-dispatches to
 * compareWithFunction, which matches the argument parts and then the return parts.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import java.util.List;

class ValueFunction extends PValueFlyweight
{

    @Override
    int getValueSize(final char[] buff, final int pos) {
        // A function value is only the tag with nothing after it, so its span is 1 regardless of
        // its type.
        return 1;
    }


    @Override
    int parseValueStr(final StrArgument param) {
        assert isFunction(param.buff[param.pos]);
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(final int offset, final char[] buff, final int pos) {
        assert isFunction(buff[pos]);
        return getValueSize(buff, pos);
    }

    @Override
    int getDefaultValue(final StringBuilder sb, final char[] buff, final int pos) {
        assert isFunction(buff[pos]);
        sb.append(init());
        return getTypeSize(buff, pos);
    }

    static char[] init() {
        return new char[]{TypeNames.FUNCTION.getId()};
    }

    static boolean isFunction(final char c) {
        return c == TypeNames.FUNCTION.getId();
    }

    static boolean isError(final char c) {
        return c == TypeNames.ERROR_TYPE.getId();
    }

    static PValueFlyweight getRetType(final char[] buff, final int pos) {
        // Measures the argument type starting at pos + 1 to find where the return type begins; the
        // overload below skips this work when the caller already knows argSize.
        return getFlyweightById(buff, pos + 1
                + getFlyweightById(buff, pos + 1).getTypeSize(buff, pos + 1));
    }

    static PValueFlyweight getRetType(final int argSize, final char[] buff, final int pos) {
        return getFlyweightById(buff, pos + argSize + 1);
    }

    static PValueFlyweight getArgType(final char[] buff, final int pos) {
        return getFlyweightById(buff, pos + 1);
    }


    @Override
    int getTypeSize(final char[] buff, final int pos) {
        assert isFunction(buff[pos]);
        final PValueFlyweight arg = getArgType(buff, pos);
        // Example: Int->Float is [FUNCTION, INT, FLOAT]. argSize is 1, the return type starts at
        // pos + 2, retSize is 1, and the total is 3.
        final int argSize = arg.getTypeSize(buff, pos + 1);
        final PValueFlyweight ret = getRetType(argSize, buff, pos);
        final int retSize = ret.getTypeSize(buff, pos + 1 + argSize);
        return retSize + argSize + 1;
    }

    @Override
    int parseTypeStr(final StringBuilder sb, final char[] buff, final int pos) {
        assert isFunction(buff[pos]);
        final PValueFlyweight arg = getArgType(buff, pos);
        final int argSize = arg.getTypeSize(buff, pos + 1);
        final PValueFlyweight ret = getRetType(argSize, buff, pos);
        final int retSize = ret.getTypeSize(buff, pos + 1 + argSize);

        // Only a function argument gets parentheses. [FUNCTION, FUNCTION, INT, INT, FLOAT] prints
        // (Int->Int)->Float, while a function return type prints bare, as in Int->Int->Float.
        if (isFunction(buff[pos + 1])) {
            sb.append('(');
        }
        arg.parseTypeStr(sb, buff, pos + 1);
        if (isFunction(buff[pos + 1])) {
            sb.append(')');
        }
        sb.append("->");
        ret.parseTypeStr(sb, buff, pos + argSize + 1);

        assert getTypeSize(buff, pos) == retSize + argSize + 1;

        return retSize + argSize + 1;
    }

    @Override
    int incPointerType(final int offset, final char[] buff, final int pos) {
        assert isFunction(buff[pos]);
        final PValueFlyweight arg = getArgType(buff, pos);
        final int argSize = arg.getTypeSize(buff, pos + 1);
        final PValueFlyweight ret = getRetType(argSize, buff, pos);
        final int retSize = ret.getTypeSize(buff, pos + 1 + argSize);
        // The same offset is passed to the argument part first and then to the return part.
        arg.incPointerType(offset, buff, pos + 1);
        ret.incPointerType(offset, buff, pos + argSize + 1);

        assert getTypeSize(buff, pos) == retSize + argSize + 1;
        return retSize + argSize + 1;
    }


    @Override
    int exchangeTypes(final StringBuilder sb, final char[] buff, final int pos, final HashMapChanges replacements) {
        assert isFunction(buff[pos]);
        // Writes the tag before the two parts so the output keeps the same layout. The return
        // value is the sum of what the two delegated calls report, not the span read.
        sb.append(TypeNames.FUNCTION.getId());
        final PValueFlyweight arg = getArgType(buff, pos);
        final int argSize = arg.getTypeSize(buff, pos + 1);
        final PValueFlyweight ret = getRetType(argSize, buff, pos);
        final int retSize = ret.getTypeSize(buff, pos + 1 + argSize);
        int change = arg.exchangeTypes(sb, buff, pos + 1, replacements);
        change += ret.exchangeTypes(sb, buff, pos + argSize + 1, replacements);

        assert getTypeSize(buff, pos) == retSize + argSize + 1;
        return change;
    }


    static char[] initType(final PType arg, final PType ret) {
        final int argSize = arg.type.length;
        final int retSize = ret.type.length;
        final char[] buff = new char[argSize + retSize + 1];
        buff[0] = TypeNames.FUNCTION.getId();
        copy(buff, 1, arg.type, 0, argSize);
        // The return type is copied right after the argument type, giving the layout that
        // getArgType and getRetType read back.
        copy(buff, 1 + argSize, ret.type, 0, retSize);
        return buff;
    }

    static char[] getArgType(final PType f) {
        assert (isFunction(f.type[0]));
        final PValueFlyweight v = getArgType(f.type, 0);
        // The argument type's own flyweight, read at index 1, gives its size, and exactly that
        // span is copied out.
        final char[] buff = new char[v.getTypeSize(f.type, 1)];
        copy(buff, 0, f.type, 1, buff.length);
        return buff;
    }

    static char[] getRetType(final PType f) {
        assert (isFunction(f.type[0]));
        final PValueFlyweight v = getArgType(f.type, 0);
        final int argSize = v.getTypeSize(f.type, 1);
        final PValueFlyweight v2 = getRetType(argSize, f.type, 0);
        // Skips the argument span to find the return type at 1 + argSize, and copies only that
        // span.
        final char[] buff = new char[v2.getTypeSize(f.type, 1 + argSize)];
        copy(buff, 0, f.type, 1 + argSize, buff.length);
        return buff;
    }


    @Override
    boolean compare(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isFunction(buff[pos]);
        final PValueFlyweight v2 = getFlyweightById(buff2, pos2);
        // Swaps the buffers and prefixes so the other flyweight's compareWithFunction receives
        // itself as the first argument.
        return v2.compareWithFunction(buff2, pos2, buff, pos, substitutions,
                prefix2, prefix);
    }


    @Override
    boolean compareWithFunction(final char[] buff, final int pos, final char[] buff2,
            final int pos2, final HashMapChanges substitutions, final String prefix, final String prefix2) {
        assert isFunction(buff[pos]);
        PValueFlyweight arg = getArgType(buff, pos);
        int argSize = arg.getTypeSize(buff, pos + 1);
        final PValueFlyweight arg2 = getArgType(buff2, pos2);
        final int argSize2 = arg2.getTypeSize(buff2, pos2 + 1);
        PValueFlyweight ret = getRetType(argSize, buff, pos);
        int retSize = ret.getTypeSize(buff, pos + 1 + argSize);

        final PValueFlyweight ret2 = getRetType(argSize2, buff2, pos2);
        final int retSize2 = ret2.getTypeSize(buff2, pos2 + 1 + argSize2);

        assert getTypeSize(buff, pos) == retSize + argSize + 1;
        assert getTypeSize(buff2, pos2) == retSize2 + argSize2 + 1;

        // Argument types are checked first, and a mismatch returns before the return types are
        // checked. The same substitutions object goes to both calls in that order, and each call
        // again puts buff2 first.
        if (!arg2.compare(buff2, pos2 + 1, buff, pos + 1, substitutions,
                prefix2, prefix)) {
            return false;
        }

        if (!ret2.compare(buff2, pos2 + argSize2 + 1, buff, pos + argSize + 1,
                substitutions, prefix2, prefix)) {
            return false;
        }
        return true;
    }

    @Override
    int getNames(final char[] buff, final int pos, final List<String> l) {
        assert isFunction(buff[pos]);
        PValueFlyweight arg = getArgType(buff, pos);
        // Names from the argument type are added to l before those of the return type.
        arg.getNames(buff, pos + 1, l);
        int argSize = arg.getTypeSize(buff, pos + 1);
        PValueFlyweight ret = getRetType(argSize, buff, pos);
        int retSize = ret.getTypeSize(buff, pos + 1 + argSize);
        ret.getNames(buff, pos + 1 + argSize, l);
        // Returns the span of the whole function type, the same value getTypeSize computes.
        return argSize + retSize + 1;
    }

}
