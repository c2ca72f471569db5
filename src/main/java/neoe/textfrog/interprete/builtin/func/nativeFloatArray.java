/*
 * Built-in that creates a NativeFloatArray from a length and an optional address.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.NativeFloatArray;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nativeFloatArray extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		int len=env.getParamValue(expr, 0, Number.class).intValue();
        long addr=0;
		if (expr.params.size() > 1) {
			addr = env.getParamValue(expr, 1, Number.class).longValue();
        }
        // An absent, zero or negative address picks the length-only constructor: (4) and (4, 0)
        // both give NativeFloatArray(4); a positive address is passed to the two-argument
        // constructor.
        if (addr <= 0) {
            expr.rt().ret=new NativeFloatArray(len);
        } else {
            expr.rt().ret= new NativeFloatArray(len, addr);
        }

	}

}
