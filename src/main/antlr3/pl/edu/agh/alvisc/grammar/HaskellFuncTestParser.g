/*
 * Parser of the Haskell code of a model (see NativeCodeParser):
 *  - expression: one expression (guard, exec right-hand side, initial value), typed
 *    against the SymbolTable; operators by their fixities (shunting-yard);
 *  - expressionType: one type;
 *  - start: a preamble; its signatures, fixities, data/type declarations and the names
 *    of its equations go to the tables (the equations themselves are not parsed).
 * Semantic problems are reported through processSemanticError.
 */
parser grammar HaskellFuncTestParser;

options {
    tokenVocab = HaskellFuncTestLexer;
    superClass = NativeCodeParser;
}

@header {
package pl.edu.agh.alvisc.grammar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PValue;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;
import pl.edu.agh.alvisc.expressions.PApplicativeExpression;
import pl.edu.agh.alvisc.expressions.PExprSymbol;
}

@members {
    private SymbolTable symbolTable;
    private TypeTable typeTable;
    /** Functions defined by equations of the preamble being parsed. */
    private final Set<String> definedFunctions = new LinkedHashSet<String>();

    private void begin(SymbolTable symbolTable, TypeTable typeTable, boolean layout) {
        this.symbolTable = symbolTable;
        this.typeTable = typeTable;
        definedFunctions.clear();
        if (input.getTokenSource() instanceof HaskellFuncTestLexer) {
            ((HaskellFuncTestLexer) input.getTokenSource()).setLayout(layout);
        }
    }

    // ---------------------------------------------------------------- expressions

    /** Operands and pending operators of an infix expression; a null operator is negation (infixl 6). */
    private class InfixBuilder {
        private final LinkedList<PAbstractExpression> operands = new LinkedList<PAbstractExpression>();
        private final LinkedList<PAbstractExpression> operators = new LinkedList<PAbstractExpression>();

        void operand(PAbstractExpression e) {
            operands.push(e != null ? e : error());
        }

        void negation() {
            operators.push(null);
        }

        void operator(PAbstractExpression op) {
            op = op != null ? op : error();
            while (!operators.isEmpty() && !op.getCodePriority().compareFromLeft(priority(operators.peek()))) {
                reduce();
            }
            operators.push(op);
        }

        PAbstractExpression finish() {
            while (!operators.isEmpty() && operands.size() > (operators.peek() == null ? 0 : 1)) {
                reduce();
            }
            return operands.peek();
        }

        private OperatorPriority priority(PAbstractExpression op) {
            return op == null ? OperatorPriority.getInstance(6) : op.getCodePriority();
        }

        private void reduce() {
            PAbstractExpression op = operators.pop();
            PAbstractExpression right = operands.pop();
            if (op == null) {
                operands.push(apply(symbol("negate"), right));
            } else {
                operands.push(apply(apply(op, operands.pop()), right));
            }
        }
    }

    /** Symbol of a name in prefix form, e.g. "x", "(+)", "Just". */
    private PAbstractExpression symbol(String name) {
        PAbstractExpression symbol = symbolTable.getExprSymbol(name);
        if (symbolTable.getLastErrorCode() == SymbolTable.ErrorCode.SYMBOL_NOT_FOUND) {
            PType type = preludeConstructorType(name);
            if (type != null) {
                return PExprSymbol.createExternalLangGlobal(new PVariable(name, type));
            }
            processSemanticError(SymbolTable.ErrorCode.SYMBOL_NOT_FOUND, name);
        } else if (symbol.getExprType().getType() == null) { // fixity without a signature
            symbol.setExprType(PVariable.createRValue(PType.createSilent()));
        }
        return symbol;
    }

    /** Types of the Prelude constructors a header cannot declare (True and False are literals). */
    private static PType preludeConstructorType(String name) {
        PType a = PType.createNamedSilent("a");
        switch (name) {
            case "Nothing": return PType.createMaybe();
            case "Just": return PType.createFunction(a, PType.createMaybe());
            case "Left":
            case "Right": return PType.createFunction(a, PType.createEither());
            case "LT":
            case "EQ":
            case "GT": return PType.createOrdering();
            default: return null;
        }
    }

    private static PAbstractExpression literal(PType type, PValue value) {
        return PExprSymbol.createExternalLangLocal(PVariable.createRValue(type, value));
    }

    private static PAbstractExpression integerLiteral(String digits) {
        try {
            return literal(PType.createInt(), PValue.createInt(Integer.parseInt(digits)));
        } catch (NumberFormatException e) {
            return literal(PType.createInteger(), PValue.createInteger(digits));
        }
    }

    /** Stands for an expression that could not be parsed. */
    private static PAbstractExpression error() {
        return PExprSymbol.createExternalLangGlobal(new PVariable("undefined", PType.createError()));
    }

    private static PType orError(PType type) {
        return type != null ? type : PType.createError();
    }

    private static boolean isLiteral(PAbstractExpression e) {
        return e instanceof PExprSymbol && ((PExprSymbol) e).getPVariable().isRValue();
    }

    /** f applied to arg; a type mismatch is reported and gives an expression of the error type. */
    private PAbstractExpression apply(PAbstractExpression f, PAbstractExpression arg) {
        if (f == null || arg == null) { // after a syntax error
            return error();
        }
        PType ft = f.getExprType().getType();
        PType at = arg.getExprType().getType();
        if (ft.isError() || at.isError()) {
            return errorApplication(f, arg);
        }
        if (ft.isFunction() && PExprSymbol.fitIntegerLiteral(arg, ft.getFunctionArg())) {
            at = arg.getExprType().getType();
        }
        if (ft.isFunction() ? ft.applyArgToFunction(at) == null : !ft.isSilent() && !ft.isNamedSilent()) {
            processSemanticError(SymbolTable.ErrorCode.ARG_APPLICATION_TYPE_MISMATCH, head(f).toString(),
                    (ft.isFunction() ? ft.getFunctionArg() : ft).toString(), at.toString());
            return errorApplication(f, arg);
        }
        return PApplicativeExpression.createFuncInvoke(f, arg);
    }

    private static PAbstractExpression errorApplication(PAbstractExpression f, PAbstractExpression arg) {
        PApplicativeExpression e = new PApplicativeExpression();
        e.setLexpr(f);
        e.setRexpr(arg);
        e.setRetType(PVariable.createRValue(PType.createError()));
        e.setCodePriority(OperatorPriority.getApplicationPriority());
        return e;
    }

    private static PAbstractExpression head(PAbstractExpression e) {
        while (e instanceof PApplicativeExpression) {
            e = ((PApplicativeExpression) e).getLexpr();
        }
        return e;
    }

    /** (op e) = flip (op) e */
    private PAbstractExpression rightSection(PAbstractExpression op, PAbstractExpression e) {
        return apply(apply(symbol("flip"), op), e);
    }

    /** (e1, ..., en): the tuple constructor "(,...)" applied to the items. */
    private PAbstractExpression tuple(List<PAbstractExpression> items) {
        int n = items.size();
        PType[] vars = new PType[n];
        PType type = null;
        for (int i = 0; i < n; i++) {
            vars[i] = PType.createNamedSilent("t" + i);
            type = i == 0 ? vars[i] : i == 1 ? type.createTupleAndAppend(vars[i]) : type.appendTuple(vars[i]);
        }
        for (int i = n - 1; i >= 0; i--) {
            type = PType.createFunction(vars[i], type);
        }
        StringBuilder name = new StringBuilder("(");
        for (int i = 1; i < n; i++) {
            name.append(',');
        }
        PAbstractExpression e = PExprSymbol.createExternalLangGlobal(new PVariable(name.append(')').toString(), type));
        for (PAbstractExpression item : items) {
            e = apply(e, item);
        }
        return e;
    }

    /**
     * [e1, ..., en]: a list value when all items are literals (but not Chars:
     * they build a String through (:)), else e1 : ... : en : [].
     */
    private PAbstractExpression list(List<PAbstractExpression> items) {
        PAbstractExpression empty = literal(PType.createEmptyList(), null);
        boolean literals = true;
        for (PAbstractExpression item : items) {
            literals &= isLiteral(item) && !item.getExprType().getType().equals(PType.createChar());
        }
        if (!literals) {
            PAbstractExpression e = empty;
            for (int i = items.size() - 1; i >= 0; i--) {
                e = apply(apply(symbol("(:)"), items.get(i)), e);
            }
            return e;
        }
        PVariable list = null;
        PType first = null;
        for (PAbstractExpression item : items) {
            PVariable v = ((PExprSymbol) item).getPVariable();
            if (list == null) {
                list = v.listOf();
                first = v.getType();
            } else if (!first.areTypeSimilar(v.getType())) {
                processSemanticError(SymbolTable.ErrorCode.ARG_APPLICATION_TYPE_MISMATCH, "(:)", first.toString(), v.getTypeStr());
            } else {
                list = list.appendList(v);
            }
        }
        return list == null ? empty : PExprSymbol.createExternalLangLocal(list);
    }

    // ---------------------------------------------------------------- types and declarations

    /** A type named by a Conid: a built-in type or an entry of the type table. */
    private PType namedType(String name) {
        PType type = PType.createTypeByName(name);
        if (!type.isNamedType()) {
            return type;
        }
        try {
            if (typeTable.hasEntry(name)) {
                return typeTable.getEntry(name).getRootType();
            }
        } catch (ModularTable.TableNotExist e) {
            // reported below
        }
        processSemanticError(SymbolTable.ErrorCode.SYMBOL_NOT_FOUND, name);
        return PType.createError();
    }

    private void declare(String name, PType type) {
        if (name != null && !symbolTable.declareExternalLangLocalSymbolType(new PVariable(name, type))) { // null after a syntax error
            processSemanticError(symbolTable.getLastErrorCode(), name);
        }
    }

    private void fixity(String name, Integer level, OperatorPriority.Type fixity) {
        if (name != null && !symbolTable.addExternalLangLocalFixity(name, level, fixity)) {
            processSemanticError(symbolTable.getLastErrorCode(), name);
        }
    }

    private void addType(TypeEntry type) {
        try {
            typeTable.addTypeEntry(type);
        } catch (TypeTable.TypeExistsException e) {
            processSemanticError(SymbolTable.ErrorCode.EXTERNAL_LANG_LOCAL_REDECLARED, type.getTypeName());
        }
    }

    /** type S = t: a synonym of a named type, else a declaration of the type t. */
    private void typeSynonym(String name, PType type) {
        TypeEntry entry = null;
        try {
            if (type.isNamedType()) {
                entry = new TypeSynonym(name, typeTable.getEntry(type.getTypeName()));
            }
        } catch (ModularTable.TableNotExist e) {
            processSemanticError(SymbolTable.ErrorCode.SYMBOL_NOT_FOUND, type.getTypeName());
        }
        addType(entry != null ? entry : new TypeDeclaration(name, type.isNamedType() ? PType.createError() : type));
    }

    /** A data constructor: a function from its fields to the data type. */
    private void constructor(DataType type, String name, List<PType> fields) {
        PType ctorType = type.getRootType();
        for (int i = fields.size() - 1; i >= 0; i--) {
            ctorType = PType.createFunction(fields.get(i), ctorType);
        }
        FunctionEntry ctor = new FunctionEntry();
        ctor.setFunctionName(name);
        ctor.setFunctionType(ctorType);
        type.addCtor(ctor);
        declare(name, ctorType);
    }

    /**
     * Registers the code of the function an equation defines (the tokens from
     * index first up to the current token): "f ... =", "x op y =", "(op) ... =".
     */
    private void defineFunction(int first) {
        List<Token> lhs = new ArrayList<Token>();
        for (int i = first; i < input.LT(1).getTokenIndex(); i++) {
            Token t = input.get(i);
            if (t.getType() == EQUALS || t.getType() == BAR) {
                break;
            }
            if (t.getChannel() == Token.DEFAULT_CHANNEL) {
                lhs.add(t);
            }
        }
        String name = null;
        int depth = 0;
        for (int i = 0; i < lhs.size() && name == null; i++) {
            switch (lhs.get(i).getType()) {
                case LPAREN: case LBRACK: depth++; break;
                case RPAREN: case RBRACK: depth--; break;
                case VARSYM: case MINUS: name = depth == 0 ? "(" + lhs.get(i).getText() + ")" : null; break;
                case BACKQUOTE: name = depth == 0 && i + 1 < lhs.size() ? lhs.get(i + 1).getText() : null; break;
                default: break;
            }
        }
        if (name == null && lhs.size() > 0 && lhs.get(0).getType() == VARID) {
            name = lhs.get(0).getText();
        } else if (name == null && lhs.size() > 2 && lhs.get(0).getType() == LPAREN && lhs.get(2).getType() == RPAREN) {
            name = "(" + lhs.get(1).getText() + ")";
        }
        if (name != null && definedFunctions.add(name) && !symbolTable.addExternalLangLocalCode(name)) {
            processSemanticError(symbolTable.getLastErrorCode(), name);
        }
    }

    /** @return true if the next tokens are "var, ..., var ::" */
    private boolean signatureAhead() {
        for (int i = 1; ; i++) {
            if (input.LA(i) == LPAREN && input.LA(i + 2) == RPAREN) {
                i += 2;
            } else if (input.LA(i) != VARID) {
                return false;
            }
            if (input.LA(i + 1) != COMMA) {
                return input.LA(i + 1) == DCOLON;
            }
            i++;
        }
    }

    /** @return true if the type signature has a context ("=>" before its end) */
    private boolean contextAhead() {
        for (int i = 1; input.LA(i) != SEMI && input.LA(i) != EOF; i++) {
            if (input.LA(i) == DARROW) {
                return true;
            }
        }
        return false;
    }

    /** Functions defined without a signature get the silent (unchecked) type. */
    private void declareUntypedFunctions() {
        for (String name : definedFunctions) {
            if (symbolTable.getEntry(name).getFunctionType() == null) {
                declare(name, PType.createSilent());
            }
        }
    }
}

