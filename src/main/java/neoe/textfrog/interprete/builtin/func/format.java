/*
 * Builtin format(fmt, args...) that works like String.format with an added %x conversion.
 * Arguments after the format string are collected, with List arguments spliced in. The format is
 * then scanned, each %x becomes %s, and its argument is replaced by Log.addrStr of it.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Log;

public class format extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		var list = new ArrayList<>();
		for (int i = 1, len = expr.params.size(); i < len; i++) {
			var v = env.getValue(expr.params.get(i));
			if (v instanceof List) {
				list.addAll((List) v);
			} else {
				list.add(v);
			}
		}

		var sb = new StringBuilder(env.getValue(expr.params.get(0)).toString());

		String result;
		// The scan stops before the last char so that charAt after a '%' stays in range. idx
		// advances for each conversion except %%, so in "%d %x" the %x pairs with argument 1.
		int len = sb.length() - 1, idx = 0;
		for (int i = 0; i < len; i++) {
			var b = sb.charAt(i);
			if (b == '%') {
				// %x prints the argument as an address string
				int ni = ++i;
				var b2 = sb.charAt(ni);
				if (b2 == 'x') {
					sb.setCharAt(ni, 's');
					list.set(idx, Log.addrStr((Number) list.get(idx)));
				}
				// "%%" is a percent sign and takes no argument
				if (b2 != '%')
					idx++;
			}
		}
		// With no arguments the text is returned unformatted, so "100%%" keeps both percent signs.
		if (list.size() == 0) {
			result = sb.toString();
		} else {
			result = String.format(sb.toString(), list.toArray());
		}
		expr.rt().ret = result;
	}

}
