/*
 * Builtin MapFile(path) that checks for exactly one string argument and returns a new TheMapFile
 * constructed from that string as the call's value; compile emits nothing.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.impl.TheMapFile;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class MapFile extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var str = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = new TheMapFile(str);
	}

}
