/*
 * Holds one module's types, keyed by type name, and hooks into ModularTable lookup through
 * hasNamedEntry and importModule. Entries enter through addTypeEntry, which refuses a name already
 * present. Imports add only names not yet in the table, so local definitions take precedence.
 * getEntry resolves a dotted name to a module table and reads the last segment there.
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

/**
 * Table for types defined in all modules.
 * 
 */
public class TypeTable extends ModularTable {
	
	static Logger logger = LoggerFactory.getLogger(TypeTable.class);
	
	private HashMap<String,TypeEntry> table;
	
	
	public static class TypeExistsException extends Exception {
		private static final long serialVersionUID = -2063888384374262136L;
		
		public TypeExistsException(TypeEntry entry, TypeTable tab) {
			super("Function \"" + entry.getTypeName() + "\" was already defined in module \"" +tab.getModuleName()+"\""); 
		}
	}

	
	public TypeTable() {
		table = new HashMap<String,TypeEntry>();
	}
	
	/**
	 * Lexes and parses a module-definition stream with the generated ANTLR parser; a
	 * RecognitionException is logged and rethrown as ModuleParsingException.
	 */
	public static FunctionTable parseTypeTableStream(InputStream in) throws IOException, ModuleParsingException {
		
		CharStream input = new ANTLRInputStream(in);
		
		HaskellModuleDefLexer lexer = new HaskellModuleDefLexer(input);
		TokenStream tokens = new CommonTokenStream(lexer);
		HaskellModuleDefParser parser = new HaskellModuleDefParser(tokens);
		
		try {
			return parser.start();
		} catch (RecognitionException e) {
			logger.info("{}", e.getMessage());
			throw new ModuleParsingException(e.getMessage());
		}
	}
	
	public void addTypeEntry(TypeEntry type) throws TypeExistsException {
		if (table.containsKey(type.getTypeName())) {
			throw new TypeExistsException(type, this);
		}
		else table.put(type.getTypeName(), type);
	}
	
	@Override
	protected boolean hasNamedEntry(String entry) {
		return table.containsKey(entry);
	}
	
	/**
	 * The text after the last dot picks the symbol, so "A.B.T" looks up "T" in the table found for
	 * the whole name; an unknown symbol yields null.
	 */
	public TypeEntry getEntry(String qualifiedName) throws TableNotExist {
		TypeTable module = (TypeTable)getModularTableByName(qualifiedName);
		String[] modules = qualifiedName.split("\\.");
		String symbolName = modules[modules.length-1];
		return module.table.get(symbolName);
	}
	
	
	@Override
	protected void importModule(ModularTable module) {
		TypeTable t = (TypeTable)module;
		for (Map.Entry<String, TypeEntry> e : t.table.entrySet()) {
			// Existing names win, so an import never replaces an entry already present, including
			// one added by an earlier import.
			if (!table.containsKey(e.getKey()))
				table.put(e.getKey(), e.getValue());
		}
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(this.getModuleName());
		s.append('\n');
		for (Map.Entry<String, TypeEntry> e : table.entrySet()) {
			s.append(e.getValue().getTypeName());
			s.append("::");
			s.append(e.getValue().getRootType());
			s.append('\n');
		}
		return s.toString();
	}
	
}
