/*
 * Builtin formatDate(pattern, millis) that formats an epoch millisecond count with a new
 * SimpleDateFormat for the pattern, in the default time zone and locale; fractional millis are cut
 * by longValue.
 */
package neoe.textfrog.interprete.builtin.func;

import java.text.SimpleDateFormat;
import java.util.Date;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class formatDate extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// formatDate(String,Int)
		env.checkParamLength(expr, 2);
		var format = env.getParamValue(expr, 0, String.class);
		var millis = env.getParamValue(expr, 1, Number.class);
		expr.rt().ret = new SimpleDateFormat(format).format(new Date(millis.longValue()));
	}

}
