/*
 * Built-in that returns a random int from 0 up to, but not including, its one numeric argument.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.Random;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class nextRand extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	/**
	 * Shared by every call; Random.nextInt throws IllegalArgumentException when the bound is zero
	 * or negative.
	 */
	static Random rand = new Random();

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
        Number len=env.getParamValue(expr,0,Number.class);
        expr.rt().ret = rand.nextInt(len.intValue());
	}

}
