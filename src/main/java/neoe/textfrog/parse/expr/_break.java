/*
 * Parses the break keyword. When run it sets env.breaked, which _for and _filewalk check after
 * each pass to end the loop and which _if passes outward. In compile mode it emits a break
 * statement.
 */
package neoe.textfrog.parse.expr;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.ExprBase;
import neoe.token.Token;
import neoe.token.Tokens;

public class _break extends ExprExec implements ExprAccept {
	@Override

	public boolean testAccept(List<EExpr> stms, Tokens s, List<Token> tmpBuff) {
		return ExprBase.keyword(this, "break", stms, s, tmpBuff);
	}

	@Override
	public void exec(Env env, EExpr expr) {
		env.breaked = true;
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		env.addGen("break;");
	}

}
