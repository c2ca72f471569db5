/*
 * Built-in that takes exactly one argument and returns true only when its value is a
 * java.util.List; a null value gives false.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class isList extends ExprExec {
	public isList() {

	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
        Object r = env.getParamValue(expr, 0, Object.class);
        expr.rt().ret =(r instanceof List);
	}

}
