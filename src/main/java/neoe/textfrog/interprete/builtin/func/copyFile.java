/*
 * Builtin copyFile(src, target) that copies one path to another with Files.copy and no options, so
 * it throws if the target already exists; it sets no return value.
 */
package neoe.textfrog.interprete.builtin.func;

import java.nio.file.Files;
import java.nio.file.Path;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class copyFile extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 2);
		var src = env.getParamValue(expr, 0, String.class);
		var target = env.getParamValue(expr, 1, String.class);
		Files.copy(Path.of(src), Path.of(target));
	}

}
