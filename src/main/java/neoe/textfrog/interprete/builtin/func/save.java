/*
 * Builtin that writes a value's text to a file: the first argument goes through toString, is
 * encoded as UTF-8 and saved at the path given second.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.FileUtil;

/**
 * save(content,filePath)
 * */
public class save extends ExprExec{
	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 2);
		var content = env.getParamValue(e, 0, Object.class);
		var path = env.getParamValue(e, 1, String.class);
		var bs = content.toString().getBytes("utf8");
		FileUtil.save(bs, path);
		// The logged count is encoded bytes, not characters; for example "é" logs 2.
		log.getLog().logs0("save %,d bytes to %s", bs.length, path);
	}
}
