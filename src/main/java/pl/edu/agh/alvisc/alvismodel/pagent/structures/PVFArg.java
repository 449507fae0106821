/*
 * Bundles a PValue's character buffer, shared rather than copied, and its expressions with start
 * position zero.
 */
package pl.edu.agh.alvisc.alvismodel.pagent.structures;

import java.util.ArrayList;

import pl.edu.agh.alvisc.expressions.PAbstractExpression;

class PVFArg {
	public char[] buff;
	public int pos;
	public ArrayList< PAbstractExpression > exprs;
	public PVFArg(PValue v) {
		buff = v.value;
		pos = 0;
		exprs = v.expressions;
	}
}
