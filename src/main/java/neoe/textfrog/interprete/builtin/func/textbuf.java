/*
 * Builtin that returns a new TextBuf on every call; it reads no arguments.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.impl.TextBuf;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class textbuf extends ExprExec {

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		e.rt().ret = new TextBuf();
	}

}
