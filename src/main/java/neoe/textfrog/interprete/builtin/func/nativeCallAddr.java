/*
 * Built-in that calls native code at an address: parameter 0 is the address, parameter 1 the
 * signature, and any further parameters are passed on.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nativeCallAddr extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		Long addr=env.getParamValue(expr, 0, Long.class);
		String sig=env.getParamValue(expr, 1, String.class);
		int size=expr.params.size();
		// Holds every parameter from index 2 on, so a call with exactly two parameters passes an
		// empty array.
		Object [] args=new Object[size-2];
		for(int i=2;i<size;i++) {
			args[i-2]=env.getParamValue(expr, i, Object.class);
		}
		expr.rt().ret=FFI.callAddr(addr, sig, args);
	}

}
