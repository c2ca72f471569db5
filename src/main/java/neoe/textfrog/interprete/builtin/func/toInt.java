/*
 * Builtin converting one value to an Integer: numbers are truncated by intValue, so 3.9 gives 3,
 * while text is parsed as a whole number, so "3.9" throws NumberFormatException.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class toInt extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var value = env.getParamValue(e, 0, Object.class);
		if (value instanceof Number) {
			e.rt().ret = ((Number) value).intValue();
		} else {
			e.rt().ret = Integer.parseInt(value.toString());
		}
	}

}
