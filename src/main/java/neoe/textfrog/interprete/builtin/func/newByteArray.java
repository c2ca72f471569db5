/*
 * Built-in that takes one numeric size and returns a zero-filled byte array of that length; a
 * negative size makes Java throw NegativeArraySizeException.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class newByteArray extends ExprExec{

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr,1);
        Number size=env.getParamValue(expr,0,Number.class);
        expr.rt().ret= new byte[size.intValue()];
	}

}
