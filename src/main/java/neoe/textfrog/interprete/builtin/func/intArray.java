/*
 * Built-in that evaluates each parameter, converts it with Env.toInt and returns the values as a
 * new List in parameter order.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class intArray extends ExprExec {
    @Override
    public void exec(Env env, EExpr expr) throws Exception {
        List<Integer> r = new ArrayList<Integer>();
        // With no parameters the loop does not run, so the result is an empty list.
        for (int i = 0, L = expr.params.size(); i < L; i++) {
            r.add(Env.toInt(env.getValue(expr.params.get(i))));
		}
		expr.rt().ret = r;
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}


}
