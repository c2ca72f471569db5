/*
 * Built-in that creates a NativePointerArray from a length and an optional address.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.NativePointerArray;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nativePointerArray extends ExprExec {
	public nativePointerArray() {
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
        // A missing, zero or negative address goes to NativePointerArray(len); for example (2) and
        // (2, -1) both do, and only a positive address uses the two-argument form.
        if (addr <= 0) {
            expr.rt().ret=new NativePointerArray(len);
        } else {
            expr.rt().ret= new NativePointerArray(len, addr);
        }

	}

}
