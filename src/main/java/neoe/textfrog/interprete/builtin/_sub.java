/*
 * Evaluates a slice expression: the value named by payload is cut from the left index up to the
 * right index, for a List or a String, and the result goes into the expression's runtime return
 * slot. A null or non-numeric bound, or any other value type, ends in Etc.panic with the source
 * position. compile emits nothing, so slicing happens only through exec.
 */
package neoe.textfrog.interprete.builtin;

import java.util.ArrayList;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class _sub extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		Object val = env.getValue(expr.payload);
		if (val == null) {
			Etc.panic(String.format("X[i] where X is null at %s", expr.pos));
		}
		if (val instanceof List) {
			Object from = env.getValue(expr.left);
			if (from == null) {
				Etc.panic(String.format("x[P] where P is null at %s", expr.pos));
			}
			if (!(from instanceof Number)) {
				Etc.panic(
						String.format("x[P] where P is not int but type=%s at %s", from.getClass(), expr.pos));
			}

			Object to = env.getValue(expr.right);
			if (to == null) {
				Etc.panic(String.format("x[p..Q] where Q is null at %s", expr.pos));
			}
			if (!(to instanceof Number)) {
				Etc.panic(
						String.format("x[p..Q] where Q is not int but type=%s at %s", to.getClass(), expr.pos));
			}
			int i = Env.toInt(to);
			// A negative end counts from one past the end: with size 5, -1 gives 5+1-1 = 5, so the
			// slice runs through the last element, and -2 gives 4.
			if (i < 0) {
				i = ((List) val).size() + 1 + i;
			}
			// subList is a view backed by the source list, so it is copied into a new ArrayList to
			// give an independent result.
			expr.rt().ret = new ArrayList<>(
					((List) val).subList(Env.toInt(from), i));
		} else if (val instanceof String) {
			Object from = env.getValue(expr.left);
			if (from == null) {
				Etc.panic(String.format("str[P] where P is null at %s", expr.pos));
			}
			if (!(from instanceof Number)) {
				Etc.panic(
						String.format("str[P] where P is not int but type=%s at %s", from.getClass(), expr.pos));
			}

			Object to = env.getValue(expr.right);
			if (to == null) {
				Etc.panic(String.format("str[p..Q] where Q is null at %s", expr.pos));
			}
			if (!(to instanceof Number)) {
				Etc.panic(
						String.format("str[p..Q] where Q is not int but type=%s at %s", to.getClass(), expr.pos));
			}
			int i = Env.toInt(to);
			if (i < 0) {
				// The end rule is the same as for lists: for "hello" (length 5), an end of -1
				// becomes 5 and the whole tail from the start is returned.
				i = ((String) val).length() + 1 + i;
			}
			// The start index gets no negative adjustment and is passed as given.
			expr.rt().ret = ((String) val).substring(Env.toInt(from), i);
		} else {
			Etc.panic(String.format("x[i] where x is not list or map type=%s at %s", val.getClass(), expr.pos));
		}
	}

}
