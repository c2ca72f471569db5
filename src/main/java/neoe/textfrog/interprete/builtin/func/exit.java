/*
 * Builtin exit(code) that ends the whole JVM through System.exit, with the first argument cut to
 * int; the argument count is not checked.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class exit extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		var code = env.getParamValue(expr, 0, Number.class);
		System.exit(code.intValue());
	}

}
