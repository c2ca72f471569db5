package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class toFloat extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var v1 = env.getParamValue(e, 0, Object.class);
		if (v1 instanceof Number) {
			// Numbers convert directly; anything else is parsed from its toString, which throws on
			// bad text.
			e.rt().ret = ((Number) v1).floatValue();
		} else {
			e.rt().ret = Float.parseFloat(v1.toString());
		}
	}

}
