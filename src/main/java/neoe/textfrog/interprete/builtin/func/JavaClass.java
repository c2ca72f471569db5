/*
 * Builtin that takes one class-name string and returns the Class object from Class.forName,
 * without creating any instance; compile emits nothing.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class JavaClass extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var str = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = Class.forName(str);
	}

}
