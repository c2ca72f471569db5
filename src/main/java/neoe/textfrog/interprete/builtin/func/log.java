/*
 * Built-in that formats its arguments with a shared format instance and writes the text to a
 * static logger, which getLog creates on first use.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Log;

public class log extends ExprExec {
	static Log log;

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	static format _format = new format();

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// Called for its side effect, so the static field is set before log0 uses it; logname can
		// replace that field.
		getLog();
		_format.exec(env, expr);
		// Logs whatever _format left in expr.rt().ret, which also stays as this call's result.
		log.log0(expr.rt().ret);
	}

	public static Log getLog() {
		if (log == null) {
			log = Log.getLog("textfrog");
			log.stdout = true;
			log.addTime = false;
		}
		return log;
	}

}
