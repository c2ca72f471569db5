/*
 * Parses the keyword yield plus one expression into an EExpr handled by this class. exec only
 * evaluates that expression into env.ret and leaves env.returned unset, unlike return, and compile
 * emits nothing.
 */
package neoe.textfrog.parse.expr;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.PU;
import neoe.token.Token;
import neoe.token.Tokens;

//yield

public class _yield extends ExprExec implements ExprAccept {

	@Override
	public void exec(Env env, EExpr e) throws Exception {
		env.ret = env.getValue(e.payload);
	}

	@Override
	protected void compile(Env env, EExpr e) throws Exception {
	}

	@Override
	public boolean testAccept(List<EExpr> out, Tokens ts, List<Token> before) {
		if (!ts.peekNoSpaceNoComment().equalsString("yield"))
			return false;
		ts.confirmNext("yield");
		EExpr e = PU.EExpr(ts).keyword("yield");
		e.inst = this;
		e.payload = PU.readExpr(ts);
		out.add(e);
		return true;
	}
}
