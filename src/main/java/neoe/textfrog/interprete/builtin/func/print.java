/*
 * Built-in that formats text with String.format, adds it to a collection given as the first
 * argument, and also returns it.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class print extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {

		// The first parameter must evaluate to a Collection, and the second is the format pattern.
		Collection<Object> out = (Collection<Object>) env.getParamValue(expr, 0, Object.class);
		String pattern = env.getParamValue(expr, 1, String.class);
		List<Object> params = new ArrayList<Object>();

		for (int i = 2, L = expr.params.size(); i < L; i++) {
			Object p = env.getValue(expr.params.get(i));
			// Lists are flattened one level into the format arguments, so print(out, "%s-%s", [1,
			// 2]) adds and returns "1-2".
			if (p instanceof List) {
				params.addAll((List<?>) p);
			} else {
				params.add(p);
			}

		}
		String s = String.format(pattern, params.toArray());
		out.add(s);
        expr.rt().ret = s;
    }
}
