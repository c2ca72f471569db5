/*
 * Builtin that evaluates its second argument, returns that value, and logs the wall-clock
 * milliseconds taken under the given name.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

/**
 * 
 * timeit(name,expr)
 */
public class timeit extends ExprExec {

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 2);
		// Timing starts before the name is read, so evaluating the name argument is counted too.
		var t0 = System.currentTimeMillis();
		var name = env.getParamValue(e, 0, String.class);
		e.rt().ret = env.getValue(e.params.get(1));
		var t1 = System.currentTimeMillis();
		log.getLog().logs0("timeit:%s in %,d ms", name, t1 - t0);
	}
}
