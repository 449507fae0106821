/*
 * Flyweight for expression entries: a value is the tag plus one char holding an index into a list
 * of expression objects passed in by the caller. Printing renders the indexed expression through
 * the shared printer, incPointerValue shifts the index by an offset, and rename forwards a
 * variable rename to the indexed expression before running the inherited step. getDefaultValue and
 * compare throw, since a variable cannot be declared with this type.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import java.util.ArrayList;

import pl.edu.agh.alvisc.expressions.PAbstractExpression;

class ValueExpr extends PValueFlyweight {

    @Override
    int getValueSize(char[] buff, int pos) {
        return 2;
    }

    @Override
    int parseValueStr(StrArgument param) {
        assert(isExpr(param.buff[param.pos]));
        int index = toInt(param.buff[param.pos+1]);
        PAbstractExpression e = param.exprs.get(index);
        // The expression prints into the printer's internal buffer; the text after the mark is
        // read out and then cleared back to the mark, so it ends up only in the value printer's
        // builder. The substring must be taken before clearing.
        int mark = param.printer.markInternalBuffer();
        e.print(param.printer);
        String s = param.printer.getSubString(mark);
        param.printer.clearInternalBuffer(mark);
        param.printer.valuePrinter.getStringBuilder().append(s);
        return getValueSize(param.buff, param.pos);
    }

    @Override
    int incPointerValue(int offset, char[] buff, int pos) {
        assert (isExpr(buff[pos]));
        // Rewrites the index in place, e.g. index 2 with offset 5 becomes 7; the result is stored
        // as a char, so it must stay within 0..65535.
        int newPtr = toInt(buff[pos+1]) + offset;
        buff[pos+1] = (char)newPtr;
        return getValueSize(buff,pos);
    }

    @Override
    int getDefaultValue(StringBuilder sb, char[] buff, int pos) {
        throw new IllegalArgumentException("Type of the variable cannot be declared as Expression");
    }

    static boolean isExpr(char c) {
        return c == TypeNames.EXPRESSION.getId();
    }

    static PAbstractExpression getExpression(char[] buff, int pos, ArrayList<PAbstractExpression> expr) {
        assert isExpr(buff[pos]);
        return expr.get(buff[pos+1]);
    }

    static char[] init(int idx) {
        char[] buff = new char[2];
        buff[0] = TypeNames.EXPRESSION.getId();
        // The index is stored in one char, limiting it to 0..65535.
        buff[1] = (char)idx;
        return buff;
    }

    @Override
    int getTypeSize(char[] buff, int pos) {
        assert isExpr(buff[pos]);
        return 1;
    }

    @Override
    int parseTypeStr(StringBuilder sb, char[] buff, int pos) {
        assert isExpr(buff[pos]);
        PAbstractExpression expr = ValueExpr.getExpression(buff,pos,null);
        sb.append(expr.getExprType().getTypeStr());
        return getTypeSize(buff, pos);
    }

    @Override
    int incPointerType(int offset, char[] buff, int pos) {
        assert isExpr(buff[pos]);
        return  getValueSize(buff,pos);
    }

    @Override
    boolean compare(char[] buff, int pos, char[] buff2, int pos2, HashMapChanges substitutions, String prefix, String prefix2) {
        throw new IllegalArgumentException("Type of the variable cannot be declared as Expression");
    }

    @Override
    void rename(RenameArgument arg) {
        assert (isExpr(arg.buff[arg.pos]));
        int idx = toInt(arg.buff[arg.pos+1]);
        // Renames inside the indexed expression object, since the buffer holds only its index.
        arg.exprs.get(idx).changeVarName(arg.oldName,arg.newName);
        super.rename(arg);
    }

}
