/*
 * Runs a block once for each file that FileIterator yields under a directory, down to a given
 * depth, and binds the file's absolute path to a named variable. The statement takes three params
 * in the order directory, variable name, depth. exec loops in one child Env and passes a return
 * upward. compile instead emits an equivalent for loop over FileIterator.
 */
package neoe.textfrog.parse.expr;

import java.io.File;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EnvVarIndex;
import neoe.textfrog.parse.ExprBase;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.FileIterator;

public class _filewalk extends ExprExec implements ExprAccept {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		// %1$s is the variable name, %2$s the directory and %3$s the depth, so filewalk(d, p, n)
		// emits for(File p_f:new FileIterator(d,false,(int) n)){String p=p_f.getAbsolutePath();
		env.addGen("for(File %1$s_f:new FileIterator(%2$s,false,(int) %3$s)){String %1$s=%1$s_f.getAbsolutePath();",
				Env.getParamName(expr, 1), Env.getParamName(expr, 0),
				Env.getParamName(expr, 2));
		Env env1 = new Env(env);
		Interpreter.execBody(env1, expr.body, true);
		env.addGen("}");
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 3);
		String dir = env.getParamValue(expr, 0, String.class);
		String varName = Env.getParamName(expr, 1);
		int depth = env.getParamValue(expr, 2, Number.class)
				.intValue();
		// All passes share this one child Env, so the variable is created once and rebound on each
		// file.
		Env env1 = new Env(env);
		EnvVarIndex v = env1.newVar(varName);
		for (File f : new FileIterator(dir, false, depth)) {

			v.put(f.getAbsolutePath());
			Interpreter.execBody(env1, expr.body, true);
			// Break and return both end the walk. A continue flag is cleared so that the next file
			// still runs.
			if (env1.breaked) {
				break;
			}
			if (env1.returned) {
				break;
			}
			if (env1.continued) {
				env1.continued = false;
			}
		}
		// Only a return is copied to the caller's Env, so a break ends just this walk.
		if (env1.returned) {
			env.returned = true;
			env.ret = env1.ret;
			env.passed = true;
			return;
		}
	}

	@Override
	public boolean testAccept(List<EExpr> stms, Tokens s, List<Token> tmpBuff) {
		return ExprBase.baseBlock(this, "filewalk", 3, stms, s, tmpBuff);
	}
}
