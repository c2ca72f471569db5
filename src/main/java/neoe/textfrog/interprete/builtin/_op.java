/*
 * Evaluates binary operators and assignment, dispatching on the operator text to assignment,
 * arithmetic and ordering, boolean logic or equality. Each path writes its value to the
 * expression's runtime result. After any operator but assignment, the result is also stored as
 * compiledConsts when both operands are constants; otherwise it is marked Env.DYNAMIC. Arithmetic
 * promotes operands by type: first strings, then double, float, list repetition, long and finally
 * int.
 */
package neoe.textfrog.interprete.builtin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.BeanUtil;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.Lib;
import neoe.textfrog.interprete.natives.Struct;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EExprType;
import neoe.textfrog.parse.PU;
import neoe.textfrog.parse.expr.ExprExec;

public class _op extends ExprExec {
	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		switch (expr.name) {
		case "=":
			doAssign(env, expr);
			// Returns early because doAssign sets compiledConsts itself, so the constant folding
			// below must not overwrite it.
			return;
		case "+":
		case "-":
		case "*":
		case "/":
		case "%":
		case ">":
		case "<":
		case ">=":
		case "<=":
		case ">>":
		case "<<":
		case "&":
		case "|":
			doArithmetic(env, expr);
			break;
		case "&&":
		case "||":
		case "^":
			doBool(env, expr);
			break;
		case "==":
		case "!=":
			doCompare(env, expr);
			break;
		default:
			PU.error(String.format("unknown operator %s", expr.name), expr.pos);
		}
		// Example: 2 + 3 with both operands reporting isConsts stores 5 here; if either side is
		// not constant, the expression is marked dynamic.
		if (expr.left.isConsts() && expr.right.isConsts()){
			expr.compiledConsts=expr.rt().ret;
		}else{
			expr.compiledConsts = Env.DYNAMIC;
		}
			
	}

	private void doAssign(Env env, EExpr expr) throws Exception {
		// For plain variable assignment, the value is evaluated before its destination is chosen.
		// It is then stored in the this object, the global map G or the env, in that order of
		// preference.
		if (expr.left.type == EExprType.identifier) {
			Object v = env.getValue(expr.right);
			// check thisObj
			if (env.thisObj != null
					&& env.thisObj.get(expr.left.name) != null) {
				// A this-object entry is written only when it already holds a non-null value; a
				// null or absent entry sends the assignment to the variable scope instead.
				env.thisObj.put(expr.left.name, v);
				expr.rt().ret = v;
				// Only the left identifier's constant is tracked on this path; the assignment
				// expression's own compiledConsts is not set.
				if (expr.right.isConsts())
					expr.left.compiledConsts = v;
				else
					expr.left.compiledConsts = Env.DYNAMIC;// not consts
			} else {
				// When compiledIsG is set on the identifier, the value goes to Main.G instead of
				// env.setVar.
				if (expr.left.compiledIsG) {
					Main.G.put(expr.left.name, v);
				} else {
					env.setVar(expr.left.name, v, expr.left);
				}
				expr.rt().ret = v;
				if (expr.right.isConsts()) {
					expr.left.compiledConsts = v;
					expr.compiledConsts = v;
				} else {
					expr.left.compiledConsts = Env.DYNAMIC;// not consts
					expr.compiledConsts = Env.DYNAMIC;
				}
			}
		} else if (expr.left.type == EExprType.dotField) {
			// Field assignment x.f = v evaluates the receiver before the value, then writes
			// struct, map or Java bean targets by field name.
			Object payload = env.getValue(expr.left.payload);
			if (payload instanceof Struct) {
				Object v = env.getValue(expr.right);
				Struct s = (Struct) payload;

				s.set(expr.left.name, v);
				expr.rt().ret = v;
			} else if (payload instanceof Map) {
				Object v = env.getValue(expr.right);
				Map m = (Map) payload;
				m.put(expr.left.name, v);
				expr.rt().ret = v;
			} else { // java object
				try {
					Object v = env.getValue(expr.right);
					BeanUtil.setField(payload, expr.left.name, v);
					expr.rt().ret = v;
				} catch (Exception ex) {
					// Any reflective failure is rethrown with the source position as message and
					// the original as cause.
					throw new RuntimeException(expr.pos, ex);
				}
			}
		} else if (expr.left.type == EExprType.at) { // x[i] = v
			// Indexed assignment x[i] = v evaluates the container, then the index, then the value.
			Object o = env.getValue(expr.left.left); // x
			if (o instanceof Map) {
				Object k = env.getValue(expr.left.right); // i
				Object v = env.getValue(expr.right); // v
				((Map) o).put(k, v);
				expr.rt().ret = v;
			} else if (o instanceof List) {
				// The index must be a Number; its int value goes straight to List.set, which needs
				// a position already in range.
				Number i = (Number) env.getValue(expr.left.right); // i
				Object v = env.getValue(expr.right); // v
				((List) o).set(i.intValue(), v);
				expr.rt().ret = v;
			} else if (o.getClass().isArray()) {
				Number i = (Number) env.getValue(expr.left.right); // i
				Object v = env.getValue(expr.right); // v
				Array.set(o, i.intValue(), v);
				expr.rt().ret = v;
			} else {
				Number i = (Number) env.getValue(expr.left.right); // i
				Object v = env.getValue(expr.right); // v
				// Other containers take an int index through Lib.setAt, and a false return is
				// reported as an error at the container's position.
				if (!Lib.setAt(env, expr, o, i.intValue(), v)) {
					PU.error(String.format("unable to set x[%s] x.type=%s", i,
							o.getClass()), expr.left.left.pos);
				}
			}
		} else {
			PU.error(String.format("unpected left operand type=%s", expr.left.type),
					expr.pos);
		}
	}

	private void doCompare(Env env, EExpr expr) throws Exception {
		Object lv = env.getValue(expr.left);
		Object rv = env.getValue(expr.right);

		// Nulls are replaced by Env.NULL so equals can be called on either side; null == null
		// compares Env.NULL with itself.
		if (lv == null) {
			lv = Env.NULL;
		}
		if (rv == null) {
			rv = Env.NULL;
		}
		switch (expr.name) {
		case "==":
			// Numbers of any type compare by double value, so Integer 1 == Double 1.0 is true,
			// whereas equals on the boxed values would be false.
			if (lv instanceof Number && rv instanceof Number) {

				expr.rt().ret = ((Number) lv).doubleValue() == ((Number) rv)
						.doubleValue();
			} else {
				expr.rt().ret = lv.equals(rv);
			}
			break;
		case "!=":
			if (lv instanceof Number && rv instanceof Number) {
				expr.rt().ret = ((Number) lv).doubleValue() != ((Number) rv)
						.doubleValue();
			} else {
				expr.rt().ret = !lv.equals(rv);
			}
			break;
		default:
			PU.error(String.format("operator %s is not a compare", expr.name),
					expr.pos);
		}
	}

	private void doBool(Env env, EExpr expr) throws Exception {
		switch (expr.name) {
		// The right operand is evaluated only when the left does not decide the result, e.g. false
		// && f() never calls f.
		case "&&": // shortcut
			if (!(Boolean) env.getValue(expr.left)) {
				expr.rt().ret = false;
			} else {
				Boolean rv = (Boolean) env.getValue(expr.right);
				expr.rt().ret = rv;
			}
			break;
		case "||":
			if ((Boolean) env.getValue(expr.left)) {
				expr.rt().ret = true;
			} else {
				Boolean rv = (Boolean) env.getValue(expr.right);
				expr.rt().ret = rv;
			}
			break;
		// Exclusive or has no shortcut: both operands are always evaluated.
		case "^":
			Boolean lv = (Boolean) env.getValue(expr.left);
			Boolean rv = (Boolean) env.getValue(expr.right);
			expr.rt().ret = lv ^ rv;
			break;
		default:
			PU.error(String.format("operator %s not support for boolean",
					expr.name), expr.pos);
		}
	}

	private void doArithmetic(Env env, EExpr expr) throws Exception {

		Object lv = env.getValue(expr.left);
		Object rv = env.getValue(expr.right);
		// A string on either side makes the operation textual: 3 + "x" gives "3x", and a null left
		// operand becomes "null" via String.valueOf.
		if ((lv instanceof String) || (rv instanceof String)) {
			doStringArithmetic(env, expr, String.valueOf(lv), rv);
			return;
		}
		// Characters act as their code values, so 'a' + 1 gives int 98.
		if (lv instanceof Character) {
			lv = (int) ((Character) lv).charValue();
		}
		if (rv instanceof Character) {
			rv = (int) ((Character) rv).charValue();
		}
		// Promotion order is double, float, list times number, long, then int: 1 + 2.5 runs in
		// double and gives 3.5, and an Integer plus a Long runs in long.
		if ((lv instanceof Double) | (rv instanceof Double)) {
			doDoubleArithmetic(env, expr, ((Number) lv).doubleValue(),
					((Number) rv).doubleValue());
		} else if ((lv instanceof Float) | (rv instanceof Float)) {
			doFloatArithmetic(env, expr, ((Number) lv).floatValue(),
					((Number) rv).floatValue());
		} else if ((lv instanceof List) && (rv instanceof Number)) {
			doListArithmetic(env, expr, (List) lv, ((Number) rv).intValue());
		} else if ((lv instanceof Long) | (rv instanceof Long)) {
			doArithmetic(env, expr, ((Number) lv).longValue(),
					((Number) rv).longValue());
		} else
			doArithmetic(env, expr, ((Number) lv).intValue(),
					((Number) rv).intValue());

	}

	private void doListArithmetic(Env env, EExpr expr, List lv, int rv) {
		switch (expr.name) {
		case "*":
			expr.rt().ret = multiList(lv, rv);
			break;
		default:
			PU.error(String.format("operator %s not support for list",
					expr.name), expr.pos);
		}
	}

	/**
	 * Repeats the list's elements i times in a new list: [1, 2] * 3 gives [1, 2, 1, 2, 1, 2] and 0
	 * gives an empty list. A negative count gives the ArrayList a negative capacity, which its
	 * constructor rejects with IllegalArgumentException.
	 */
	private static List multiList(List m, int i) {
		List ret = new ArrayList(m.size() * i);
		for (int j = 0; j < i; j++) {

			ret.addAll(m);
		}
		return ret;
	}

	private void doStringArithmetic(Env env, EExpr expr, String lv, Object rv) {
		switch (expr.name) {
		case "+":
			expr.rt().ret = lv + toStr(rv);
			break;
		case "*":
			// String * n repeats the string, so "ab" * 3 gives "ababab"; the right operand must be
			// a Number.
			expr.rt().ret = dup(lv, ((Number) rv).intValue());
			break;
		default:
			PU.error(String.format("operator %s not support for string",
					expr.name), expr.pos);
		}
	}

	/**
	 * A null right operand yields null, which concatenation prints as "null"; arrays are first
	 * turned into lists so the text comes from the list's toString.
	 */
	private String toStr(Object obj) {
		if (obj == null)
			return null;
		else if (obj.getClass().isArray())
			return "" + Env.transArr2List(obj);
		else
			return obj.toString();
	}

	/**
	 * Zero or negative n gives an empty string.
	 */
	private String dup(String lv, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(lv);
		}
		return sb.toString();
	}

	/**
	 * Int operations follow Java rules: results wrap on overflow, / truncates toward zero (7 / 2
	 * gives 3, -7 / 2 gives -3), and dividing by zero throws ArithmeticException.
	 */
	private void doArithmetic(Env env, EExpr expr, int lv, int rv) {
		switch (expr.name) {
		case "+":
			expr.rt().ret = lv + rv;
			break;
		case "-":
			expr.rt().ret = lv - rv;
			break;
		case "*":
			expr.rt().ret = lv * rv;
			break;
		case "/":
			expr.rt().ret = lv / rv;
			break;
		case "%":
			expr.rt().ret = lv % rv;
			break;
		case ">>":
			expr.rt().ret = lv >> rv;
			break;
		case "<<":
			expr.rt().ret = lv << rv;
			break;
		case "&":
			expr.rt().ret = lv & rv;
			break;
		case "|":
			expr.rt().ret = lv | rv;
			break;
		case ">":
			expr.rt().ret = lv > rv;
			break;
		case "<":
			expr.rt().ret = lv < rv;
			break;
		case ">=":
			expr.rt().ret = lv >= rv;
			break;
		case "<=":
			expr.rt().ret = lv <= rv;
			break;
		default:
			PU.error(String.format("operator %s not support for int",
					expr.name), expr.pos);
		}
	}

	/**
	 * This is the long version of the same table; shift distances are cast to int and, as in Java,
	 * only their low six bits count.
	 */
	private void doArithmetic(Env env, EExpr expr, long lv, long rv) {
		switch (expr.name) {
		case "+":
			expr.rt().ret = lv + rv;
			break;
		case "-":
			expr.rt().ret = lv - rv;
			break;
		case "*":
			expr.rt().ret = lv * rv;
			break;
		case "/":
			expr.rt().ret = lv / rv;
			break;
		case "%":
			expr.rt().ret = lv % rv;
			break;
		case ">>":
			expr.rt().ret = lv >> (int) rv;
			break;
		case "<<":
			expr.rt().ret = lv << (int) rv;
			break;
		case "&":
			expr.rt().ret = lv & rv;
			break;
		case "|":
			expr.rt().ret = lv | rv;
			break;
		case ">":
			expr.rt().ret = lv > rv;
			break;
		case "<":
			expr.rt().ret = lv < rv;
			break;
		case ">=":
			expr.rt().ret = lv >= rv;
			break;
		case "<=":
			expr.rt().ret = lv <= rv;
			break;
		default:
			PU.error(String.format("operator %s not support for int",
					expr.name), expr.pos);
		}
	}

	/**
	 * Float division by zero yields infinity or NaN instead of throwing.
	 */
	private void doFloatArithmetic(Env env, EExpr expr, float lv, float rv) {
		switch (expr.name) {
		case "+":
			expr.rt().ret = lv + rv;
			break;
		case "-":
			expr.rt().ret = lv - rv;
			break;
		case "*":
			expr.rt().ret = lv * rv;
			break;
		case "/":
			expr.rt().ret = lv / rv;
			break;
		case "%":
			expr.rt().ret = lv % rv;
			break;
		case ">":
			expr.rt().ret = lv > rv;
			break;
		case "<":
			expr.rt().ret = lv < rv;
			break;
		case ">=":
			expr.rt().ret = lv >= rv;
			break;
		case "<=":
			expr.rt().ret = lv <= rv;
			break;
		// Shifts and bitwise operators truncate both operands to int first, so 5.7 >> 1 becomes 5
		// >> 1, giving 2.
		case ">>":
			expr.rt().ret = ((int) lv) >> ((int) rv);
			break;
		case "<<":
			expr.rt().ret = ((int) lv) << ((int) rv);
			break;
		case "&":
			expr.rt().ret = ((int) lv) & ((int) rv);
			break;
		case "|":
			expr.rt().ret = ((int) lv) | ((int) rv);
			break;
		default:
			PU.error(String.format("operator %s not support for float",
					expr.name), expr.pos);
		}
	}

	/**
	 * Same as the float table in double precision, including int truncation for shifts and bitwise
	 * operators.
	 */
	private void doDoubleArithmetic(Env env, EExpr expr, double lv, double rv) {
		switch (expr.name) {
		case "+":
			expr.rt().ret = lv + rv;
			break;
		case "-":
			expr.rt().ret = lv - rv;
			break;
		case "*":
			expr.rt().ret = lv * rv;
			break;
		case "/":
			expr.rt().ret = lv / rv;
			break;
		case "%":
			expr.rt().ret = lv % rv;
			break;
		case ">":
			expr.rt().ret = lv > rv;
			break;
		case "<":
			expr.rt().ret = lv < rv;
			break;
		case ">=":
			expr.rt().ret = lv >= rv;
			break;
		case "<=":
			expr.rt().ret = lv <= rv;
			break;
		case ">>":
			expr.rt().ret = ((int) lv) >> ((int) rv);
			break;
		case "<<":
			expr.rt().ret = ((int) lv) << ((int) rv);
			break;
		case "&":
			expr.rt().ret = ((int) lv) & ((int) rv);
			break;
		case "|":
			expr.rt().ret = ((int) lv) | ((int) rv);
			break;
		default:
			PU.error(String.format("operator %s not support for float",
					expr.name), expr.pos);
		}
	}

}
