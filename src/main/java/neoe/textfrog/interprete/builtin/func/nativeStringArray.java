/*
 * Built-in that takes exactly one numeric length and returns a new NativeStringArray of that
 * length.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.NativeStringArray;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nativeStringArray extends ExprExec {

	public nativeStringArray() {
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);

		int len = env.getParamValue(expr, 0, Number.class).intValue();
		expr.rt().ret = new NativeStringArray(len);

	}

}
