/*
 * Implements the script's built-in set methods on a java.util.Set, dispatching calls by name.
 * Mutators return the set for chaining, while filter and map evaluate a one-parameter lambda in a
 * child Env for each element. Exceptions from lambda bodies are logged, captured and rethrown
 * after the stream finishes. Unknown names go to generic Java delegation.
 */
package neoe.textfrog.interprete.builtin.internal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EExprType;
import neoe.util.Etc;

public class setHandle {

	public static void exec(Env env, EExpr expr, Set set) throws Exception {
		switch (expr.name) {
			case "join": {
				var glue = env.getParamValue(expr, 0, Object.class).toString();
				expr.rt().ret = String.join(glue,
						set.stream().map(e -> e.toString()).toList());
				break;
			}
			case "size": {
				expr.rt().ret = set.size();
				break;
			}
			case "add": {
				env.checkParamLength(expr, 1);
				set.add(env.getParamValue(expr, 0, Object.class));
				expr.rt().ret = set;
				break;
			}
			case "contains": {
				env.checkParamLength(expr, 1);
				expr.rt().ret = set.contains(env.getParamValue(expr, 0, Object.class));
				break;
			}
			case "addAll": {
				set.addAll((Collection) env.getParamValue(expr, 0, Object.class));
				expr.rt().ret = set;
				break;
			}
			case "copy": {
				// The copy is always a HashSet, whatever the source type, so the ordering of a
				// LinkedHashSet or TreeSet is lost.
				expr.rt().ret = new HashSet(set);
				break;
			}
			case "min": {
				expr.rt().ret = set.stream()
						.min((o1, o2) -> Float.compare(((Number) o1).floatValue(), ((Number) o2).floatValue())).get();
				break;
			}
			case "max": {
				expr.rt().ret = set.stream()
						.max((o1, o2) -> Float.compare(((Number) o1).floatValue(), ((Number) o2).floatValue())).get();
				break;
			}
			case "filter": {
				var fn = env.getParamValue(expr, 0, EExpr.class);
				Etc.confirm(EExprType.lambda.equals(fn.type),
						String.format("expected lambda expr but got %s(%s) at %s", fn.type, fn.name, fn.pos));
				env.checkParamLength(fn, 1);
				var ex = new Exception[1];
				// filter and map collect into a List rather than a Set, in the set's iteration
				// order, so map can produce duplicates.
				expr.rt().ret = set.stream().filter(e -> {
					var env2 = new Env(env);
					env2.varPut(Env.getParamName(fn, 0), e);
					try {
						Interpreter.execBody(env2, fn.body, false);
						return (Boolean) env2.ret;
					} catch (Exception e1) {
						Main.logger.log0("[d]", e1);
						ex[0] = e1;
					}
					return false;
				}).collect(Collectors.toList());
				// The exception is rethrown after the stream so it reaches the caller, although
				// ret already holds the partial result.
				if (ex[0] != null) {
					throw ex[0];
				}
				break;
			}
			case "map": {
				// map(x->x.endWith("a")) x is curr obj, in paramname 0
				var fn = env.getParamValue(expr, 0, EExpr.class);
				Etc.confirm(EExprType.lambda.equals(fn.type),
						String.format("expected lambda expr but got %s(%s) at %s", fn.type, fn.name, fn.pos));
				env.checkParamLength(fn, 1);
				var ex = new Exception[1];
				expr.rt().ret = set.stream().map(e -> {
					var env2 = new Env(env);
					env2.varPut(Env.getParamName(fn, 0), e);
					try {
						Interpreter.execBody(env2, fn.body, false);
						return env2.ret;
					} catch (Exception e1) {
						Main.logger.log0("[d]", e1);
						ex[0] = e1;
					}
					return false;
				}).collect(Collectors.toList());
				if (ex[0] != null) {
					throw ex[0];
				}
				break;
			}
			default: {
				var ok = JavaObjDelegate.delegateJava(env, set, expr);
				if (!ok) {
					Etc.panic(String.format("unknown method:set.%s() of %s at %s", expr.name, set.getClass(),
							expr.pos));
				}
			}
		}
	}

}