// ==================================================================== entry rules

start[SymbolTable symbolTable, TypeTable typeTable]
@init { begin(symbolTable, typeTable, true); }
@after { declareUntypedFunctions(); }
    : topdecl? (SEMI topdecl?)* EOF
    ;

expression[SymbolTable symbolTable, TypeTable typeTable] returns [PAbstractExpression value]
@init { begin(symbolTable, typeTable, false); }
    : e=exp EOF { $value = $e.value; }
    ;
finally {
    if ($value == null) {
        $value = error();
    }
}

expressionType[SymbolTable symbolTable, TypeTable typeTable] returns [PType value]
@init { begin(symbolTable, typeTable, false); }
    : t=htype EOF { $value = $t.value; }
    ;
finally {
    if ($value == null) {
        $value = PType.createError();
    }
}

// ==================================================================== expressions

exp returns [PAbstractExpression value]
@init { InfixBuilder b = new InfixBuilder(); }
    : operand[b] (o=qop { b.operator($o.value); } operand[b])* { $value = b.finish(); }
    ;

operand[InfixBuilder b]
    : (MINUS { b.negation(); })? f=fexp { b.operand($f.value); }
    ;

/** Application: left-associative juxtaposition. */
fexp returns [PAbstractExpression value]
    : a=aexp { $value = $a.value; } (a=aexp { $value = apply($value, $a.value); })*
    ;

