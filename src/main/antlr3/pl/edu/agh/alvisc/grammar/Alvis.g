/*
 * Alvis code layer: Haskell preamble, then agent blocks.
 *
 *   program    : preamble? agentBlock+
 *   agentBlock : 'agent' Name ('(' prio ')')? (',' Name ('(' prio ')')?)* '{' varDecl* (proc+ | statement*) '}'
 *   varDecl    : name '::' Type '=' value ';'
 *   proc       : 'proc' ('(' guard ')')? port block
 *   statement  : (label ':')? ( ('exec')? x '=' e ';'
 *                             | 'if' (g) block ('elseif' (g) block)* ('else' block)?
 *                             | 'loop' block | 'loop' (g) block | 'loop' '(' 'every' N ')' block
 *                             | 'select' '{' ('alt' ((g))? block)+ '}'
 *                             | 'jump' label ';' | 'null' ';' | 'delay' N ';'
 *                             | 'start' Agent ';' | 'exit' ';'
 *                             | in/out, below )
 *
 * Communication:
 *   in p;  in p x;  out p;  out p x;                 blocking
 *   in p x (g);                                      non-blocking, no blocks
 *   in p x (g) { success { ... } fail { ... } }      non-blocking; success / fail blocks optional,
 *                                                    in either order (extra blocks are reported
 *                                                    by the tree walker)
 *   in p x { success { ... } }                       non-blocking without guard: parsed, reported
 *                                                    as NO_GUARD_FOR_NONBLOCK_OPERATION
 *   (the same forms with 'out')
 *
 * The preamble is the text before the first 'agent' keyword (outside Haskell comments and
 * literals) that is followed by an upper-case agent name; the lexer hands it over as one
 * PREAMBLE token. Comments: '--' to end of line, '{- -}'.
 *
 * Haskell types, expressions and guards are not parsed here: their text goes to the
 * native-code parser (CompilerFrontendFactory.getNativeCodeParser), and the result becomes
 * one leaf of the AST: TYPE (AlvisTypeTree), EXPR or GUARD (AlvisAbstractExpressionTree).
 * Semantic errors of the native parser become NATIVE_ERROR children (text = error code,
 * NATIVE_ARG children = arguments) of that leaf; its syntax errors count as syntax errors
 * of this parser.
 *
 * AST (walked by Alvis_TreeWalker):
 *   ^(PROGRAM PREAMBLE? ^('agent' ^(CONID INT?)+ ^(VARS ^(VAR_DECL ID TYPE EXPR)*) (^(CODE stmt*) | ^(PROCS proc+))))
 *   proc: ^('proc' ID GUARD? BLOCK)     BLOCK: ^(BLOCK stmt+)     labelled stmt: ^(LABEL ID stmt)
 *   stmt: ^(EXEC ID EXPR) | ^('if' GUARD BLOCK ^('elseif' GUARD BLOCK)* ^('else' BLOCK)?)
 *       | ^('loop' GUARD? BLOCK) | ^(LOOP_EVERY INT BLOCK) | ^('select' ^('alt' GUARD? BLOCK)+)
 *       | ^('jump' ID) | 'null' | ^('delay' INT) | ^('start' CONID) | 'exit'
 *       | ^('in' ID ^(VAR ID?)) | ^(NBIN ID ^(VAR ID?) GUARD? ^('success' BLOCK)* ^('fail' BLOCK)*)
 *       | the same with 'out' / NBOUT
 */
grammar Alvis;

options {
    output = AST;
    ASTLabelType = CommonTree;
}

tokens {
    AGENT = 'agent';
    PROC = 'proc';
    IF = 'if';
    ELSEIF = 'elseif';
    ELSE = 'else';
    LOOP = 'loop';
    EVERY = 'every';
    SELECT = 'select';
    ALT = 'alt';
    JUMP = 'jump';
    NULL = 'null';
    DELAY = 'delay';
    EXEC = 'exec';
    IN = 'in';
    OUT = 'out';
    START = 'start';
    EXIT = 'exit';
    SUCCESS = 'success';
    FAIL = 'fail';

    // AST
    PROGRAM;
    VARS;
    VAR_DECL;
    TYPE;
    EXPR;
    GUARD;
    CODE;
    PROCS;
    BLOCK;
    LABEL;
    LOOP_EVERY;
    NBIN;
    NBOUT;
    VAR;
    NATIVE_ERROR;
    NATIVE_ARG;
}

@header {
package pl.edu.agh.alvisc.grammar;

import org.antlr.runtime.tree.CommonTree;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.compiler.CompilerFrontendFactory;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;
}

