/*
 * Builtin FileObj(path) that checks for one string argument and returns a java.io.File for it;
 * constructing a File does not open it or check that it exists.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.File;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class FileObj extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// FileObj(String)
		env.checkParamLength(expr, 1);
		var str = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = new File(str);
	}
}
