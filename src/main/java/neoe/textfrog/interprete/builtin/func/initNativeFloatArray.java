/*
 * Built-in that converts its first argument, cast to a List, into a native float array with
 * FFI.allocFloatArray and returns that array.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class initNativeFloatArray extends ExprExec {
	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		expr.rt().ret = FFI.allocFloatArray((List) env.getParamValue(expr, 0, Object.class));
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}


}