@lexer::header {
package pl.edu.agh.alvisc.grammar;
}

@lexer::members {
    private boolean preambleDone = false;

    /** Emits the Haskell preamble (text before the first agent block) as one PREAMBLE token. */
    @Override
    public Token nextToken() {
        if (!preambleDone) {
            preambleDone = true;
            int start = input.index();
            String rest = input.size() > start ? input.substring(start, input.size() - 1) : "";
            int length = preambleLength(rest);
            if (length > 0) {
                CommonToken t = new CommonToken(input, PREAMBLE, Token.DEFAULT_CHANNEL, start, start + length - 1);
                t.setLine(input.getLine());
                t.setCharPositionInLine(input.getCharPositionInLine());
                for (int i = 0; i < length; i++) {
                    input.consume();
                }
                if (!rest.substring(0, length).trim().isEmpty()) {
                    return t;
                }
            }
        }
        return super.nextToken();
    }

    /** Index of the first 'agent' keyword followed by an agent name, skipping Haskell comments and literals. */
    static int preambleLength(String s) {
        int n = s.length();
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);
            if (s.startsWith("--", i) && isLineComment(s, i)) {
                while (i < n && s.charAt(i) != '\n') i++;
            } else if (s.startsWith("{-", i)) {
                int depth = 0;
                do {
                    if (s.startsWith("{-", i)) { depth++; i += 2; }
                    else if (s.startsWith("-}", i)) { depth--; i += 2; }
                    else i++;
                } while (depth > 0 && i < n);
            } else if (c == '"' || (c == '\'' && (i == 0 || !isIdChar(s.charAt(i - 1))))) {
                i++;
                while (i < n && s.charAt(i) != c && s.charAt(i) != '\n') {
                    i += s.charAt(i) == '\\' ? 2 : 1;
                }
                i++;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i;
                while (j < n && isIdChar(s.charAt(j))) j++;
                if (s.substring(i, j).equals("agent")) {
                    int k = j;
                    while (k < n && Character.isWhitespace(s.charAt(k))) k++;
                    if (k > j && k < n && Character.isUpperCase(s.charAt(k))) {
                        return i;
                    }
                }
                i = j;
            } else {
                i++;
            }
        }
        return n;
    }

    private static boolean isIdChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '\'';
    }

    /** '--' starts a comment unless the dashes are part of a longer operator (e.g. '-->'). */
    private static boolean isLineComment(String s, int i) {
        while (i < s.length() && s.charAt(i) == '-') i++;
        // symbol characters; dollar (36) and percent (37) by code: they are special in ANTLR actions
        return i == s.length() || ("!#&*+./<=>?@\\^|~:" + (char) 36 + (char) 37).indexOf(s.charAt(i)) < 0;
    }
}

