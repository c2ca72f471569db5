package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class toInt extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var v1 = env.getParamValue(e, 0, Object.class);
		if (v1 instanceof Number) {
			// Numbers truncate via intValue; other values go through Integer.parseInt, which
			// rejects decimals.
			e.rt().ret = ((Number) v1).intValue();
		} else {
			e.rt().ret = Integer.parseInt(v1.toString());
		}
	}

}
