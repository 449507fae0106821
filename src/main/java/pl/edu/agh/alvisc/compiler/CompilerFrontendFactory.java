/*
 * Builds the ANTLR front-end pieces from string selectors: character streams, token and tree-node
 * streams, lexers, parsers, the tree walker and the built-in function table. For token and
 * tree-node streams, only "default-dbg" picks a logging variant, and any other selector gives the
 * plain ANTLR class. Lexer, parser, analyzer and function-table selectors return the same
 * implementation whatever the ID. The Alvis parser and the tree walker are wired to the symbol
 * table, type table and model held in the shared state. Components built from one state therefore
 * read and fill the same tables the backend later generates from.
 */
package pl.edu.agh.alvisc.compiler;

import java.io.IOException;
import java.io.InputStream;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.grammar.AlvisLexer;
import pl.edu.agh.alvisc.grammar.AlvisParser;
import pl.edu.agh.alvisc.grammar.Alvis_TreeWalker;
import pl.edu.agh.alvisc.grammar.FunctionEntry;
import pl.edu.agh.alvisc.grammar.FunctionTable;
import pl.edu.agh.alvisc.grammar.HaskellFuncTestLexer;
import pl.edu.agh.alvisc.grammar.HaskellFuncTestParser;
import pl.edu.agh.alvisc.grammar.NativeCodeLexer;
import pl.edu.agh.alvisc.grammar.NativeCodeParser;
import pl.edu.agh.alvisc.grammar.OperatorPriority;
import pl.edu.agh.alvisc.grammar.debug.LoggerCommonTokenStream;
import pl.edu.agh.alvisc.grammar.debug.LoggerCommonTreeNodeStream;

public class CompilerFrontendFactory {

    /**
     * Every ID, including unknown ones, yields the Haskell table; mainClass only serves as the
     * class loader source for the header resources.
     */
    public static FunctionTable getFunctionTable(String funcTabID,
            Class mainClass)
            throws IOException, FunctionTable.ModuleParsingException, FunctionTable.FunctionExistsException {

        switch (funcTabID) {
            case "default":
                return getHaskellFunctionTable(mainClass);
            case "haskell":
                return getHaskellFunctionTable(mainClass);
            default:
                return getHaskellFunctionTable(mainClass);
        }
    }

    /**
     * The stream wins over the string when both are set. With neither, an empty string stream is
     * returned, so the lexer sees end of input at once instead of failing on null.
     */
    public static CharStream getANTLRstream(ModelCompilerConfig config)
            throws IOException {
        InputStream stream = config.getInputStream();
        String inputString = config.getInputString();

        if (stream != null) {
            return new ANTLRInputStream(stream);
        } else if (inputString != null) {
            return new ANTLRStringStream(inputString);
        } else {
            return new ANTLRStringStream("");
        }
    }

    public static CharStream getANTLRstream(String data) {
        return new ANTLRStringStream(data);
    }

    /**
     * "default-dbg" needs at least one optional argument, used as the log tag: optional "ALVIS"
     * gives the prefix "[LEXER_ALVIS]". With none, optional[0] throws
     * ArrayIndexOutOfBoundsException. A null streamID throws on equals.
     */
    public static TokenStream getTokenStream(String streamID, Lexer lexer,
            String... optional) {
        if (streamID.equals("default"))
            return new CommonTokenStream(lexer);
        else if (streamID.equals("default-dbg")) {
            String dbg_id = optional[0];
            return new LoggerCommonTokenStream("[LEXER_" + dbg_id + "]", lexer);
        } else {
            return new CommonTokenStream(lexer);
        }
    }

    /**
     * The cast sends the call to the Lexer overload instead of back into this one; the runtime
     * object must be an ANTLR Lexer or the cast fails.
     */
    public static TokenStream getTokenStream(String streamID, NativeCodeLexer lexer,
    		String... optional) {
    	return getTokenStream(streamID, (Lexer)lexer, optional);
    }
    
    /**
     * The debug variant logs every node access with the fixed tag "[TreeNode]"; unknown IDs fall
     * back to the plain stream.
     */
    public static CommonTreeNodeStream getTreeNodeStream(String streamID,
            CommonTree tree) {
        if (streamID.equals("default"))
            return new CommonTreeNodeStream(tree);
        else if (streamID.equals("default-dbg")) {
            return new LoggerCommonTreeNodeStream("[TreeNode]", tree);
        } else
            return new CommonTreeNodeStream(tree);
    }
    
    /**
     * config and state are accepted for a uniform signature, but the Haskell lexer is built from
     * the stream alone.
     */
    public static NativeCodeLexer getNativeCodeLexer(String lexerID,
            CharStream stream, ModelCompilerConfig config,
            ModelCompilerSharedState state) {
        if (lexerID.equals("default"))
            return getHaskellLexer(stream, config, state);
        else if (lexerID.equals("haskell"))
            return getHaskellLexer(stream, config, state);
        else
            return getHaskellLexer(stream, config, state);
    }

