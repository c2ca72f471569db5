/*
 * Builtin assertion confirm(bool, errmsg) that throws a RuntimeException carrying errmsg's string
 * form when the first argument is false, and otherwise returns no value.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class confirm extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// confirm(bool,errmsg)
		env.checkParamLength(expr, 2);
		var bool = env.getParamValue(expr, 0, Boolean.class);
		if (!bool) {
			var errmsg = env.getParamValue(expr, 1, Object.class);
			// The message is evaluated only on failure, and concatenating with "" turns a null
			// message into the text "null".
			throw new RuntimeException("" + errmsg);
		}
	}

}
