/*
 * Leaf of the expression tree for a named variable or a literal value, tagged with a scope (local
 * or global) and a source language (Alvis or external). The factory methods fix those tags and a
 * code priority, and printInternal picks the printer call from them: r-values print their value,
 * while other variables print their name through one of four symbol printers. setValuation
 * substitutes a value only into matching Alvis local variables, and changeVarName renames only
 * those, so global and external symbols are left untouched by both.
 */
package pl.edu.agh.alvisc.expressions;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;
import pl.edu.agh.alvisc.grammar.OperatorPriority;

public class PExprSymbol extends PAbstractExpression
{

	enum Scope
	{
		LOCAL, GLOBAL
	}

	enum Lang
	{
		ALVIS, EXTERNAL
	}

	protected PVariable var = null;
	protected Scope scope;
	protected Lang definitionSource;

	public PExprSymbol(PVariable var, Scope scope, Lang definitionSource)
	{
		this.var = var;
		this.scope = scope;
		this.definitionSource = definitionSource;
		// var must be non-null here; the expression type is a fresh r-value wrapper around the
		// variable's type.
		setExprType(PVariable.createRValue(var.getType()));
	}

	/**
	 * Creates a local Alvis symbol for the given variable with the default
	 * priority.
	 */
	public static PExprSymbol createAlvisLocal(PVariable var)
	{
		return createAlvisLocal(var, OperatorPriority.getDefaultPriority());
	}

	public static PExprSymbol createAlvisLocal(PVariable var, OperatorPriority priority)
	{
		PExprSymbol sym = new PExprSymbol(var, Scope.LOCAL, Lang.ALVIS);
		sym.setCodePriority(priority);
		return sym;
	}

	public static PExprSymbol createAlvisGlobal(PVariable var)
	{
		return createAlvisGlobal(var, OperatorPriority.getDefaultPriority());
	}

	public static PExprSymbol createAlvisGlobal(PVariable var, OperatorPriority priority)
	{
		PExprSymbol sym = new PExprSymbol(var, Scope.GLOBAL, Lang.ALVIS);
		sym.setCodePriority(priority);
		return sym;
	}

	public static PExprSymbol createExternalLangLocal(PVariable var)
	{
		return createExternalLangLocal(var, OperatorPriority.getDefaultPriority());
	}

	public static PExprSymbol createExternalLangLocal(PVariable var, OperatorPriority priority)
	{
		PExprSymbol sym = new PExprSymbol(var, Scope.LOCAL, Lang.EXTERNAL);
		sym.setCodePriority(priority);
		return sym;
	}

	public static PExprSymbol createExternalLangGlobal(PVariable var)
	{
		return createExternalLangGlobal(var, OperatorPriority.getDefaultPriority());
	}

	public static PExprSymbol createExternalLangGlobal(PVariable var, OperatorPriority priority)
	{
		PExprSymbol sym = new PExprSymbol(var, Scope.GLOBAL, Lang.EXTERNAL);
		sym.setCodePriority(priority);
		return sym;
	}

	/**
	 * An integer literal takes the number type (PType.isNumeric) its place
	 * expects, as in Haskell.
	 * @return true if e is an integer literal and now has the expected type
	 */
	public static boolean fitIntegerLiteral(PAbstractExpression e, PType expected)
	{
		PType type = e.getExprType().getType();
		// The first three tests require a literal symbol (an r-value) and a numeric target; the
		// last accepts only the Int or Integer types, so a literal already retyped to some other
		// type is refused on a later call.
		if (!(e instanceof PExprSymbol) || !((PExprSymbol) e).var.isRValue() || !expected.isNumeric()
				|| !(type.equals(PType.createInt()) || type.equals(PType.createInteger())))
		{
			return false;
		}
		// Only the expression type is replaced; the underlying variable and its value are left as
		// they are.
		e.setExprType(PVariable.createRValue(expected));
		return true;
	}

	protected void setChildPrinter(PAbstractExpressionPrinter printer)
	{
	}


	@Override
	public PAbstractExpression setValuation(PVariable v)
	{
		// Literals and empty symbols have nothing to substitute, so a copy is returned.
		if (var == null || var.isRValue())
		{
			return this.clone();
		}

		if (isAlvisLocalSymbol() && var.getName().equals(v.getName()))
		{
			// On a name match with similar types, a new Alvis local symbol is built from this
			// symbol's name and type, v's value and the default code priority; otherwise a copy is
			// returned, with a debug log when the types differ.
			if (var.getType().areTypeSimilar(v.getType()))
			{
				return createAlvisLocal(new PVariable(var.getName(), var.getType(), v.getValue()));
			}
			else
			{
				PExprSymbol.LOGGER.debug("Inconsistent type with variables of the same name ({} != {})", var.getType(), v.getType());
			}
		}
		return this.clone();
	}

	@Override
	public String toString()
	{
		if (var != null)
		{
			if (var.isRValue())
			{
				return var.getValue().toString();
			} else
			{
				return var.getName();
			}
		} else
		{
			return "null";
		}
	}

	@Override
	public PExprSymbol clone()
	{
		PExprSymbol v = (PExprSymbol) super.clone();
		if (this.var != null)
		{
			// The variable is deep-copied, so renaming the copy through changeVarName or setName
			// does not change the original.
			v.var = this.var.clone();
		}
		v.scope = scope;
		v.definitionSource = definitionSource;
		return v;
	}

	public void setName(String name)
	{
		var.setName(name);
	}

	public String getName()
	{
		return var.getName();
	}

	public PVariable getPVariable()
	{
		return var;
	}

	@Override
	public void changeVarName(String oldName, String newName)
	{
		if (var == null)
		{
			return;
		}

		if (isAlvisLocalSymbol())
		{
			if (!var.isRValue())
			{
				if (var.getName().equals(oldName))
				{
					var.setName(newName);
				}
			}
		}
	}

	@Override
	public void printInternal(PAbstractExpressionPrinter printer)
	{
		if (var == null)
		{
			printErrorValue(printer);
			return;
		}

		if (var.isRValue())
		{
			printRValue(printer, var.getValue());
		}
		else
		{
			switch (definitionSource)
			{
			case ALVIS:
				switch (scope)
				{
				case GLOBAL:
					printAlvisGlobal(printer, var.getName());
					return;

				case LOCAL:
					printAlvisLocal(printer, var.getName());
					return;
				}
			case EXTERNAL:
				switch (scope)
				{
				case GLOBAL:
					printExternalLangGlobal(printer, var.getName());
					return;

				case LOCAL:
					printExternalLangLocal(printer, var.getName());
					return;
				}
			}
		}

	}

	@Override
	public PAbstractExpression evaluate()
	{
		return this.clone();
	}
	
	@Override
	public void setParenthesized(boolean b)
	{
		// Symbols are never marked parenthesized: any call records false, which also clears an
		// effective priority override so the code priority applies.
		super.setParenthesized(false);
	}

	private boolean isAlvisLocalSymbol()
	{
		return definitionSource == Lang.ALVIS && scope == Scope.LOCAL;
	}

}
