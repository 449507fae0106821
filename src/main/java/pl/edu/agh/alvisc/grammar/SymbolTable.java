/*
 * Resolves symbol names against four function tables and records type, fixity/priority and code
 * declarations for symbols in the two local tables. Lookups check the tables in a fixed order:
 * Alvis local, Alvis global, external-language local, then external-language global. All four
 * tables must be supplied through the with* builders or the setters before any lookup or
 * declaration, which the assertions check. Failures are reported as a false or fallback result
 * plus the errorCode field, which getLastErrorCode exposes. Lookups never return null; a miss
 * yields a fallback symbol or a fresh entry.
 */
package pl.edu.agh.alvisc.grammar;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;
import pl.edu.agh.alvisc.expressions.PExprSymbol;

public class SymbolTable {
	
	
	public static enum ErrorCode {
		SUCCESS,
		SYMBOL_NOT_FOUND,
		ALVIS_LOCAL_REDECLARED,
		EXTERNAL_LANG_LOCAL_REDECLARED,
		PRIORITY_REDECLARATION,
		CODE_REDECLARATION,
		ARG_APPLICATION_TYPE_MISMATCH
	}
	
	/**
	 * The four tables are searched in the order declared here, so a name in alvisLocal shadows the
	 * same name in every later table.
	 */
	private FunctionTable alvisLocal;
	private FunctionTable alvisGlobal;
	private FunctionTable externalLangLocal;
	private FunctionTable externalLangGlobal;

	/**
	 * Each with* method returns this so the tables can be chained, e.g. new
	 * SymbolTable().withAlvisGlobalFunTab(g).withAlvisLocalFunTab(l)...
	 */
	public SymbolTable withAlvisGlobalFunTab(FunctionTable tab) {
		this.setAlvisGlobal(tab);
		return this;
	}
	
	public SymbolTable withAlvisLocalFunTab(FunctionTable tab) {
		this.setAlvisLocal(tab);
		return this;
	}
	
	public SymbolTable withExternalLangGlobalFunTab(FunctionTable tab) {
		this.setExternalLangGlobal(tab);
		return this;
	}
	
	public SymbolTable withExternalLangLocalFunTab(FunctionTable tab) {
		this.setExternalLangLocal(tab);
		return this;
	}
	
	public void setAlvisLocal(FunctionTable alvisLocal) {
		this.alvisLocal = alvisLocal;
	}

	public void setAlvisGlobal(FunctionTable alvisGlobal) {
		this.alvisGlobal = alvisGlobal;
	}
	public void setExternalLangLocal(FunctionTable externalLangLocal) {
		this.externalLangLocal = externalLangLocal;
	}

	public void setExternalLangGlobal(FunctionTable externalLangGlobal) {
		this.externalLangGlobal = externalLangGlobal;
	}
	
	

	/**
	 * Only getExprSymbol resets the code to SUCCESS; the declare methods set it only when they
	 * return false, so read it right after a failing call.
	 */
	public ErrorCode getLastErrorCode() {
		return errorCode;
	}


	/**
	 * Only the first table whose hasFunctionEntry is true is consulted, because of the else-if
	 * chain. If that table's entry is null, the later tables are skipped and the result is
	 * SYMBOL_NOT_FOUND. Example: a name in both alvisLocal and externalLangGlobal resolves to an
	 * Alvis local symbol carrying the local entry's type and priority.
	 */
	public PAbstractExpression getExprSymbol(String symbolName) {
		assert (this.is_initialized())
			: "You forgot to initilize symbol table with: " + ((this.alvisLocal == null)? "setAlvisLocal,": "") + ((this.alvisGlobal == null)? "setAlvisGlobal,": "") + ((this.externalLangLocal == null)? "setExternalLangLocal,": "") + ((this.externalLangGlobal == null)? "setExternalLangGlobal,": "");
		assert (symbolName != null): "symbol name cannot be null";
		assert (this.is_prefix_form(symbolName)): "symbol name has to be in prefix form";
		
		this.errorCode = ErrorCode.SUCCESS;
		
		if (alvisLocal.hasFunctionEntry(symbolName)) {
			try {
				FunctionEntry entry = alvisLocal.getFunctionEntry(symbolName);
				if (entry != null)
					return PExprSymbol.createAlvisLocal(new PVariable(symbolName, entry.getFunctionType()), entry.getPriority());
			} catch (FunctionTable.TableNotExist e) {
				// This fallback path returns without touching errorCode, so getLastErrorCode still
				// reports SUCCESS here.
				return getDefaultErrorSymbol(symbolName);
			}
			
		}
		else if (alvisGlobal.hasFunctionEntry(symbolName))
		{
			try {
				FunctionEntry entry = alvisGlobal.getFunctionEntry(symbolName);
				if (entry != null)
					return PExprSymbol.createAlvisGlobal(new PVariable(symbolName, entry.getFunctionType()), entry.getPriority());
			} catch (FunctionTable.TableNotExist e) {
				return getDefaultErrorSymbol(symbolName);
			}
			
		}
		else if (externalLangLocal.hasFunctionEntry(symbolName))
		{
			try {
				FunctionEntry entry = externalLangLocal.getFunctionEntry(symbolName);
				if (entry != null)
					return PExprSymbol.createExternalLangLocal(new PVariable(symbolName, entry.getFunctionType()), entry.getPriority());
			} catch (FunctionTable.TableNotExist e) {
				return getDefaultErrorSymbol(symbolName);
			}
		}
		else if (externalLangGlobal.hasFunctionEntry(symbolName))
		{
			try {
				FunctionEntry entry = externalLangGlobal.getFunctionEntry(symbolName);
				if (entry != null)
					return PExprSymbol.createExternalLangGlobal(new PVariable(symbolName, entry.getFunctionType()), entry.getPriority());
			} catch (FunctionTable.TableNotExist e) {
				return getDefaultErrorSymbol(symbolName);
			}
		}
		// Reached when no table claims the name, or when the claiming table returned a null entry.
		this.errorCode = ErrorCode.SYMBOL_NOT_FOUND;
		return getDefaultErrorSymbol(symbolName);
	}
	
	
	
