/*
 * Built-in that copies a string from a native address; the optional second parameter is a byte
 * length that picks the copy method.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nativeString extends ExprExec {

	public nativeString() {
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		long addr = env.getParamValue(expr, 0, Number.class).longValue();
		long len = 0;
		if (expr.params.size() > 1) {
			len = env.getParamValue(expr, 1, Number.class).longValue();
		}
		// A missing, zero or negative length uses FFI.copyString(addr); a positive length such as
		// 16 uses copyStringExact(addr, 16).
		if (len <= 0) {
			expr.rt().ret = FFI.copyString(addr);
		} else {
			expr.rt().ret = FFI.copyStringExact(addr, (int) len);
		}
	}

}
