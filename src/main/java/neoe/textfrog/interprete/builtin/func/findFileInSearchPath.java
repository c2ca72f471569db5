/*
 * Builtin that looks a name up with Main.findFile and returns the found file's absolute path as a
 * string, or null when nothing is found, so a script can test the result for null.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.File;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class findFileInSearchPath extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var name = env.getParamValue(expr, 0, String.class);
		File found = Main.findFile(name);
		if (found == null) {
			expr.rt().ret = null;
		} else {
			expr.rt().ret = found.getAbsolutePath();
		}
	}
}
