/*
 * Holds the functions declared by one Haskell module, keyed by name, together with nested module
 * tables keyed by module name. Dotted names are resolved by walking down that tree one module at a
 * time. A table is built from a module header by the ANTLR parser, and nested tables are attached
 * with addModule. importModule copies a nested module's functions into this table so they resolve
 * without qualification. Duplicate function or module names raise exceptions instead of
 * overwriting.
 */
package pl.edu.agh.alvisc.grammar;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionTable {
	static Logger logger = LoggerFactory.getLogger(FunctionTable.class);

	public static class FunctionExistsException extends RuntimeException{
		private static final long serialVersionUID = -2063888384374262136L;

		public FunctionExistsException(FunctionEntry entry,FunctionTable tab) {
			super("Function \"" + entry.getFunctionName() + "\" was already defined in module \"" + tab.moduleName + "\"");
		}
	}

	/**
	 * Keeps both the missing nested module's name and the name of the module that was searched, so
	 * a caller can report the failure or load the missing table.
	 */
	public static class TableNotExist extends RuntimeException{
		private static final long serialVersionUID = -8551164603263718385L;
		private final String module;
		private final String parentModule;

		public TableNotExist(FunctionTable tab, FunctionTable thisModule) {
			this(tab.getModuleName(),thisModule);
		}

		public TableNotExist(String tab, FunctionTable thisModule) {
			super("Function table \"" + tab + "\" was not loaded in module \"" + thisModule.moduleName + "\"");
			module = tab;
			parentModule = thisModule.moduleName;
		}

		public String getModuleName(){
			return module;
		}

		public String getParentModuleName(){
			return parentModule;
		}
	}

	public static class SubTableExists extends Exception{
		private static final long serialVersionUID = -2583117366469939233L;

		public SubTableExists(FunctionTable tab, FunctionTable thisModule) {
			super("Module \"" + tab.getModuleName() + "\" was already defined in module \"" + thisModule.moduleName + "\"");
		}
	}

	public static class ModuleParsingException extends Exception{
		private static final long serialVersionUID = -8861103996500370960L;

		public ModuleParsingException(String msg) {
			super(msg);
		}
	}

	private String moduleName;
	/**
	 * Functions of this module alone, under unqualified names, including those copied in by
	 * importModule.
	 */
	private HashMap<String,FunctionEntry> table = new HashMap<String,FunctionEntry>();
	/**
	 * Nested tables, keyed by each table's module name at the moment addModule ran.
	 */
	private HashMap<String,FunctionTable> subTables = new HashMap<String,FunctionTable>();
	
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public static FunctionTable parseFunctionTableStream(InputStream in)throws IOException, ModuleParsingException{
		CharStream input = new ANTLRInputStream(in);
		HaskellModuleDefLexer lexer = new HaskellModuleDefLexer(input);
		TokenStream tokens = new CommonTokenStream(lexer);
		HaskellModuleDefParser parser = new HaskellModuleDefParser(tokens);
		try {
			FunctionTable tab = parser.start();
			// The generated recognizers count syntax errors instead of throwing them. A token
			// other than EOF after the start rule means input was left over. Both cases become a
			// ModuleParsingException naming the line of the next token.
			if (lexer.getNumberOfSyntaxErrors() + parser.getNumberOfSyntaxErrors() > 0 || tokens.LA(1) != HaskellModuleDefParser.EOF)
				throw new ModuleParsingException("Malformed module header at line " + tokens.LT(1).getLine());
			return tab;
		} catch (RecognitionException e) {
			logger.info("{}",e.getMessage());
			throw new ModuleParsingException(e.getMessage());
		}
	}
	
	public void addFunctionEntry(FunctionEntry function){
		if(table.containsKey(function.getFunctionName()))
			throw new FunctionExistsException(function,this);
		table.put(function.getFunctionName(),function) ;
	}
	
	public boolean hasFunctionEntry(String qualifiedName) {
		assert(qualifiedName!=null);
		// A name counts as qualified only if it starts with an uppercase identifier and a dot, and
		// it is split once. "Data.List.map" becomes "Data" and "List.map", which the subtable
		// splits again. Lowercase names and operators such as "." stay whole.
		String [] names = qualifiedName.matches("[A-Z][\\w']*\\..+") ? qualifiedName.split("\\.",2) : new String[]{qualifiedName};
		if(names.length>1){
			FunctionTable sub = subTables.get(names[0]);
			if(sub==null)
				return false;
			return sub.hasFunctionEntry(names[1]);
		}else{
			return table.containsKey(qualifiedName);
		}
	}
	
	public FunctionEntry getFunctionEntry(String qualifiedName) {
		assert(qualifiedName!=null);
		String [] names = qualifiedName.matches("[A-Z][\\w']*\\..+") ? qualifiedName.split("\\.",2) : new String[]{qualifiedName};
		if(names.length>1){
			FunctionTable sub = subTables.get(names[0]);
			// Unlike hasFunctionEntry, a missing nested module throws here, while an unknown
			// function in an existing module yields null from the map.
			if(sub==null)
				throw new TableNotExist(names[0],this);
			return sub.getFunctionEntry(names[1]);
		}else{
			return table.get(qualifiedName);
		}
	}
	
	public boolean hasModule(String qualifiedModuleName){
		assert(qualifiedModuleName!=null);
		String [] names = qualifiedModuleName.split("\\.",2);
		if(names.length>1){
			FunctionTable sub = subTables.get(names[0]);
			if(sub==null)
				return false;
			return sub.hasModule(names[1]);
		}else{
			return subTables.containsKey(qualifiedModuleName);
		}
	}
	
	public void importModule(String qualifiedModuleName){
		// The path must name an existing nested module. Entries already present take precedence,
		// so a local definition or an earlier import is never replaced by a later import of the
		// same name.
		assert(hasModule(qualifiedModuleName));
		String [] names = qualifiedModuleName.split("\\.");
		FunctionTable sub = this;
		for(String name : names){
			sub = sub.subTables.get(name);
		}
		if(sub==this)
			return;
		for(Map.Entry<String, FunctionEntry> e : sub.table.entrySet()){
			if(!table.containsKey(e.getKey())){
				table.put(e.getKey(),e.getValue());
			}
		}
	}
	
	public void addModule(FunctionTable table) throws SubTableExists {
		if(subTables.containsKey(table.getModuleName()))
			throw new SubTableExists(table,this);
		subTables.put(table.getModuleName(),table);
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(moduleName);
		s.append('\n');
		for(Map.Entry<String, FunctionEntry> e : table.entrySet()){
			s.append(e.getValue());
			s.append("\n");
		}
		return s.toString();
	}

}
