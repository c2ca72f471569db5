/*
 * Built-in that parses one argument as data text with PyData.parseAll and returns the parsed
 * result.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EExprType;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.PyData;

public class parseData extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
        Object data;
		EExpr pexp = expr.params.get(0);
        // A string literal is used as written without evaluation; any other expression is
        // evaluated and converted with toString.
        if (pexp.type == EExprType.string) {
            data = pexp.name;
        } else {
            data = env.getValue(pexp).toString();
        }
        expr.rt().ret = PyData.parseAll(data.toString(), false, true, false);
	}

}
