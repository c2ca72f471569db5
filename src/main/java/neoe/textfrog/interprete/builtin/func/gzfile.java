/*
 * Builtin gzfile(path) that returns the decompressed text of a gzip file: the FileInputStream is
 * wrapped in a GZIPInputStream and read by FileUtil.readString, with null as its second argument.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.FileUtil;

public class gzfile extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		var path = env.getParamValue(expr, 0, String.class);
		expr.rt().ret = FileUtil.readString(new GZIPInputStream(new FileInputStream(path)), null);
	}

}
