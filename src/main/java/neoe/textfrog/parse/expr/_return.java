/*
 * Parses the keyword return plus one expression into an EExpr handled by this class. exec
 * evaluates that expression into env.ret and sets env.returned, and compile does the same and also
 * emits a generated return line built from the value's compiled form.
 */
package neoe.textfrog.parse.expr;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.PU;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.Etc;

//  return

public class _return extends ExprExec implements ExprAccept {

	@Override
	protected void compile(Env env, EExpr e) throws Exception {
		EExpr ee = e.payload;
		env.returned = true;
		env.ret = env.getValue(ee);
		env.addGen("return " + env.getValueCompile(ee));
	}

	@Override
	public void exec(Env env, EExpr e) throws Exception {
		EExpr ee = e.payload;
		env.returned = true;
		env.ret = env.getValue(ee);
	}

	@Override
	public boolean testAccept(List<EExpr> out, Tokens ts, List<Token> before) {
		if (!ts.peekNoSpaceNoComment().equalsString("return"))
			return false;
		ts.confirmNext("return");
		EExpr e = PU.EExpr(ts).keyword("return");
		e.inst = this;
		e.payload = PU.readExpr(ts);
		// A payload named end means nothing followed the keyword, so parsing stops and reports the
		// position.
		if ("end".equals(e.payload.name))
			Etc.panic("'return' seems missing value near " + e.pos);
		out.add(e);
		return true;
	}
}
