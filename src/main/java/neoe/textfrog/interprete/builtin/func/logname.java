/*
 * Built-in that takes a directory and a log name, creates the directory, and points the shared
 * logger of the log built-in at a new Log.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.File;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Log;

public class logname extends ExprExec {
	public logname() {
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 2);

		String dir = env.getParamValue(expr, 0, String.class);
		String name = env.getParamValue(expr, 1, String.class);
		new File(dir).mkdirs();

		// Set before Log.getLog, so getLog sees the new directory if it reads it.
		Log.defaultLogDir = dir;
		log.log = Log.getLog(name);
		// Unlike log.getLog, addTime is left as is here.
		log.log.stdout = true;
		System.out.println(log.log.f.getAbsolutePath());

	}

}
