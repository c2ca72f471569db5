/*
 * Builtin floatArray(...) that converts every argument with Env.toFloat and returns the values
 * boxed as Float in a new list; unlike array, it does not flatten List arguments.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class floatArray extends ExprExec {

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		var list = new ArrayList<Object>();
		for (int i = 0, len = expr.params.size(); i < len; i++) {
			var val = env.getValue(expr.params.get(i));
			list.add(Float.valueOf(Env.toFloat(val)));
		}
		expr.rt().ret = list;
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

}
