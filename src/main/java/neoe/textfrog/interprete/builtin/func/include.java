/*
 * Builtin include(path) that parses another script file and merges it into the current unit. The
 * unit's included set records each name, so a second include of the same name is logged and
 * skipped. Otherwise, includeFuncs adds the new unit's functions, and the initExecuted flag guards
 * the single run of its inits.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.LinkedHashSet;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EUnit;
import neoe.textfrog.parse.Parser;
import neoe.textfrog.parse.expr.ExprExec;

public class include extends ExprExec {
	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var fn = env.getParamValue(expr, 0, String.class);

		if (env.unit.included == null) {
			env.unit.included = new LinkedHashSet<>();
		}
		// Names are compared as plain strings, so "a.tf" and "./a.tf" count as different files.
		if (env.unit.included.contains(fn)) {
			Main.logger.logs0("skip becasue already included %s", new Object[] { fn });
			return;
		}
		Main.logger.logs0("include %s at %s", new Object[] { fn, expr.pos });
		env.unit.included.add(fn);
		// The new unit's functions are merged in, and its inits run in a root Env, so what they
		// assign goes to G.
		EUnit newUnit = new Parser().parse(fn);
		env.unit.includeFuncs(newUnit);
		var env2 = new Env(null);
		env2.unit = newUnit;
		if (!newUnit.initExecuted) {
			newUnit.initExecuted = true;
			Interpreter.execBody(env2, newUnit.inits, false);
		}
	}
}
