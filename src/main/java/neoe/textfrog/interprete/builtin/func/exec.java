/*
 * Runs an external command whose command line is the arguments, with Collections spliced in, and
 * returns the list [stderr text, stdout text, exit code]. exec evaluates the arguments at run time
 * and passes them to _exec. compile instead builds Java source that assembles the same argument
 * array and calls _exec, and stores it in retCompile.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Exec;

public class exec extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		expr.rt().ret = new Object[3];
		// return exec(Object...)
		var sb = new StringBuilder("List _arg = new ArrayList();");
		for (var a : expr.params) {
			// The Collection test uses the value seen at compile time, so an argument is spliced
			// only if it is already a Collection when compiling.
			if (env.getValue(a) instanceof Collection) {
				sb.append(String.format("_arg.addAll(%s);", env.getValueCompile(a)));

			} else {
				sb.append(String.format("_arg.add(%s);", env.getValueCompile(a)));
			}
		}
		sb.append("new exec()._exec(_arg.toArray());");
		expr.retCompile = sb.toString();
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		var list = new ArrayList<>();
		for (var param : expr.params) {
			var val = env.getValue(param);
			if (val instanceof Collection) {
				list.addAll((Collection) val);
			} else {
				list.add(val);
			}
		}
		expr.rt().ret = _exec(list.toArray());
	}

	public List _exec(Object[] list) throws Exception {
		Exec e = new Exec();
		for (var arg : list) {
			e.addArg(arg.toString());
		}
		// Logging happens only when the global logexec setting's string form is exactly "true".
		if ("true".equals("" + Main.G.get("logexec"))) {
			log.getLog().log0("exec: " + e.toCmdString());
		}
		ByteArrayOutputStream baoStdout = new ByteArrayOutputStream();
		ByteArrayOutputStream baoStderr = new ByteArrayOutputStream();
		int rs = e.execute(baoStdout, baoStderr, null, null, null);
		return Env.toList(new Object[] { baoStderr.toString(), baoStdout.toString(), rs });
	}
}
