/*
 * Implements the script's built-in list methods on a java.util.List. Each call is matched by name,
 * its arguments are pulled from the environment, and the result goes into the call's return slot.
 * The lambda-taking methods (sort with a comparator, filter, anyMatch and map) run the lambda body
 * in a fresh child Env for each element, with the lambda's parameter names bound to the elements.
 * Exceptions thrown inside those callbacks are logged and kept in a one-slot array, then rethrown
 * once the stream or sort finishes.
 */
package neoe.textfrog.interprete.builtin.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EExprType;
import neoe.util.Etc;

public class listHandle {

	public static void exec(Env env, EExpr expr, List list) throws Exception {
		switch (expr.name) {
			case "join": {
				var glue = env.getParamValue(expr, 0, Object.class).toString();
				expr.rt().ret = String.join(glue,
						list.stream().map(e -> e.toString()).toList());
				break;
			}
			case "size": {
				expr.rt().ret = list.size();
				break;
			}
			case "add": {
				env.checkParamLength(expr, 1);
				list.add(env.getParamValue(expr, 0, Object.class));
				// Mutating calls return the list itself, so script calls can be chained.
				expr.rt().ret = list;
				break;
			}
			case "addAt": {
				env.checkParamLength(expr, 2);
				list.add(env.getParamValue(expr, 0, Number.class).intValue(), env.getParamValue(expr, 1, Object.class));
				expr.rt().ret = list;
				break;
			}
			case "addAll": {
				list.addAll((Collection) env.getParamValue(expr, 0, Object.class));
				expr.rt().ret = list;
				break;
			}
			case "copy": {
				expr.rt().ret = new ArrayList(list);
				break;
			}
			case "min": {
				expr.rt().ret = list.stream()
						.min((o1, o2) -> Float.compare(((Number) o1).floatValue(), ((Number) o2).floatValue())).get();
				break;
			}
			case "max": {
				expr.rt().ret = list.stream()
						.max((o1, o2) -> Float.compare(((Number) o1).floatValue(), ((Number) o2).floatValue())).get();
				break;
			}
			case "removeLast": {
				expr.rt().ret = list.remove(list.size() - 1);
				break;
			}
			case "removeAt": {
				int index = env.getParamValue(expr, 0, Number.class).intValue();
				// Negative indexes count from the end: with size 5, -1 becomes 4 and -5 becomes 0.
				if (index < 0) {
					index = list.size() + index;
				}
				expr.rt().ret = list.remove(index);
				break;
			}
			case "sort": {
				// With no argument the natural ordering is used, so the elements must be mutually
				// Comparable.
				if (expr.params.size() == 0) {
					Collections.sort(list);
					expr.rt().ret = list;
				} else if (expr.params.size() == 1) {
					var fn = env.getParamValue(expr, 0, EExpr.class);
					env.checkParamLength(fn, 2);
					// A comparator cannot throw checked exceptions, so a failure is stored here
					// and the comparator returns 0 to let the sort go on. The stored exception
					// (the last one, if several occur) is rethrown after the sort.
					var ex = new Exception[1];
					list.sort((a, b) -> {
						var env2 = new Env(env);
						env2.varPut(Env.getParamName(fn, 0), a);
						env2.varPut(Env.getParamName(fn, 1), b);
						try {
							Interpreter.execBody(env2, fn.body, false);
							// The lambda body must leave a Number in env2.ret, and its int value
							// is the comparison result; a negative value sorts a first.
							return ((Number) env2.ret).intValue();
						} catch (Exception e) {
							Main.logger.log0("[d]", e);
							ex[0] = e;
							return 0;
						}
					});
					if (ex[0] != null) {
						throw ex[0];
					}
					expr.rt().ret = list;
				} else {
					Etc.panic(
							String.format("unknown method:list.%s(%d) of %s at %s", expr.name, expr.params.size(),
									list.getClass(),
									expr.pos));
				}
				break;
			}
			case "uniq": {
				// LinkedHashSet drops duplicates but keeps first-seen order, so [3,1,3,2] becomes
				// [3,1,2]; the original list is not changed.
				expr.rt().ret = new ArrayList<>(new LinkedHashSet<>(list));
				break;
			}
			case "filter": {
				// filter(x->x.endWith("a")) x is curr obj, in paramname 0
				var fn = env.getParamValue(expr, 0, EExpr.class);
				Etc.confirm(EExprType.lambda.equals(fn.type),
						String.format("expected lambda expr but got %s(%s) at %s", fn.type, fn.name, fn.pos));
				env.checkParamLength(fn, 1);
				var ex = new Exception[1];
				expr.rt().ret = list.stream().filter(e -> {
					var env2 = new Env(env);
					env2.varPut(Env.getParamName(fn, 0), e);
					try {
						Interpreter.execBody(env2, fn.body, false);
						// The cast and the unboxing happen inside the try, so a non-Boolean or
						// null result is also captured and rethrown.
						return (Boolean) env2.ret;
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
			case "anyMatch": {
				// anyMatch(x->x.endWith("a")) x is curr obj, in paramname 0
				var fn = env.getParamValue(expr, 0, EExpr.class);
				Etc.confirm(EExprType.lambda.equals(fn.type),
						String.format("expected lambda expr but got %s(%s) at %s", fn.type, fn.name, fn.pos));
				env.checkParamLength(fn, 1);
				var ex = new Exception[1];
				// anyMatch stops at the first true result, so the lambda never runs for the
				// remaining elements.
				expr.rt().ret = list.stream().anyMatch(e -> {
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
				});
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
				expr.rt().ret = list.stream().map(e -> {
					var env2 = new Env(env);
					env2.varPut(Env.getParamName(fn, 0), e);
					try {
						Interpreter.execBody(env2, fn.body, false);
						return env2.ret;
					} catch (Exception e1) {
						Main.logger.log0("[d]", e1);
						ex[0] = e1;
					}
					// A failed element maps to false as a placeholder; the captured exception is
					// rethrown once collection ends.
					return false;
				}).collect(Collectors.toList());
				if (ex[0] != null) {
					throw ex[0];
				}
				break;
			}
			default: {
				var ok = JavaObjDelegate.delegateJava(env, list, expr);
				if (!ok) {
					Etc.panic(String.format("unknown method:list.%s() of %s at %s", expr.name, list.getClass(),
							expr.pos));
				}
			}
		}
	}

}
