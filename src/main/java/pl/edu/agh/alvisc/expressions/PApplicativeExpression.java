/*
 * Represents function application in curried binary form: each node applies lexpr to the single
 * argument rexpr, so f a b is the left-nested node ((f a) b). createFuncInvoke and addArg build
 * these chains, and the private constructor attaches the children and derives the result type.
 * getParams walks the left spine back to the argument list. The child setters decide
 * parenthesization as children are attached, so they must run before printing or toString.
 */
package pl.edu.agh.alvisc.expressions;

import java.util.ArrayList;
import java.util.Collection;

import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.expressions.printer.PAbstractExpressionPrinter;
import pl.edu.agh.alvisc.grammar.OperatorPriority;

public class PApplicativeExpression extends PAbstractExpression
{

	protected PAbstractExpression lexpr;
	protected PAbstractExpression rexpr;

	public PAbstractExpression getLexpr()
	{
		return lexpr;
	}

	public void setLexpr(PAbstractExpression lexpr)
	{
		this.lexpr = lexpr;

		// lexpr must be non-null since its priority is read here; marking it parenthesized also
		// lifts its effective priority to the parenthesis priority.
		if (OperatorPriority.getApplicationPriority().compareFromLeft(this.lexpr.getEffectivePriority()))
		{
			this.lexpr.setParenthesized(true);
		}
	}

	public PAbstractExpression getRexpr()
	{
		return rexpr;
	}

	public void setRexpr(PAbstractExpression rexpr)
	{
		this.rexpr = rexpr;

		if (OperatorPriority.getApplicationPriority().compareFromRight(this.rexpr.getEffectivePriority()))
		{
			this.rexpr.setParenthesized(true);
		}
	}

	private PApplicativeExpression(PAbstractExpression leftExpr, PAbstractExpression rightExpr)
	{
		setLexpr(leftExpr);
		setRexpr(rightExpr);
		// The result type comes from applyArgToFunction on the function side's type and the
		// argument's type, so each added argument is applied to the type built by the previous
		// step.
		setExprType(PVariable.createRValue(lexpr.getExprType().getType().applyArgToFunction(rightExpr.getExprType().getType())));
		setCodePriority(OperatorPriority.getApplicationPriority());
	}

	public PApplicativeExpression()
	{
		super();
	}

	public static PAbstractExpression createFuncInvoke(PAbstractExpression nameAndType, PAbstractExpression... args)
	{
		PAbstractExpression expr = nameAndType;
		// Arguments are folded from the left and null ones are skipped: createFuncInvoke(f, a,
		// null, b) yields ((f a) b), and with no non-null arguments nameAndType itself is
		// returned.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] != null)
			{
				if (expr instanceof PApplicativeExpression)
				{
					expr = ((PApplicativeExpression) expr).addArg(args[i]);
				}
				else
				{
					expr = new PApplicativeExpression(expr, args[i]);
				}
			}
		}
		return expr;
	}

	public PApplicativeExpression addArg(PAbstractExpression arg)
	{
		return new PApplicativeExpression(this, arg);
	}

	@Override
	public PAbstractExpression evaluate()
	{
		return clone();
	}

	@Override
	public PApplicativeExpression setValuation(PVariable v)
	{
		// The result is rebuilt through the setters, so each new child's parenthesization is
		// recomputed.
		PApplicativeExpression retval = new PApplicativeExpression();
		retval.setLexpr(this.lexpr.setValuation(v));
		retval.setRexpr(this.rexpr.setValuation(v));
		retval.setExprType(getExprType());
		retval.setCodePriority(getCodePriority());

		return retval;
	}

	@Override
	public void changeVarName(String oldName, String newName)
	{
		lexpr.changeVarName(oldName, newName);
		rexpr.changeVarName(oldName, newName);
	}

	@Override
	public void printInternal(PAbstractExpressionPrinter printer)
	{

		argAppStart(printer);
		lexpr.print(printer);
		argAppSeparator(printer);
		rexpr.print(printer);
		argAppStop(printer);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		if (isParenthesized())
		{
			sb.append("(");
		}
		sb.append(lexpr);
		sb.append(" ");
		sb.append(rexpr);
		if (isParenthesized())
		{
			sb.append(")");
		}
		return sb.toString();
	}

	public Collection<PAbstractExpression> getParams()
	{
		Collection<PAbstractExpression> params;
		// For ((f a) b) the recursion reaches (f a), starts an empty list, adds a, then adds b on
		// return, giving [a, b].
		if (lexpr instanceof PApplicativeExpression)
		{
			params = ((PApplicativeExpression) lexpr).getParams();
		}
		else
		{
			params = new ArrayList<PAbstractExpression>();
		}
		params.add(rexpr);

		return params;
	}

	public boolean isPick()
	{
		// Only the immediate function position is checked, so this is true for (pick a) but false
		// for ((pick a) b).
		if (lexpr instanceof PExprSymbol)
		{
			return ((PExprSymbol) lexpr).getName().equals("pick");
		}
		else
		{
			return false;
		}
	}

	public PApplicativeExpression addArgument(PAbstractExpression expr)
	{
		return new PApplicativeExpression(this, expr);
	}

	public void setRetType(PVariable type)
	{
		setExprType(type);
	}

	@Override
	public PApplicativeExpression clone()
	{
		PApplicativeExpression expr = (PApplicativeExpression) super.clone();
		expr.lexpr = lexpr.clone();
		expr.rexpr = rexpr.clone();
		return expr;
	}

}
