/*
 * Built-in that takes exactly one argument, an EUnit, runs a new JvCompiler on it and returns what
 * JvCompiler.run produces.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.compile.toJava.JvCompiler;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EUnit;
import neoe.textfrog.parse.expr.ExprExec;

public class jvCompiler extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		EUnit unit = env.getParamValue(expr, 0, EUnit.class);
		expr.rt().ret = new JvCompiler().run(unit);
	}

}
