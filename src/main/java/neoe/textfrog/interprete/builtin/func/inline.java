/*
 * Built-in that parses one string argument as source code and merges the result into the running
 * unit: first its init entries, then its functions, through inlineFuncs.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EUnit;
import neoe.textfrog.parse.Parser;
import neoe.textfrog.parse.expr.ExprExec;

public class inline extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	public inline() {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		String content = env.getParamValue(expr, 0, String.class);
		EUnit unit = new Parser().parse(content);
		env.unit.inits.addAll(unit.inits);
		env.unit.inlineFuncs(unit);
	}

}
