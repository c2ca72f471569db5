/*
 * Negates a boolean operand and reports null or non-boolean values. When the operand is a
 * constant, the result is also saved as this expression's compiled constant.
 */
package neoe.textfrog.interprete.builtin;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class _not extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		Object t = env.getValue(expr.payload);
		if (t == null) {
			Etc.panic(String.format("!x where x is null at %s", expr.pos));
		} else if (!(t instanceof Boolean)) {
			Etc.panic(String.format("!x where x is not boolean type=%s at %s", t
					.getClass(), expr.pos));
		} else {
			expr.rt().ret = !((Boolean) t);
			// Non-constant operands leave compiledConsts untouched here.
			if (expr.payload.isConsts()) {
				expr.compiledConsts = !((Boolean) t);
			}
		}
	}

}
