/*
 * Builtin returning numbers unchanged and passing other values to Env.tryNumber, where any
 * exception, including a non-string value failing the String cast, gives null.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

/**
 * try convert string to number, null if it fails
 * 
 */
public class tryNumber  extends ExprExec {

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var value = env.getParamValue(e, 0, Object.class);
		if (value instanceof Number) {
			e.rt().ret = value;
		} else {
			try {
				e.rt().ret = Env.tryNumber((String) value);
			} catch (Exception ex) {
				e.rt().ret = null;
			}
		}
	}

}
