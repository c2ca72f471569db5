/*
 * Built-in that takes no parameters and returns the pos field of its own call expression.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class pos extends ExprExec {
	public pos() {

	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 0);
        expr.rt().ret = expr.pos;
	}

}
