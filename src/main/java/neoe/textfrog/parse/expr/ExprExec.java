/*
 * Runs a statement in one of two modes chosen by env.compiling: compile emits source text through
 * the Env, and exec evaluates the statement directly.
 */
package neoe.textfrog.parse.expr;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;

public abstract class ExprExec {
	public void run(Env env, EExpr expr) throws Exception {
		if (env.compiling) {
			compile(env, expr);
		} else {
			exec(env, expr);
		}
	}

	protected abstract void exec(Env env, EExpr expr) throws Exception;

	protected abstract void compile(Env env, EExpr expr) throws Exception;
}
