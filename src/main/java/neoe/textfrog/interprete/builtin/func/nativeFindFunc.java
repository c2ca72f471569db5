/*
 * Built-in that looks up a native function by signature and name through FFI and returns its
 * address.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class nativeFindFunc extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 2);
		String sig = env.getParamValue(expr, 0, String.class);
		String funcName = env.getParamValue(expr, 1, String.class);
        long addr = FFI.findFunc(sig, funcName);
        // FFI.findFunc returns 0 when the lookup fails; the message is written to Main.logger
        // first and then passed to Etc.panic, so the failure appears in the log too.
        if (addr == 0) {
            String s = String.format("[e]cannot find %s.%s", sig, funcName);
            Main.logger.log0(s);
            Etc.panic(s);
        }
        expr.rt().ret=addr;
	}

}
