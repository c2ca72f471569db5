/*
 * Built-in that returns the current time as milliseconds since the epoch, boxed as a Long.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class now extends ExprExec {
	public now() {

	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
        expr.rt().ret =System.currentTimeMillis();
	}

}