aexp returns [PAbstractExpression value]
    : v=VARID { $value = symbol($v.text); }
    | c=CONID { $value = $c.text.equals("True") || $c.text.equals("False")
                    ? literal(PType.createBool(), PValue.createBool($c.text.equals("True"))) : symbol($c.text); }
    | l=lit { $value = $l.value; }
    | LBRACK (i=items { $value = list($i.elements); } | { $value = list(new ArrayList<PAbstractExpression>()); }) RBRACK
    | LPAREN p=parenthesized RPAREN { $value = $p.value; }
    ;

/** Inside parentheses: an operator, a section, a parenthesized expression or a tuple. */
parenthesized returns [PAbstractExpression value]
    : o=qop { $value = $o.value; }
    | o=qopNoMinus e=exp { $value = rightSection($o.value, $e.value); }
    | e=exp
      ( { $value = $e.value; if ($value != null) $value.setParenthesized(true); }
      | COMMA i=items { $i.elements.add(0, $e.value); $value = tuple($i.elements); }
      | o=qop { $value = apply($o.value, $e.value); }
      )
    ;

items returns [List<PAbstractExpression> elements]
@init { $elements = new ArrayList<PAbstractExpression>(); }
    : e=exp { $elements.add($e.value); } (COMMA e=exp { $elements.add($e.value); })*
    ;

