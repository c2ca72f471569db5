/*
 * Builtin file(path) that reads the whole file into a string with FileUtil.readString, passing
 * null as its second argument; a missing file makes FileInputStream throw FileNotFoundException.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.FileInputStream;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.FileUtil;

public class file extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var path = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = FileUtil.readString(new FileInputStream(path), null);
	}

}
