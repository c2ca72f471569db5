/*
 * The loop statement. exec hands the work to a _for, so loop() repeats until a break or return,
 * and a counted loop needs an index name, as in loop(n, i); without one, _for panics. compile
 * allows at most one param and emits either while(true) or a counted for loop.
 */
package neoe.textfrog.parse.expr;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.ExprBase;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.Etc;

public class _loop extends ExprExec implements ExprAccept {
	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		// Takes at most one param. loop(){} compiles to while(true), loop(n){} to a loop of n
		// passes.
		if (expr.params.size() > 1) {
			Etc.panic(String.format(
					"loop takes 0 or 1 param, but got %d %s at %s",
					expr.params.size(), expr.params, expr.pos));
		}
		Env env1 = new Env(env);
		if (expr.params.isEmpty()) {
			env.addGen("while(true){\n");
		} else {
			// loop(3) emits for(int _i = 0; _i < 3; _i++){, with _i as the counter.
			env.addGen("for(int _i = 0; _i < %s; _i++){\n", env.getValueCompile(expr.params.get(0)));
		}
		Interpreter.execBody(env1, expr.body, true);
		// A return inside the body is copied to the caller's Env.
		if (env1.returned) {
			env.returned = true;
			env.ret = env1.ret;
			env.passed = true;
		}
		env.addGen("\n}");
	}

	/**
	 * One _for per _loop instance, reused for every exec call.
	 */
	_for _for = new _for();

	@Override
	public boolean testAccept(List<EExpr> stms, Tokens s, List<Token> tmpBuff) {
		return ExprBase.baseBlock(this, "loop", -1, stms, s, tmpBuff);
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		_for.exec(env, expr);
	}

}