	/**
	 * Get entry from function table.
	 * 
	 * @param symbolName
	 * @return
	 */
	public FunctionEntry getEntry(String symbolName) {
		// Uses the same search order as getExprSymbol but skips the initialization assertion. A
		// miss yields a new unregistered entry rather than null.
		assert (symbolName != null): "symbol name cannot be null";
		assert (this.is_prefix_form(symbolName)): "symbol name has to be in prefix form";
		
		if (alvisLocal.hasFunctionEntry(symbolName)) {
			FunctionEntry entry = alvisLocal.getFunctionEntry(symbolName);
			if (entry != null)
				return entry;
		}
		else if (alvisGlobal.hasFunctionEntry(symbolName))
		{
			FunctionEntry entry = alvisGlobal.getFunctionEntry(symbolName);
			if (entry != null)
				return entry;
		}
		else if (externalLangLocal.hasFunctionEntry(symbolName))
		{
			FunctionEntry entry = externalLangLocal.getFunctionEntry(symbolName);
			if (entry != null)
				return entry;
		}
		else if (externalLangGlobal.hasFunctionEntry(symbolName))
		{
			FunctionEntry entry = externalLangGlobal.getFunctionEntry(symbolName);
			if (entry != null)
				return entry;
		}
	
		// The fallback entry has the name and default priority but no type. It is not added to any
		// table, so changes to it are not kept here.
		FunctionEntry entry = new FunctionEntry();
		entry.setFunctionName(symbolName);
		entry.setPriority(OperatorPriority.getDefaultPriority());
		
		return entry;
	}
	
	/**
	 * Declarations only ever write to the two local tables; in this class the global tables are
	 * only read.
	 */
	public boolean declareAlvisLocalSymbolType(PVariable var) {
		return this.declareSymbolType(this.alvisLocal, var, ErrorCode.ALVIS_LOCAL_REDECLARED);		
	}
	
	public boolean declareExternalLangLocalSymbolType(PVariable var) {
		return this.declareSymbolType(this.externalLangLocal, var, ErrorCode.EXTERNAL_LANG_LOCAL_REDECLARED);		
	}

	/**
	 * A null priority selects the fixity's default priority instead of a numbered one.
	 */
	public boolean addAlvisLocalSymbolFixity(String name, Integer priority, OperatorPriority.Type fixity) {
		return this.declareSymbolFixity(this.alvisLocal, name, priority, fixity);	
	}
	
	public boolean addExternalLangLocalFixity(String name, Integer priority, OperatorPriority.Type fixity) {
		return this.declareSymbolFixity(this.externalLangLocal, name, priority, fixity);	
	}

	public boolean addAlvisLocalSymbolCode(String name) {
		return this.declareSymbolCode(this.alvisLocal, name);	
	}
	
