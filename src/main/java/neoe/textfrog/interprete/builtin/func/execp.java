/*
 * Runs an external command in a given working directory and returns the array {stderr text, stdout
 * text, exit code}. exec accepts the directory and arguments in two forms. _exec builds the
 * command, logs it and runs it in that directory. compile is not supported and panics.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.token.U;
import neoe.util.Etc;
import neoe.util.Exec;

public class execp extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		U.panic("TODO");
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		var list = new ArrayList<>();
		String path;
		var first = env.getParamValue(expr, 0, Object.class);
		// List form: the list's first element is the directory and the rest is the command line.
		// Other parameters are ignored, and the directory is not checked.
		if (first instanceof List) {
			var list1 = (List<?>) first;
			path = list1.get(0).toString();
			list.addAll(list1.subList(1, list1.size()));
		} else {
			// Spread form: the first parameter must name an existing directory, and every further
			// parameter is an argument, with Collections spliced in; a non-String first value
			// fails the cast.
			path = (String) first;
			var f = new File(path);
			if (!f.isDirectory()) {
				Etc.panic(String.format("path '%s' is not dir at %s", path, expr.pos));
			}
			for (int i = 1, len = expr.params.size(); i < len; i++) {
				var param = expr.params.get(i);
				var val = env.getValue(param);
				if (val instanceof Collection) {
					list.addAll((Collection) val);
				} else {
					list.add(val);
				}
			}
		}
		expr.rt().ret = _exec(path, list);
	}

	private Object[] _exec(String path, List list) throws Exception {
		Exec e = new Exec();
		for (var arg : list) {
			e.addArg(arg.toString());
		}
		log.getLog().log0(String.format("exec [%s] %s", path, e.toCmdString()));
		ByteArrayOutputStream baoStdout = new ByteArrayOutputStream();
		ByteArrayOutputStream baoStderr = new ByteArrayOutputStream();
		// The path is trimmed before use as the working directory, so surrounding spaces do not
		// matter.
		int rs = e.execute(baoStdout, baoStderr, null, null, new File(path.trim()));
		return new Object[] { baoStderr.toString(), baoStdout.toString(), rs };
	}

}