@members {
    public SymbolTable symTab;
    public TypeTable typTab;

    private int codeEndCharIdx = 0;

    /**
     * Char index (in the code layer text) just past the Haskell preamble, 0 without one;
     * for PAlvisModel.setCodeEndCharIdx.
     */
    public int getCodeEndCharIdx() {
        return codeEndCharIdx;
    }

    /** Shows the tokens typed by OP as their text. */
    @Override
    public String getErrorMessage(RecognitionException e, String[] tokenNames) {
        String[] names = tokenNames.clone();
        names[ASSIGN] = "'='";
        names[DCOLON] = "'::'";
        names[COLON] = "':'";
        return super.getErrorMessage(e, names);
    }

    private void newAgentBlock() {
        symTab.setAlvisLocal(new FunctionTable());
    }

    private void declareVariable(Token name, CommonTree type) {
        PType t = ((AlvisTypeTree) type).getExprType();
        if (t != null) {
            symTab.declareAlvisLocalSymbolType(new PVariable(name.getText(), t));
        }
    }

    /** Text of the code layer from the start of first to the end of last. */
    private String sourceText(Token first, Token last) {
        return first.getInputStream().substring(
                ((CommonToken) first).getStartIndex(), ((CommonToken) last).getStopIndex());
    }

    private NativeCodeLexer nativeLexer;
    private TokenStream nativeTokens;

    /** A native-code parser reading text, positioned at first so its messages give code layer lines. */
    private NativeCodeParser nativeParser(String text, Token first) {
        CharStream in = CompilerFrontendFactory.getANTLRstream(text);
        in.setLine(first.getLine());
        in.setCharPositionInLine(first.getCharPositionInLine());
        nativeLexer = CompilerFrontendFactory.getNativeCodeLexer("default", in, null, null);
        nativeTokens = CompilerFrontendFactory.getTokenStream("default", nativeLexer);
        return CompilerFrontendFactory.getNativeCodeParser("default", nativeTokens, null, null);
    }

    /** Adds the native parser's syntax errors to ours (also text it left unread), its semantic errors to node. */
    private void collectNativeErrors(NativeCodeParser parser, CommonTree node) {
        int syntaxErrors = nativeLexer.getNumberOfSyntaxErrors() + parser.getNumberOfSyntaxErrors();
        state.syntaxErrors += syntaxErrors;
        Token next = nativeTokens.LT(1);
        if (syntaxErrors == 0 && next.getType() != Token.EOF && next.getType() != nativeLexer.getEndOfNativeCode()) {
            state.syntaxErrors++;
            emitErrorMessage("line " + next.getLine() + ":" + next.getCharPositionInLine()
                    + " extraneous input '" + next.getText() + "' in Haskell fragment");
        }
        for (NativeCodeParser.SemanticError error : parser.getErrors()) {
            CommonTree e = new CommonTree(nodeToken(NATIVE_ERROR, node.getToken(), error.errorCode.name()));
            if (error.args != null) {
                for (Object arg : error.args) {
                    e.addChild(new CommonTree(nodeToken(NATIVE_ARG, node.getToken(), String.valueOf(arg))));
                }
            }
            node.addChild(e);
        }
    }

    private void nativeFailed(RecognitionException e) {
        state.syntaxErrors++;
        emitErrorMessage("line " + e.line + ":" + e.charPositionInLine + " Haskell fragment not recognised: " + e);
    }

    /** A token of the given type and text at the position of at. */
    private static CommonToken nodeToken(int type, Token at, String text) {
        CommonToken t = new CommonToken(at);
        t.setType(type);
        t.setText(text);
        return t;
    }

    private CommonTree expressionTree(int type, Token first, Token last) {
        String text = sourceText(first, last);
        NativeCodeParser parser = nativeParser(text, first);
        PAbstractExpression expr = null;
        try {
            expr = parser.expression(symTab, typTab);
        } catch (RecognitionException e) {
            nativeFailed(e);
        }
        CommonTree node = new AlvisAbstractExpressionTree(nodeToken(type, first, text), expr, text);
        collectNativeErrors(parser, node);
        return node;
    }

    private CommonTree typeTree(Token first, Token last) {
        String text = sourceText(first, last);
        NativeCodeParser parser = nativeParser(text, first);
        PType type = null;
        try {
            type = parser.expressionType(symTab, typTab);
        } catch (RecognitionException e) {
            nativeFailed(e);
        }
        CommonTree node = new AlvisTypeTree(nodeToken(TYPE, first, text), type, text);
        collectNativeErrors(parser, node);
        return node;
    }

    private CommonTree preambleTree(Token preamble) {
        codeEndCharIdx = ((CommonToken) preamble).getStopIndex() + 1;
        NativeCodeParser parser = nativeParser(preamble.getText(), preamble);
        try {
            parser.start(symTab, typTab);
        } catch (RecognitionException e) {
            nativeFailed(e);
        }
        CommonTree node = new CommonTree(nodeToken(PREAMBLE, preamble, preamble.getText()));
        collectNativeErrors(parser, node);
        return node;
    }
}

// ---------------------------------------------------------------- parser

program
    : preamble? agentBlock+ EOF -> ^(PROGRAM preamble? agentBlock+)
    ;

preamble
    : PREAMBLE -> { preambleTree($PREAMBLE) }
    ;

agentBlock
@init { newAgentBlock(); }
    : AGENT agentName (',' agentName)* '{' varDecl* agentBody '}'
      -> ^(AGENT agentName+ ^(VARS varDecl*) agentBody)
    ;

agentName
    : CONID ('(' INT ')')? -> ^(CONID INT?)
    ;

varDecl
    : ID DCOLON t=haskellType ASSIGN value ';' { declareVariable($ID, $t.tree); }
      -> ^(VAR_DECL ID haskellType value)
    ;

agentBody
    : procDef+ -> ^(PROCS[$start] procDef+)
    | statement* -> ^(CODE[$start] statement*)
    ;

procDef
    : PROC guard? ID block -> ^(PROC ID guard? block)
    ;

block
    : '{' statement+ '}' -> ^(BLOCK[$start] statement+)
    ;

statement
    : ID COLON simpleStatement -> ^(LABEL ID simpleStatement)
    | simpleStatement
    ;

