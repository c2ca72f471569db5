/*
 * Parses the continue keyword. When run it sets env.continued, which _for and _filewalk clear
 * after the pass before going on, and which _if passes outward. In compile mode it emits a
 * continue statement.
 */
package neoe.textfrog.parse.expr;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.ExprBase;
import neoe.token.Token;
import neoe.token.Tokens;

public class _continue extends ExprExec implements ExprAccept {
	@Override

	public boolean testAccept(List<EExpr> stms, Tokens s, List<Token> tmpBuff) {
		return ExprBase.keyword(this, "continue", stms, s, tmpBuff);
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		env.addGen("continue;");
	}

	@Override
	public void exec(Env env, EExpr expr) {
		env.continued = true;
	}

}
