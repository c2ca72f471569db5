/*
 * Builtin Java(className) that loads the named class with Class.forName and returns a new instance
 * made by its public no-argument constructor; compile emits nothing.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class Java extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// Java(className)
		env.checkParamLength(expr, 1);
		var str = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = Class.forName(str).getConstructor().newInstance();
	}
}