simpleStatement
    : execStmt
    | ifStmt
    | loopStmt
    | selectStmt
    | JUMP^ ID ';'!
    | NULL ';'!
    | DELAY^ INT ';'!
    | START^ CONID ';'!
    | EXIT ';'!
    | inStmt
    | outStmt
    ;

execStmt
    : EXEC? ID ASSIGN value ';' -> ^(EXEC[$ID] ID value)
    ;

ifStmt
    : IF guard block elseifPart* elsePart? -> ^(IF guard block elseifPart* elsePart?)
    ;

elseifPart
    : ELSEIF^ guard block
    ;

elsePart
    : ELSE^ block
    ;

loopStmt
    : LOOP '(' EVERY INT ')' block -> ^(LOOP_EVERY[$LOOP] INT block)
    | LOOP guard? block -> ^(LOOP guard? block)
    ;

selectStmt
    : SELECT '{' altBranch+ '}' -> ^(SELECT altBranch+)
    ;

altBranch
    : ALT^ guard? block
    ;

inStmt
    : IN ID commArg
      ( ';' -> ^(IN ID commArg)
      | guard
        ( ';' -> ^(NBIN[$IN] ID commArg guard)
        | nbBlocks -> ^(NBIN[$IN] ID commArg guard nbBlocks)
        )
      | nbBlocks -> ^(NBIN[$IN] ID commArg nbBlocks)
      )
    ;

outStmt
    : OUT ID commArg
      ( ';' -> ^(OUT ID commArg)
      | guard
        ( ';' -> ^(NBOUT[$OUT] ID commArg guard)
        | nbBlocks -> ^(NBOUT[$OUT] ID commArg guard nbBlocks)
        )
      | nbBlocks -> ^(NBOUT[$OUT] ID commArg nbBlocks)
      )
    ;

commArg
    : ID? -> ^(VAR ID?)
    ;

nbBlocks
    : '{'! nbBlock+ '}'!
    ;

nbBlock
    : SUCCESS^ block
    | FAIL^ block
    ;

// Haskell fragments: any tokens up to the delimiter, parentheses balanced

guard
    : '('! haskellExpr[GUARD] ')'!
    ;

value
    : haskellExpr[EXPR]
    ;

haskellExpr[int type]
    : haskellAtom+ -> { expressionTree($type, $start, input.LT(-1)) }
    ;

haskellType
    : haskellAtom+ -> { typeTree($start, input.LT(-1)) }
    ;

haskellAtom
    : ~('(' | ')' | '{' | '}' | ';' | ASSIGN | EVERY)
    | '(' haskellAtom* ')'
    ;

// ---------------------------------------------------------------- lexer

ID  : ('a'..'z' | '_') IDCHAR* ;

CONID : 'A'..'Z' IDCHAR* ;

INT : '0'..'9'+ ;

/** Haskell operator; '=', '::' and ':' get their own types, '--...' starts a comment. */
OP  : SYMCHAR+
      {
          String s = getText();
          if (s.equals("=")) {
              $type = ASSIGN;
          } else if (s.equals("::")) {
              $type = DCOLON;
          } else if (s.equals(":")) {
              $type = COLON;
          } else if (s.matches("--+")) {
              while (input.LA(1) != '\n' && input.LA(1) != CharStream.EOF) {
                  input.consume();
              }
              skip();
          }
      }
    ;

STRING : '"' ('\\' ~('\n' | '\r') | ~('"' | '\\' | '\n' | '\r'))* '"' ;

CHAR : '\'' ('\\' ('0'..'9')+ | '\\' ~('0'..'9' | '\n' | '\r') | ~('\'' | '\\' | '\n' | '\r')) '\'' ;

BLOCK_COMMENT : '{-' (options { greedy = false; } : BLOCK_COMMENT | .)* '-}' { skip(); } ;

// '(' ')' '{' '}' ',' ';' come from the parser rules (so messages show them quoted)
LBRACK : '[' ;
RBRACK : ']' ;
BACKTICK : '`' ;

WS : (' ' | '\t' | '\r' | '\n' | '\f')+ { skip(); } ;

// token types set by AlvisLexer.nextToken and OP, never matched by these rules
fragment PREAMBLE : ;
fragment ASSIGN : '=' ;
fragment DCOLON : '::' ;
fragment COLON : ':' ;

fragment IDCHAR : 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '\'' ;

fragment SYMCHAR
    : '!' | '#' | '$' | '%' | '&' | '*' | '+' | '.' | '/' | '<' | '=' | '>' | '?' | '@'
    | '\\' | '^' | '|' | '-' | '~' | ':'
    ;
