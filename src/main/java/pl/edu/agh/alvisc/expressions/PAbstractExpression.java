/*
 * Base for expression tree nodes: it holds the node's type variable and its operator priority
 * state, and renders the node through a printer. print wraps a subclass's printInternal in
 * parenthesis tokens only when the node is marked parenthesized. The protected helpers forward
 * single tokens or symbol kinds to the printer, so subclasses never call it directly. Priority is
 * tracked twice: the code priority given by the construct, and an effective priority that
 * setParenthesized replaces with the parenthesis priority, which parents read when deciding
 * whether to parenthesize a child.
 */
package pl.edu.agh.alvisc.expressions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PValue;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;
import pl.edu.agh.alvisc.grammar.OperatorPriority;

public abstract class PAbstractExpression implements Cloneable
{

	protected static final Logger LOGGER = LoggerFactory.getLogger(PAbstractExpression.class);
	/**
	 * Type of the value this node produces; clone gives each copy its own instance, so mutating
	 * one copy's type leaves the other alone.
	 */
	private PVariable exprType;
	private boolean parenthesized = false;
	private OperatorPriority codePriority = OperatorPriority.getDefaultPriority();
	/**
	 * Null means no override, so getEffectivePriority falls back to codePriority.
	 */
	private OperatorPriority effectivePriority;

	protected final void lp(PAbstractExpressionPrinter printer)
	{
		if (parenthesized)
		{
			printer.printToken(PAbstractExpressionPrinter.Token.LP);
		}
	}

	protected final void rp(PAbstractExpressionPrinter printer)
	{
		if (parenthesized)
		{
			printer.printToken(PAbstractExpressionPrinter.Token.RP);
		}
	}

	protected final void argAppStart(PAbstractExpressionPrinter printer)
	{
		printer.printToken(PAbstractExpressionPrinter.Token.ArgumentApplicationStart);
	}

	protected final void argAppSeparator(PAbstractExpressionPrinter printer)
	{
		printer.printToken(PAbstractExpressionPrinter.Token.ArgumentApplicationSeparator);
	}

	protected final void argAppStop(PAbstractExpressionPrinter printer)
	{
		printer.printToken(PAbstractExpressionPrinter.Token.ArgumentApplicationStop);
	}

	protected void printRValue(PAbstractExpressionPrinter printer, PValue value)
	{
		printer.printRValue(value);
	}

	protected void printExternalLangLocal(PAbstractExpressionPrinter printer, String name)
	{
		printer.printExternalLangLocal(name);
	}

	protected void printExternalLangGlobal(PAbstractExpressionPrinter printer, String name)
	{
		printer.printExternalLangGlobal(name);
	}

	protected void printAlvisLocal(PAbstractExpressionPrinter printer, String name)
	{
		printer.printAlvisLocal(name);
	}

	protected void printAlvisGlobal(PAbstractExpressionPrinter printer, String name)
	{
		printer.printAlvisGlobal(name);
	}

	protected void printErrorValue(PAbstractExpressionPrinter printer)
	{
		printer.printErrorValue();
	}

	public abstract PAbstractExpression evaluate();

	public abstract PAbstractExpression setValuation(PVariable v);

	public abstract void changeVarName(String oldName, String newName);

	public final void print(PAbstractExpressionPrinter printer)
	{
		lp(printer);
		printInternal(printer);
		rp(printer);
	}

	protected abstract void printInternal(PAbstractExpressionPrinter printer);

	@Override
	public PAbstractExpression clone()
	{
		try
		{
			PAbstractExpression expr = (PAbstractExpression) super.clone();
			expr.exprType = exprType == null ? null : exprType.clone();
			return expr;
		}
		catch (CloneNotSupportedException ex)
		{
			LOGGER.debug(ex.getMessage());
			return null;
		}
	}

	public PVariable getExprType()
	{
		return exprType;
	}

	public void setExprType(PVariable v)
	{
		this.exprType = v;
	}

	public void setParenthesized(boolean b)
	{
		// The assertion holds because the field starts at the default and setCodePriority
		// substitutes the default for null.
		assert codePriority != null;

		if (b)
		{
			// Once parenthesized, the node counts as a grouped unit to any parent comparing
			// priorities; clearing the flag drops the override again.
			effectivePriority = OperatorPriority.getParenthesisPriority();
		}
		else
		{
			effectivePriority = null;
		}

		parenthesized = b;
	}

	public boolean isParenthesized()
	{
		return parenthesized;
	}

	public OperatorPriority getCodePriority()
	{
		return codePriority;
	}

	public void setCodePriority(OperatorPriority codePriority)
	{
		// Null maps to the default priority, so codePriority is never null; getEffectivePriority
		// and setParenthesized rely on this.
		if (codePriority != null)
		{
			this.codePriority = codePriority;
		}
		else
		{
			this.codePriority = OperatorPriority.getDefaultPriority();
		}
	}

	public OperatorPriority getEffectivePriority()
	{
		if (effectivePriority == null)
		{
			return codePriority;
		}
		else
		{
			return effectivePriority;
		}
	}

	public void setEffectivePriority(OperatorPriority effectivePriority)
	{
		this.effectivePriority = effectivePriority;
	}

}
