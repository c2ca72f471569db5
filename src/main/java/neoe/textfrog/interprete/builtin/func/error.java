/*
 * Builtin error(fmt, args...) that throws a RuntimeException prefixed with "[textfrog runtime]",
 * its message built by String.format from the first argument and the rest. exec throws it
 * directly; compile appends the equivalent Java throw statement to the generated source.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class error extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		env.addGen("throw new RuntimeException(\"[textfrog runtime]\" + String.format(");
		env.addGen(env.getValueCompile(expr.params.get(0)));
		for (int i = 1, len = expr.params.size(); i < len; i++) {
			env.addGen(", " + env.getValueCompile(expr.params.get(i)));
		}
		env.addGen("));");

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		var list = new ArrayList<>();
		for (int i = 1, len = expr.params.size(); i < len; i++) {
			list.add(env.getValue(expr.params.get(i)));
		}
		var result = String.format(env.getValue(expr.params.get(0)).toString(), list.toArray());
		throw new RuntimeException("[textfrog runtime]" + result);
	}

}
