/*
 * Builtin that takes exactly one string argument and returns Tokens.getCTokens of it as the call's
 * value; compile emits nothing.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.token.Tokens;

public class CTokens extends ExprExec {
	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var text = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = Tokens.getCTokens(text);
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}
}
