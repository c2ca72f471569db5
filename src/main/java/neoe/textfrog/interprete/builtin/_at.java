/*
 * Evaluates an indexing expression X[P] and stores the element in the expression's runtime result.
 * The container is evaluated first, and its runtime type decides how the index is read. Lists and
 * arrays take numeric positions, and a negative position counts from the end. Maps look up any
 * non-null key, strings yield a char, and struct members delegate to their own at. Everything else
 * goes to Lib.getAt, and null containers or indexes are reported through Etc.panic with the source
 * position.
 */
package neoe.textfrog.interprete.builtin;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.Lib;
import neoe.textfrog.interprete.natives.StructMember;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class _at extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		Object t = env.getValue(expr.left);
		if (t == null) {
			Etc.panic(String.format("X[i] where X is null at %s", expr.pos));
		}
		if (t instanceof List) {

			Object obj = env.getValue(expr.right);
			if (obj == null) {
				Etc.panic(String.format("x[P] where P is null at %s", expr.pos));
			}
			if (!(obj instanceof java.lang.Number)) {
				Etc.panic(String.format(
						"x[P] where P is not int but type=%s at %s", obj
								.getClass(), expr.pos));
			} else {
				// A negative position counts back from the end: with 5 elements, -1 becomes 4 and
				// -5 becomes 0; anything still out of range is left to List.get.
				int at = Env.toInt(obj);
				if (at < 0) {
					at = ((List) t).size() + at;
				}
				expr.rt().ret = ((List) t).get(at);
			}
		} else if (t instanceof Map) {
			Object at = env.getValue(expr.right);
			if (at == null) {
				Etc.panic(String.format("map[P] where P is null at %s", expr.pos));
			}
			expr.rt().ret = ((Map) t).get(at);
		} else if (t instanceof String) {
			Object at = env.getValue(expr.right);
			if (at == null) {
				Etc.panic(String.format("string[P] where P is null at %s",
						expr.pos));
			}
			// Strings get no negative adjustment, unlike lists and arrays; the index is read as a
			// Number's int value.
			expr.rt().ret = ((String) t).charAt(((Number) at).intValue());
		} else if (t instanceof StructMember) {
			Object obj = env.getValue(expr.right);
			if (obj == null) {
				Etc.panic(String.format("x[P] where P is null at %s", expr.pos));
			} else {
				int at = ((Number) obj).intValue();
				expr.rt().ret = ((StructMember) t).at(at);
			}
		} else if (t.getClass().isArray()) {
			Object obj = env.getValue(expr.right);
			if (obj == null) {
				Etc.panic(String.format("x[P] where P is null at %s", expr.pos));
			}
			if (!(obj instanceof java.lang.Number)) {
				Etc.panic(String.format(
						"x[P] where P is not int but type=%s at %s", obj
								.getClass(), expr.pos));
			} else {
				int at = Env.toInt(obj);
				if (at < 0) {
					at = Array.getLength(t) + at;
				}
				expr.rt().ret = Array.get(t, at);
			}
		} else {
			Object at = env.getValue(expr.right);
			if (at == null) {
				Etc.panic(String.format("?[P] where P is null at %s", expr.pos));
			}
			if (!Lib.getAt(env, expr, t, at)) {
				Etc.panic(String.format("unexpected x[i] where x.type=%s at %s", t
						.getClass(), expr.pos));
			}
		}
	}

}
