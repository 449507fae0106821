/*
 * Walks the AST built by Alvis.g and builds the agents of the model through
 * AlvisTreeWalkerMain. Entry rule: program. Construct as CompilerFrontendFactory does:
 * new Alvis_TreeWalker(null), setConfig, setShowHelperMessage, setContext,
 * setSymbolTable, then setTreeNodeStream.
 */
tree grammar Alvis_TreeWalker;

options {
    tokenVocab = Alvis;
    ASTLabelType = CommonTree;
}

@header {
package pl.edu.agh.alvisc.grammar;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import pl.edu.agh.alvisc.alvismodel.PAlvisModel;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatement;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatementsBlock;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PGuard;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PTime;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.compiler.ModelCompilerConfig;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;
import pl.edu.agh.alvisc.grammar.treewalkerstructures.AlvisTreeWalkerMain;
import pl.edu.agh.alvisc.grammar.treewalkerstructures.CodeInfo;
}

@members {
    private final AlvisTreeWalkerMain main = new AlvisTreeWalkerMain();

    /** The builder; the driver runs its post-walk checks (runPostponedChecks, fillFullPortStructure). */
    public AlvisTreeWalkerMain getMain() {
        return main;
    }

    public void setConfig(ModelCompilerConfig config) {
        main.setConfig(config);
    }

    public void setShowHelperMessage(boolean show) {
        main.setShowHelperMessage(show);
    }

    public void setContext(PAlvisModel model) {
        main.setContext(model);
    }

    public void setSymbolTable(SymbolTable table) {
        main.setSymbolTable(table);
    }

    public void setFileName(Path fileName) {
        main.setFileName(fileName);
    }

    public int getNumberOfSemanticErrors() {
        return main.getNumberOfSemanticErrors();
    }

    public int getNumberOfSemanticWarnings() {
        return main.getNumberOfSemanticWarnings();
    }

    /** Position of node: its line, first column and first column + length of its first text line. */
    private static CodeInfo codeInfo(CommonTree node) {
        String text = node.getText();
        int newLine = text.indexOf('\n');
        int length = newLine < 0 ? text.length() : newLine;
        return new CodeInfo(node.getLine(), node.getCharPositionInLine(), node.getCharPositionInLine() + length);
    }

    /** Passive if the block defines procedures, active if it has statements. */
    private static PAlvisModel.AGENT_TYPE agentType(CommonTree agent) {
        CommonTree body = (CommonTree) agent.getChild(agent.getChildCount() - 1);
        if (body.getType() == PROCS) {
            return PAlvisModel.AGENT_TYPE.PASSIVE_AGENT;
        }
        return body.getChildCount() > 0 ? PAlvisModel.AGENT_TYPE.ACTIVE_AGENT : PAlvisModel.AGENT_TYPE.UNKNOWN_AGENT;
    }

    /** Reports a semantic error of the native-code parser at the Haskell fragment it was found in. */
    private void reportNativeError(CommonTree fragment, String errorCode, List<?> args) {
        main.processNativeError(errorCode, args, codeInfo(fragment));
    }
}

program
    : ^(PROGRAM preamble? agentBlock+)
      {
          // clones the last block into its agents
          main.newAgentContext();
          main.adjustLabels();
      }
    ;

preamble
    : ^(p=PREAMBLE nativeError[$p]*)
    ;

nativeError[CommonTree fragment]
    : ^(e=NATIVE_ERROR (args+=NATIVE_ARG)*) { reportNativeError($fragment, $e.text, $args); }
    ;

agentBlock
@init {
    main.newAgentContext();
    PAlvisModel.AGENT_TYPE type = null;
}
    : ^(a=AGENT { type = agentType($a); } agentName[type]+ ^(VARS varDecl*) agentBody)
    ;

agentName[PAlvisModel.AGENT_TYPE type]
    : ^(n=CONID (p=INT)?)
      {
          Integer priority = $p == null ? main.getDefaultAgentPriority() : main.parseAgentPriority($p.text, codeInfo($p));
          main.defineAgent($n.text, type, priority, codeInfo($n));
      }
    ;

varDecl
    : ^(VAR_DECL n=ID t=haskellType e=expression)
      {
          PVariable var = main.createVariable($n.text, $t.type, $t.info, $e.expr, $e.info);
          main.addVariable(var, codeInfo($n));
      }
    ;

agentBody
@init { PStatementsBlock code = new PStatementsBlock(); }
    : ^(c=CODE (s=statement { code.appendStatement($s.stmt); })*) { main.addAgentCode(code, codeInfo($c)); }
    | ^(PROCS procDef+)
    ;

procDef
    : ^(PROC n=ID (g=guard)? b=block)
      {
          PGuard guard = $g.value != null ? $g.value : PGuard.getTrueConditionGuard();
          CodeInfo iguard = $g.info != null ? $g.info : codeInfo($n);
          PProcedure proc = main.createProcedure($n.text, $b.block, guard, codeInfo($n), $b.info, iguard);
          main.addProcedure(proc, codeInfo($n));
      }
    ;

block returns [PStatementsBlock block, CodeInfo info]
@init { $block = new PStatementsBlock(); }
    : ^(b=BLOCK (s=statement { $block.appendStatement($s.stmt); })+) { $info = codeInfo($b); }
    ;

statement returns [PStatement stmt]
    : ^(LABEL l=ID s=simpleStatement[$l.text, codeInfo($l)]) { $stmt = $s.stmt; }
    | s=simpleStatement[null, null] { $stmt = $s.stmt; }
    ;

