/*
 * Builtin currentMs() that takes no arguments and returns System.currentTimeMillis(), the
 * milliseconds since the Unix epoch, boxed as a Long.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class currentMs extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 0);
		expr.rt().ret = System.currentTimeMillis();
	}

}