	public boolean addExternalLangLocalCode(String name) {
		return this.declareSymbolCode(this.externalLangLocal, name);	
	}
	
	
	/**
	 * A priority may be declared once per name per table. An existing entry without a declared
	 * priority is marked and given one, while a missing name gets a new entry added to the table
	 * first.
	 */
	private boolean declareSymbolFixity(FunctionTable tab, String name, Integer priority, OperatorPriority.Type fixity) {
		assert (this.is_initialized())
			: "You forgot to initilize symbol table with: " + ((this.alvisLocal == null)? "setAlvisLocal,": "") + ((this.alvisGlobal == null)? "setAlvisGlobal,": "") + ((this.externalLangLocal == null)? "setExternalLangLocal,": "") + ((this.externalLangGlobal == null)? "setExternalLangGlobal,": "");
		
		FunctionEntry entry;
		
		if (tab.hasFunctionEntry(name)) {
			try {
				entry = tab.getFunctionEntry(name);
				if (entry.hasPriorityDeclared()) {
					this.errorCode = ErrorCode.PRIORITY_REDECLARATION;
					return false;
				}
			} catch (FunctionTable.TableNotExist e) {
				e.printStackTrace();
				this.errorCode = ErrorCode.PRIORITY_REDECLARATION;
				return false;
			}
		}
		else {
			entry = new FunctionEntry();
			entry.setFunctionName(name);
			tab.addFunctionEntry(entry);
		}
		entry.declarePriority();
		
		// Example: priority 5 with some fixity gives OperatorPriority.getInstance(5, fixity),
		// while null gives getDefaultPriority(fixity).
		if (priority == null) {
			entry.setPriority(OperatorPriority.getDefaultPriority(fixity));
		}
		else {
			entry.setPriority(OperatorPriority.getInstance(priority, fixity));
		}
		
		return true;
	}
	
	
	
	/**
	 * The code flag may be set once per name. A second call for the same name in the same table
	 * returns false with CODE_REDECLARATION; a new name is created already marked.
	 */
	private boolean declareSymbolCode(FunctionTable tab, String name) {
		assert (this.is_initialized())
			: "You forgot to initilize symbol table with: " + ((this.alvisLocal == null)? "setAlvisLocal,": "") + ((this.alvisGlobal == null)? "setAlvisGlobal,": "") + ((this.externalLangLocal == null)? "setExternalLangLocal,": "") + ((this.externalLangGlobal == null)? "setExternalLangGlobal,": "");
				
		if (tab.hasFunctionEntry(name)) {
			try {
				FunctionEntry entry;
				entry = tab.getFunctionEntry(name);
				if (!entry.hasCodeDeclared()) { entry.declareCode(); return true; }
				else {
					this.errorCode = ErrorCode.CODE_REDECLARATION;
					return false;
				}
			} catch (FunctionTable.TableNotExist e) {
				e.printStackTrace();
				this.errorCode = ErrorCode.CODE_REDECLARATION;
				return false;
			}
		}
		else {
			FunctionEntry entry = new FunctionEntry();
			entry.setFunctionName(name);
			entry.declareCode();
			tab.addFunctionEntry(entry);
		}
		
		return true;
	}
	
	
	/**
	 * An existing entry with no type yet is updated in place and returns true without re-adding. A
	 * new entry goes through addFunctionEntry, whose FunctionExistsException is mapped to the
	 * caller's code. Example: declaring x twice in alvisLocal makes the second call return false
	 * with ALVIS_LOCAL_REDECLARED.
	 */
	private boolean declareSymbolType(FunctionTable tab, PVariable var, ErrorCode code) {
		assert (this.is_initialized())
			: "You forgot to initilize symbol table with: " + ((this.alvisLocal == null)? "setAlvisLocal,": "") + ((this.alvisGlobal == null)? "setAlvisGlobal,": "") + ((this.externalLangLocal == null)? "setExternalLangLocal,": "") + ((this.externalLangGlobal == null)? "setExternalLangGlobal,": "");
				
		FunctionEntry entry;
		if (tab.hasFunctionEntry(var.getName())) {
			try {
				entry = tab.getFunctionEntry(var.getName());
				if (entry.hasTypeDeclared()) {
					this.errorCode = code;
					return false;
				}
				entry.setFunctionType(var.getType());
				entry.declareType();
				return true;
			} catch (FunctionTable.TableNotExist exception) {
				this.errorCode = code;
				return false;
			}
		}
		else {
			entry = new FunctionEntry();
			entry.setFunctionName(var.getName());
			entry.setFunctionType(var.getType());
			entry.declareType();
		}
		
		try
		{
			tab.addFunctionEntry(entry);
		} catch (FunctionTable.FunctionExistsException e) {
			this.errorCode = code;
			return false;
		}		
		
		return true;		
	}
	
	
	/**
	 * Unresolved names become external-language global symbols with a silent type, built through
	 * the factory overload that takes no priority.
	 */
	private PAbstractExpression getDefaultErrorSymbol(String symbolName) {
		return PExprSymbol.createExternalLangGlobal(new PVariable(symbolName, PType.createSilent()));
	}



	/**
	 * Only used inside assertions, so with assertions disabled an unset table surfaces as a
	 * NullPointerException at its first hasFunctionEntry call.
	 */
	private boolean is_initialized() {
		return alvisGlobal != null 
			&& alvisLocal != null 
			&& externalLangGlobal != null
			&& externalLangLocal != null;
	}
	
	private boolean is_prefix_form(String name) {
		//TODO: implement
		return true;
	}
	
	/**
	 * State shared by all operations: each failure overwrites it, and it is initialised to
	 * SUCCESS.
	 */
	private ErrorCode errorCode = ErrorCode.SUCCESS;
}
