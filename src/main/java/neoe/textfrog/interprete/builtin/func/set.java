/*
 * Builtin that copies one collection argument into a new HashSet, dropping duplicates by equals;
 * the result has no defined order and the argument is left as it was.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.Collection;
import java.util.HashSet;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class set extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var collection = (Collection<?>) env.getParamValue(e, 0, Collection.class);
		e.rt().ret = new HashSet<>(collection);
	}

}
