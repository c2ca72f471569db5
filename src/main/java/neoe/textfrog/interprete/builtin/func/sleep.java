/*
 * Builtin that blocks the calling thread for the given milliseconds; any Number is accepted and
 * longValue truncates fractions, so 1.9 sleeps 1 ms.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class sleep extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var ms = env.getParamValue(e, 0, Number.class);
		Thread.sleep(ms.longValue());
	}

}
