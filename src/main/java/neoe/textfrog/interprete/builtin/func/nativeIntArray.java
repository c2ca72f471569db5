/*
 * Built-in that creates a NativeIntArray from a length and an optional address.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.NativeIntArray;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nativeIntArray extends ExprExec {

	public nativeIntArray() {
	}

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
        // A missing address stays 0, so a missing, zero or negative address uses
        // NativeIntArray(len); for example (8, 0) gives NativeIntArray(8), and only a positive
        // address reaches the second constructor.
        if (addr <= 0) {
            expr.rt().ret= new NativeIntArray(len);
        } else {
            expr.rt().ret=new NativeIntArray(len, addr);
        }
	}

}