simpleStatement[String label, CodeInfo ilabel] returns [PStatement stmt]
@init {
    ArrayList<PStatementsBlock> blocks = new ArrayList<PStatementsBlock>();
    ArrayList<PGuard> guards = new ArrayList<PGuard>();
    ArrayList<CodeInfo> infos = new ArrayList<CodeInfo>();
    ArrayList<PStatementsBlock> failBlocks = new ArrayList<PStatementsBlock>();
    ArrayList<CodeInfo> failInfos = new ArrayList<CodeInfo>();
}
    : ^(EXEC n=ID e=expression)
      {
          $stmt = main.createExecStmt(new PVariable($n.text, PType.createSilent()), $e.expr, label,
                  codeInfo($n), $e.info, ilabel);
      }
    | ^(IF g=guard b=block (x=elseifBranch { guards.add($x.guard); blocks.add($x.block); })* (^(ELSE eb=block))?)
      {
          $stmt = main.createIfStmt($g.value, $b.block, blocks, guards, $eb.block, label, $g.info, $b.info, ilabel);
      }
    | ^(LOOP (g=guard)? b=block)
      {
          PGuard guard = $g.value != null ? $g.value : PGuard.getTrueConditionGuard();
          CodeInfo iguard = $g.info != null ? $g.info : $b.info;
          $stmt = main.createLoopStmt($b.block, label, guard, $b.info, ilabel, iguard);
      }
    | ^(LOOP_EVERY t=INT b=block)
      {
          PTime time = main.createEveryTimeExpr($t.text, codeInfo($t));
          $stmt = main.createLoopEveryStmt($b.block, label, PGuard.getTrueConditionGuard(), time,
                  $b.info, ilabel, codeInfo($t));
      }
    | ^(SELECT (a=altBranch { guards.add($a.guard); blocks.add($a.block); })+)
      {
          $stmt = main.createSelectStmt(blocks, guards, label, ilabel);
      }
    | ^(JUMP d=ID) { $stmt = main.createJumpStmt($d.text, label, codeInfo($d), ilabel); }
    | NULL { $stmt = main.createNullStmt(label, ilabel); }
    | ^(DELAY t=INT) { $stmt = main.createDelayStmt($t.text, label, codeInfo($t), ilabel); }
    | ^(START n=CONID) { $stmt = main.createStartStmt($n.text, label, codeInfo($n), ilabel); }
    | EXIT { $stmt = main.createExitStmt(label, ilabel); }
    | ^(IN p=ID ^(VAR (v=ID)?))
      {
          $stmt = main.createInStmt($p.text, $v.text, label, codeInfo($p), $v == null ? null : codeInfo($v), ilabel);
      }
    | ^(OUT p=ID ^(VAR (v=ID)?))
      {
          $stmt = main.createOutStmt($p.text, $v.text, label, codeInfo($p), $v == null ? null : codeInfo($v), ilabel);
      }
    | ^(k=NBIN p=ID ^(VAR (v=ID)?) (g=guard)? (nb=nbBlock[blocks, infos, failBlocks, failInfos])*)
      {
          $stmt = main.createNonBlockInStmt($p.text, $g.value, $v.text, label, codeInfo($p),
                  $g.info != null ? $g.info : codeInfo($k), $v == null ? null : codeInfo($v), ilabel,
                  blocks, infos, failBlocks, failInfos);
      }
    | ^(k=NBOUT p=ID ^(VAR (v=ID)?) (g=guard)? (nb=nbBlock[blocks, infos, failBlocks, failInfos])*)
      {
          $stmt = main.createNonBlockOutStmt($p.text, $g.value, $v.text, label, codeInfo($p),
                  $g.info != null ? $g.info : codeInfo($k), $v == null ? null : codeInfo($v), ilabel,
                  blocks, infos, failBlocks, failInfos);
      }
    ;

elseifBranch returns [PGuard guard, PStatementsBlock block]
    : ^(ELSEIF g=guard b=block) { $guard = $g.value; $block = $b.block; }
    ;

altBranch returns [PGuard guard, PStatementsBlock block]
    : ^(ALT (g=guard)? b=block)
      {
          $guard = $g.value != null ? $g.value : PGuard.getTrueConditionGuard();
          $block = $b.block;
      }
    ;

/** Adds a success or fail block of a non-blocking in/out to the lists. */
nbBlock[List<PStatementsBlock> successBlocks, List<CodeInfo> successInfos, List<PStatementsBlock> failBlocks, List<CodeInfo> failInfos]
    : ^(s=SUCCESS b=block) { successBlocks.add($b.block); successInfos.add(codeInfo($s)); }
    | ^(f=FAIL b=block) { failBlocks.add($b.block); failInfos.add(codeInfo($f)); }
    ;

guard returns [PGuard value, CodeInfo info]
    : ^(g=GUARD nativeError[$g]*)
      {
          PAbstractExpression expr = ((AlvisAbstractExpressionTree) $g).getExpression();
          $value = expr == null ? PGuard.getFalseConditionGuard() : main.createGuard(expr, codeInfo($g));
          $info = codeInfo($g);
      }
    ;

expression returns [PAbstractExpression expr, CodeInfo info]
    : ^(e=EXPR nativeError[$e]*)
      {
          $expr = ((AlvisAbstractExpressionTree) $e).getExpression();
          $info = codeInfo($e);
      }
    ;

haskellType returns [PType type, CodeInfo info]
    : ^(t=TYPE nativeError[$t]*)
      {
          $type = ((AlvisTypeTree) $t).getExprType();
          $info = codeInfo($t);
      }
    ;
