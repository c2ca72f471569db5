/*
 * Built-in that takes exactly one argument and returns true only when its value is a
 * java.lang.Number; a null value gives false.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class isNumber extends ExprExec{
	public isNumber() {

	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
        Object r = env.getParamValue(expr, 0, Object.class);
        expr.rt().ret = (r instanceof Number);

    }

}
