/*
 * Builtin converting one value to a Float: numbers through floatValue, anything else by parsing
 * its text, so "2.5" gives 2.5 and unparsable text throws NumberFormatException.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class toFloat extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var value = env.getParamValue(e, 0, Object.class);
		if (value instanceof Number) {
			e.rt().ret = ((Number) value).floatValue();
		} else {
			e.rt().ret = Float.parseFloat(value.toString());
		}
	}

}
