/*
 * Builtin turning an object array or a collection into a list.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class toList extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var value = env.getParamValue(e, 0, Object.class);
		if (value.getClass().isArray()) {
			// Arrays.asList gives a fixed-size view over the array, so element writes reach the
			// array and adding throws; primitive arrays fail this cast.
			e.rt().ret = Arrays.asList((Object[]) value);
		} else {
			// Any non-array value must be a Collection; it is copied into a new ArrayList.
			e.rt().ret = new ArrayList((Collection<?>) value);
		}
	}

}
