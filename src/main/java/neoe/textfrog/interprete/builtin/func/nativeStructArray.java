/*
 * Built-in that creates a NativeStructArray from a struct name, a length and an optional address.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.NativeStructArray;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nativeStructArray extends ExprExec {
	public nativeStructArray() {
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// The first parameter is not evaluated: its raw name is the struct name.
		String name = expr.params.get(0).name;
		// A leading "$" makes the rest a variable name, so "$t" loads variable t and casts its
		// value to String.
		if (name.startsWith("$")) {
			name = (String) env.loadVar(name.substring(1), null);
        }

		int len=env.getParamValue(expr, 1, Number.class).intValue();
        long addr=0;
		if (expr.params.size() > 2) {
			addr = env.getParamValue(expr, 2, Number.class).longValue();
        }
        // Only a positive address reaches the three-argument constructor; a missing, zero or
        // negative address uses NativeStructArray(name, len).
        if (addr > 0) {
            expr.rt().ret= new NativeStructArray(name, len, addr);
        } else {
            expr.rt().ret=new NativeStructArray(name, len);
        }

	}

}
