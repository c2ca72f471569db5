/*
 * Builtin finder(path) that checks for exactly one string argument and returns a new Finder built
 * on that path as the call's value; compile emits nothing.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Finder;

public class finder extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var path = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = new Finder(path);
	}

}
