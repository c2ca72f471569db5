/*
 * Built-in that returns a new empty ConcurrentHashMap; that map rejects null keys and null values.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.concurrent.ConcurrentHashMap;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class newMap extends ExprExec {
	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
        expr.rt().ret = new ConcurrentHashMap<Object, Object>();
	}

}