qop returns [PAbstractExpression value]
    : o=qopNoMinus { $value = $o.value; }
    | MINUS { $value = symbol("(-)"); }
    ;

qopNoMinus returns [PAbstractExpression value]
    : s=(VARSYM | CONSYM) { $value = symbol("(" + $s.text + ")"); }
    | BACKQUOTE n=(VARID | CONID) BACKQUOTE { $value = symbol($n.text); }
    ;

lit returns [PAbstractExpression value]
    : i=INTEGER { $value = integerLiteral($i.text); }
    | f=FLOAT { $value = literal(PType.createDouble(), PValue.createDouble(Double.parseDouble($f.text))); }
    | c=CHAR { $value = literal(PType.createChar(), PValue.createChar(HaskellFuncTestLexer.literalText($c.text).charAt(0))); }
    | s=STRING { $value = literal(PType.createString(), PValue.createString(HaskellFuncTestLexer.literalText($s.text))); }
    ;

// ==================================================================== types

htype returns [PType value]
    : b=btype { $value = orError($b.value); } (ARROW t=htype { $value = PType.createFunction($value, orError($t.value)); })?
    ;

/** A type applied to arguments: the arguments are dropped (PType has no parameters). */
btype returns [PType value]
    : a=atype { $value = $a.value; } atype*
    ;

