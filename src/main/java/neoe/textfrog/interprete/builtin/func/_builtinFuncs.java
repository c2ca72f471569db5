/*
 * Resolves a builtin call by name: it loads the class in this package whose simple name equals
 * expr.name, instantiates it and runs it as an ExprExec, returning true.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class _builtinFuncs {
	public boolean exec(Env env, EExpr expr) throws Exception {
		Object func = null;
		String cn = _builtinFuncs.class.getPackage().getName() + "." + expr.name;
		try {
			Class<?> clz = _builtinFuncs.class.getClassLoader().loadClass(cn);
			func = clz.getConstructor().newInstance();
		} catch (Exception e) {
			// A failure to load or construct the class yields false; exceptions from run itself
			// are not caught and propagate.
			return false;
		}
		((ExprExec) func).run(env, expr);
		return true;
	}
}
