/*
 * Builtin returning a per-thread map: the first call on a thread creates a HashMap, later calls on
 * that thread return the same one, and each thread sees its own map.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.HashMap;
import java.util.Map;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class threadlocal extends ExprExec {
	@Override protected void compile(Env env, EExpr e) throws Exception {}

	static ThreadLocal<Map> maps = new ThreadLocal<>();

	@Override public void exec(Env env, EExpr e) throws Exception {
		Map m = maps.get();
		if (m == null) {
			m = new HashMap();
			maps.set(m);
		}
		e.rt().ret = m;
	}

}