atype returns [PType value]
@init { boolean isTuple = false; }
    : c=CONID { $value = namedType($c.text); }
    | v=VARID { $value = PType.createNamedSilent($v.text); }
    | LPAREN RPAREN { $value = PType.createEmptyTuple(); }
    | LPAREN t=htype { $value = orError($t.value); }
      (COMMA t=htype { $value = isTuple ? $value.appendTuple(orError($t.value)) : $value.createTupleAndAppend(orError($t.value)); isTuple = true; })*
      RPAREN
    | LBRACK t=htype RBRACK { $value = orError($t.value).listOf(); }
    ;

// ==================================================================== preamble

topdecl
options { k = 1; }
    : dataDecl
    | typeDecl
    | fixityDecl
    | { signatureAhead() }?=> typeSignature
    | (MODULE | IMPORT | CLASS | INSTANCE | DEFAULT) (~SEMI)*
    | equation
    ;

typeSignature
options { k = 1; }
    : v=vars DCOLON ({ contextAhead() }?=> context DARROW)? t=htype
      { for (String name : $v.names) declare(name, orError($t.value)); }
    ;

vars returns [List<String> names]
@init { $names = new ArrayList<String>(); }
    : v=declVar { $names.add($v.name); } (COMMA v=declVar { $names.add($v.name); })*
    ;

declVar returns [String name]
    : v=VARID { $name = $v.text; }
    | LPAREN o=(VARSYM | CONSYM | MINUS) RPAREN { $name = "(" + $o.text + ")"; }
    ;

/** Class constraints; not checked. */
context
    : CONID VARID+
    | LPAREN (CONID VARID+ (COMMA CONID VARID+)*)? RPAREN
    ;

fixityDecl
@init { OperatorPriority.Type type = null; Integer level = null; }
    : (INFIXL { type = OperatorPriority.Type.LEFT_ASSOC; }
      | INFIXR { type = OperatorPriority.Type.RIGHT_ASSOC; }
      | INFIX { type = OperatorPriority.Type.NON_ASSOC; })
      (i=INTEGER { Integer.parseInt($i.text) <= 9 }? { level = Integer.valueOf($i.text); })?
      o=fixityOp { fixity($o.name, level, type); } (COMMA o=fixityOp { fixity($o.name, level, type); })*
    ;

fixityOp returns [String name]
    : o=(VARSYM | CONSYM | MINUS) { $name = "(" + $o.text + ")"; }
    | BACKQUOTE n=(VARID | CONID) BACKQUOTE { $name = $n.text; }
    ;

dataDecl
@init { DataType type = null; }
    : (DATA | NEWTYPE) n=CONID VARID* { type = new DataType($n.text); addType(type); }
      (EQUALS constr[type] (BAR constr[type])*)?
      (DERIVING (CONID | LPAREN (CONID (COMMA CONID)*)? RPAREN))?
    ;

constr[DataType type]
@init { List<PType> fields = new ArrayList<PType>(); }
    : c=CONID
      ( (a=atype { fields.add(orError($a.value)); })*
      | LBRACE (fieldDecl[type, fields] (COMMA fieldDecl[type, fields])*)? RBRACE
      )
      { constructor(type, $c.text, fields); }
    ;

/** Record fields: each one a field of the constructor and a selector function. */
fieldDecl[DataType type, List<PType> fields]
@init { List<String> names = new ArrayList<String>(); }
    : v=VARID { names.add($v.text); } (COMMA v=VARID { names.add($v.text); })* DCOLON t=htype
      {
        for (String name : names) {
            fields.add(orError($t.value));
            declare(name, PType.createFunction(type.getRootType(), orError($t.value)));
        }
      }
    ;

typeDecl
    : TYPE n=CONID VARID* EQUALS t=htype { typeSynonym($n.text, orError($t.value)); }
    ;

equation
@init { int first = input.LT(1).getTokenIndex(); }
    : ~(SEMI | DATA | NEWTYPE | TYPE | INFIX | INFIXL | INFIXR | MODULE | IMPORT | CLASS | INSTANCE | DEFAULT) (~SEMI)*
      { defineFunction(first); }
    ;
