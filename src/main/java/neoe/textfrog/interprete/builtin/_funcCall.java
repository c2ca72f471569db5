/*
 * Calls a function by name, trying three sources in turn. When a this object is set and holds a
 * lambda under that name, the lambda runs as a method with the same this object. A name starting
 * with $ is looked up as a variable that may hold either another function's name or a lambda.
 * Otherwise the named function is found in the environment, with builtins and Lib as fallbacks. It
 * runs in a fresh child of the root env and is logged when it takes over 500 ms.
 */
package neoe.textfrog.interprete.builtin;

import java.util.Map;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.interprete.builtin.func.log;
import neoe.textfrog.interprete.natives.Lib;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EFunc;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class _funcCall extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		String name = expr.name;
		if (env.thisObj != null) {
			// thisObj is used as a Map here; a missing name or a non-lambda value skips to the
			// normal lookup below.
			Map m = (Map) env.thisObj;
			Object o = m.get(expr.name);
			if (Env.isLambda(o)) {
				EExpr eFunc = (EExpr) o;
				env.checkParamLength(eFunc, expr.params.size());
				Env env2 = new Env(env);
				int n = expr.params.size();
				for (int i = 0; i < n; i++) {
					env2.varPut(Env.getParamName(eFunc, i), env
							.getValue(expr.params.get(i)));
				}
				// The this object is passed on so nested calls and assignments inside the lambda
				// resolve its members.
				env2.thisObj = m;
				Interpreter.execBody(env2, eFunc.body, false);
				expr.rt().ret = env2.ret;
				return;
			}
		}
		EExpr eFunc = null;
		if (name.startsWith("$")) {
			// If the variable holds neither a string nor a lambda, name keeps its leading $ and
			// goes to findFunc unchanged.
			Object func0 = env.loadVar(name.substring(1), null);
			if (func0 instanceof String) {
				name = (String) func0;
			} else if (Env.isLambda(func0)) {
				eFunc = (EExpr) func0;
			}
		}
		if (eFunc != null) {
			// $name
			int n = expr.params.size();
			env.checkParamLength(eFunc, n);
			Env env2 = new Env(env);
			env2.lamdaEnv = eFunc.rt().lamdaEnv;
			for (int i = 0; i < n; i++) {
				env2.varPut(Env.getParamName(eFunc, i), env.getParamValue(
						expr, i, Object.class));
			}
			Interpreter.execBody(env2, eFunc.body, false);
			expr.rt().ret = env2.ret;
		} else { // name
			EFunc func = env.findFunc(name);
			if (func == null) {
				if (Interpreter.builtin.exec(env, expr)) {
					return;
				}
				if (Lib.exec(env, expr)) {
					return;
				}
				Etc.panic(String.format(
						"cannot find function '%s' at %s(env.unit=%s)", name,
						expr.pos, env.unit.fn));
			}
			int pNum = func.params.size();
			int aNum = expr.params.size();
			if (pNum != aNum)
				Etc.panic(String.format(
						"call function(%d params) with %d params at %s", pNum,
						aNum, expr.pos));
			Etc.confirm(env.root != null, "bug");
			// named functions run directly under the root env
			Env env2 = new Env(env.root);
			for (int i = 0; i < pNum; i++) {
				env2.varPut(func.params.get(i),
						env.getValue(expr.params.get(i)));
			}
			env2.unit = func.unit;
			// Records the running function's name in its own scope under Interpreter.__FUNC__.
			env2.varPut(Interpreter.__FUNC__, func.name);
			long t1 = System.currentTimeMillis();
			Interpreter.execBody(env2, func.body, false);
			expr.rt().ret = env2.ret;
			// Names listed in Main.notimeit are never timed; for others, only runs longer than 500
			// ms are logged.
			if (!Main.notimeit.contains(name)) {
				long t2 = System.currentTimeMillis();
				if (t2 - t1 > 500) {
					log.getLog().logs0("[auto timeit]%s() used %,d ms", name,
							(t2 - t1));
				}
			}
		}

	}
}