    /**
     * The ID, config and state do not affect the result; a plain AlvisLexer over the stream is
     * returned in every case.
     */
    public static AlvisLexer getAlvisLexer(String lexerID, CharStream stream,
            ModelCompilerConfig config, ModelCompilerSharedState state) {
        if (lexerID.equals("default"))
            return new AlvisLexer(stream);
        else
            return new AlvisLexer(stream);
    }
    
    /**
     * As with the lexer, each ID yields a Haskell parser that ignores config and state.
     */
    public static NativeCodeParser getNativeCodeParser(String parserID,
            TokenStream tokenStream, ModelCompilerConfig config,
            ModelCompilerSharedState state) {
        if (parserID.equals("default"))
            return getHaskellParser(tokenStream, config, state);
        else if (parserID.equals("haskell"))
            return getHaskellParser(tokenStream, config, state);
        else
            return getHaskellParser(tokenStream, config, state);
    }
    
    public static AlvisParser getAlvisParser(String parserID,
            TokenStream tokenStream, ModelCompilerConfig config,
            ModelCompilerSharedState state) {
        if (parserID.equals("default"))
            return getDefaultAlvisParser(tokenStream, config, state);
        else
            return getDefaultAlvisParser(tokenStream, config, state);
    }

    public static Alvis_TreeWalker getSemanticAnalyzer(String semanticID,
            ModelCompilerConfig config, ModelCompilerSharedState state) {
        if (semanticID.equals("default")) {
            return getDefaultSemanticAnalyzer(config, state);
        } else {
            return getDefaultSemanticAnalyzer(config, state);
        }
    }

    // IMPL

    private static Alvis_TreeWalker getDefaultSemanticAnalyzer(
            ModelCompilerConfig config, ModelCompilerSharedState state) {
        // Besides the null constructor argument, all wiring comes from config and state, so the
        // walker fills the same model object that CompilerBackend later hands to the generator.
        Alvis_TreeWalker treeWalker = new Alvis_TreeWalker(null);
        treeWalker.setConfig(config);
        treeWalker.setShowHelperMessage(config.getShowHelperMessage());
        treeWalker.setContext(state.model);
        treeWalker.setSymbolTable(state.sTab);
        
        return treeWalker;
    }

    private static AlvisParser getDefaultAlvisParser(TokenStream tokenStream,
            ModelCompilerConfig config, ModelCompilerSharedState state) {
        AlvisParser parser = new AlvisParser(tokenStream);
        // These are reference assignments, so symbols and types the parser records land directly
        // in the shared state's tables.
        parser.symTab = state.sTab;
        parser.typTab = state.tTab;
        
        return parser;
    }
    
    private static NativeCodeLexer getHaskellLexer(CharStream stream,
            ModelCompilerConfig config, ModelCompilerSharedState state) {
        return new HaskellFuncTestLexer(stream);
    }

    private static NativeCodeParser getHaskellParser(TokenStream tokenStream,
            ModelCompilerConfig config, ModelCompilerSharedState state) {
        return new HaskellFuncTestParser(tokenStream);
    }

    private static FunctionTable getHaskellFunctionTable(Class resourceSource)
            throws IOException, FunctionTable.ModuleParsingException, FunctionTable.FunctionExistsException {

        // The leading slash resolves the path from the classpath root rather than from mainClass's
        // package; a missing resource yields a null stream.
        InputStream input = resourceSource
                .getResourceAsStream("/haskell/Prelude.hdr.hs");
        FunctionTable tab = FunctionTable.parseFunctionTableStream(input);
        tab.setModuleName("Prelude");
        // Built-in functions go into the Prelude table before PreludeList is attached, so a clash
        // with a Prelude header entry surfaces as FunctionExistsException.
        CompilerFrontendFactory.addStaticFunctions(tab);

        input = resourceSource
                .getResourceAsStream("/haskell/PreludeList.hdr.hs");
        FunctionTable tab2 = FunctionTable.parseFunctionTableStream(input);
        tab2.setModuleName("PreludeList");

        // Both calls share one try, so if addModule throws SubTableExists, the import is skipped
        // too. The trace is printed and the Prelude table is still returned.
        try {
            tab.addModule(tab2);
            tab.importModule("PreludeList");
        } catch (FunctionTable.SubTableExists e) {
            e.printStackTrace();
        }

        return tab;
    }

    private static void addStaticFunctions(FunctionTable tab)
            throws FunctionTable.FunctionExistsException {
        // Builds the curried type of list cons step by step: a, then [a], then [a] -> [a], and
        // finally a -> ([a] -> [a]).
        PType na = PType.createNamedSilent("a");
        PType Lna = na.listOf();
        PType Lna_in_Lna = PType.createFunction(Lna, Lna);

        // dodajemy do tablicy funkcji wbudowane funkcje listowe,

        // konstruktor listy:
        // (:) :: a -> [a] -> [a]
        FunctionEntry listCtor = new FunctionEntry();
        listCtor.setFunctionName("(:)");
        listCtor.setFunctionType(PType.createFunction(na, Lna_in_Lna));
        listCtor.setPriority(OperatorPriority.getListConstructorPriority());

        // Throws FunctionExistsException if "(:)" is already in the table.
        tab.addFunctionEntry(listCtor);
    }

}
