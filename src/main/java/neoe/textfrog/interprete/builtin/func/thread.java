/*
 * Builtin that runs a lambda's body on a new thread with its own Env created from the caller's,
 * and returns the started Thread object.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EExprType;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class thread extends ExprExec{
	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		// The new Env is built before the thread starts, from the caller's Env.
		final Env threadEnv = new Env(env);
		final EExpr fn = env.getParamValue(e, 0, EExpr.class);
		Etc.confirm(EExprType.lambda.equals(fn.type),
				String.format("expected lambda expr but got %s(%s) at %s", fn.type, fn.name, fn.pos));
		Thread t = new Thread(() -> {
			try {
				Interpreter.execBody(threadEnv, fn.body, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		});
		t.start();
		e.rt().ret = t;
	}
}
