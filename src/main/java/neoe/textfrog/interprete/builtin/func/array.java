/*
 * Builtin array(...) that builds a new list from its arguments, splicing in the elements of any
 * List argument one level deep, so array(1, [2,3], 4) gives [1,2,3,4].
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class array extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		var arr = new ArrayList<Object>();
		for (int i = 0, len = expr.params.size(); i < len; i++) {
			Object val = env.getValue(expr.params.get(i));
			if (val instanceof List) {
				arr.addAll((List) val);
			} else {
				arr.add(val);
			}
		}
		expr.rt().ret = arr;
	}

}
