/*
 * Handles script method calls on a Map, which also serves as a script object. If the key named by
 * the call holds a lambda, that lambda runs as a method with the map bound as this. Otherwise,
 * fixed names provide copying, key lookup and set-like insertion, and any other name goes to
 * generic Java delegation.
 */
package neoe.textfrog.interprete.builtin.internal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.parse.EExpr;
import neoe.util.Etc;

public class mapHandle {

	/**
	 * Dummy value to associate with an Object in the backing Map
	 */
	static final Object PRESENT = new Object();

	public static void exec(Env env, EExpr expr, Map obj) throws Exception {
		Object valueObj = obj.get(expr.name);
		if (Env.isLambda(valueObj)) {
			var fn = (EExpr) valueObj;
			env.checkParamLength(fn, expr.params.size());
			var env2 = new Env(env);
			// Arguments are evaluated in the caller's env and bound by position in the child env
			// under the lambda's own parameter names.
			for (int i = 0, iLen = expr.params.size(); i < iLen; i++) {
				var name = Env.getParamName(fn, i);
				var value = env.getValue(expr.params.get(i));
				env2.varPut(name, value);
			}
			env2.thisObj = obj;
			Interpreter.execBody(env2, fn.body, false);
			expr.rt().ret = env2.ret;
		} else
			switch (expr.name) {
				case "copy": {
					expr.rt().ret = new LinkedHashMap<>(obj);
					break;
				}
				case "put": {
					env.checkParamLength(expr, 2);
					obj.put(env.getParamValue(expr, 0, Object.class), env.getParamValue(expr, 1, Object.class));
					expr.rt().ret = obj;
					break;
				}
				case "contains": {
					env.checkParamLength(expr, 1);
					expr.rt().ret = obj.containsKey(env.getParamValue(expr, 0, Object.class));
					break;
				}
				case "add": {
					env.checkParamLength(expr, 1);
					// Returns the key's previous value: null if the key is new, PRESENT if it was
					// already there.
					expr.rt().ret = obj.put(env.getParamValue(expr, 0, Object.class), PRESENT);
					break;
				}
				case "addAll": {
					env.checkParamLength(expr, 1);
					var c = env.getParamValue(expr, 0, Object.class);
					if (c instanceof Map) {
						obj.putAll((Map) c);
					} else if (c instanceof Collection) {
						for (var o : (Collection) c) {
							obj.put(o, PRESENT);
						}
					} else {
						Etc.panic("bug");
					}
					break;
				}
				default: {
					var ok = JavaObjDelegate.delegateJava(env, obj, expr);
					if (!ok) {
						Etc.panic(String.format("unknown map.%s() at %s", expr.name, expr.pos));
					}
				}
			}
	}

}
