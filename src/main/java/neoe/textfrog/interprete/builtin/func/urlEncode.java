/*
 * Builtin that form-encodes one string with URLEncoder in UTF-8, so a space becomes "+" and "a&b"
 * becomes "a%26b".
 */
package neoe.textfrog.interprete.builtin.func;

import java.net.URLEncoder;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class urlEncode  extends ExprExec{
	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 1);
		var text = env.getParamValue(e, 0, String.class);
		e.rt().ret=URLEncoder.encode(text, "UTF8");
	}
}
