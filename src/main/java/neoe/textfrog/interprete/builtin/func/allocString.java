/*
 * Builtin allocString(str) that checks for one string argument and returns FFI.allocString's
 * result for it as the call's value; compile emits nothing.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class allocString extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// allocString(String)
		env.checkParamLength(expr, 1);
		var str = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = FFI.allocString(str);
	}

}
