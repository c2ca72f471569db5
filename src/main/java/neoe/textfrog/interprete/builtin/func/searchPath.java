/*
 * Builtin taking one string that appends it to the program-wide Main.searchPath collection and
 * logs it, so every later reader of that shared collection sees the entry.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

/**
 * add search path
 * */
public class searchPath extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var path = env.getParamValue(e, 0, String.class);
		Main.searchPath.add(path);
		log.getLog().log0("add search path:" + path);
	}

}
