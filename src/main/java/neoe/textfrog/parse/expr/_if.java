/*
 * Parses and runs if cond then ... elseif cond then ... else ... end. testAccept builds one EExpr
 * that holds the condition, the then-body, a list of ElseIf parts and the else-body. exec needs a
 * Boolean condition, converting a String first, and runs the first branch whose condition is true.
 * It then copies the return, break and continue flags outward so these work inside loops and
 * functions. compile emits the matching if / else if / else chain.
 */
package neoe.textfrog.parse.expr;

import java.util.ArrayList;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.ElseIf;
import neoe.textfrog.parse.PU;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.Etc;

public class _if extends ExprExec implements ExprAccept {
	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		// Unlike exec, compile does not convert a String condition, so a String here panics.
		Object o = env.getValue(expr.payload);
		if (o == null) {
			Etc.panic(String.format("if(x) where x is null at %s", expr.pos));
		}
		if (!(o instanceof Boolean)) {
			Etc.panic(String.format(
					"if(x) where x is not boolean type=%s at %s",
					o.getClass(), expr.pos));
		}
		env.addGen("if (" + env.getValueCompile(expr.payload) + "){");
		Env env1 = new Env(env);
		Interpreter.execBody(env1, expr.body, false);
		if (expr.elseif != null) {
			for (ElseIf ei : expr.elseif) {
				env.addGen("}else if (" + env.getValueCompile(ei.condition) + "){");
				Interpreter.execBody(env1, ei.body, false);
			}
		}
		if (expr.elseBody != null) {
			env.addGen("}else{");
			Interpreter.execBody(env1, expr.elseBody, false);
			env.addGen("}");
		} else {
			env.addGen("}");
		}
		env.ret = env1.ret;
	}

	/**
	 * A then-body ends at else, elseif or end, and the else-body ends only at end.
	 */
	private static final String[] ELSE_END = new String[] { "else", "elseif",
			"end" };

	private static final String[] END = new String[] { "end" };

	@Override
	public boolean testAccept(List<EExpr> stms, Tokens s, List<Token> tmpBuff) {
		// Peeking leaves the tokens in place for the next ExprAccept when this is not an if.
		if (!s.peekNoSpaceNoComment().equalsString("if"))
			return false;
		s.confirmNext("if");
		EExpr expr = PU.EExpr(s)
		.keyword("if");
		expr.inst = this;
		// The EExpr is added to stms first and filled in afterwards on the same object.
		stms.add(expr);
		expr.payload = PU.readExpr(s);
		s.ignoreNext("then");
		expr.body = PU.readBody(s, ELSE_END, "thenBody");
		while (true) {
			// if a then x elseif b then y else z end gives payload a, body x, one ElseIf of b and
			// y, and elseBody z. Any token other than elseif or else is put back for the end
			// check.
			Token t3 = s.nextNoSpaceNoComment();
			if (t3.equalsString("elseif")) {
				if (expr.elseif == null)
					expr.elseif = new ArrayList<>();
				ElseIf e2 = new ElseIf();
				expr.elseif.add(e2);
				e2.condition = PU.readExpr(s);
				s.ignoreNext("then");
				e2.body = PU.readBody(s, ELSE_END, "thenBody");
			} else {
				if (t3.equalsString("else")) {
					expr.elseBody = PU.readBody(s, END, "elseBody");
				} else {
					s.pushBack(t3);
				}
				break;
			}
		}
		s.confirmNext("end");
		return true;
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		Object o = env.getValue(expr.payload);
		if (o == null) {
			Etc.panic(String.format("if(x) where x is null at %s", expr.pos));
		}
		// Boolean.valueOf gives true only for "true" in any case, so "yes" becomes false.
		if (o instanceof String)
			o = Boolean.valueOf((String) o);
		if (!(o instanceof Boolean)) {
			Etc.panic(String.format(
					"if(x) where x is not boolean type=%s at %s",
					o.getClass(), expr.pos));
		}
		Env env1 = new Env(env);
		if ((boolean) o) {
			Interpreter.execBody(env1, expr.body, false);
		} else {
			boolean hit = false;
			if (expr.elseif != null) {
				for (ElseIf ei : expr.elseif) {
					Object o2 = env.getValue(ei.condition);
					// Elseif conditions get no String conversion, and a null value fails this
					// check and panics.
					if (!(o2 instanceof Boolean)) {
						Etc.panic(String.format("elseif(x) where x is not boolean: %s at %s", o2, ei.condition.pos));
					}
					if ((boolean) o2) {
						hit = true;
						Interpreter.execBody(env1, ei.body, false);
						break;
					}
				}
			}
			if (!hit) {
				if (expr.elseBody != null) {
					Interpreter.execBody(env1, expr.elseBody, false);
				}
			}
		}
		// Copying these flags lets a return, break or continue inside a branch reach the enclosing
		// loop or function.
		if (env1.returned) {
			env.returned = true;
			env.passed = true;
			env.ret = env1.ret;
		}
		if (env1.breaked) {
			env.breaked = true;
			env.passed = true;
		}
		if (env1.continued) {
			env.continued = true;
			env.passed = true;
		}
		// The result of the last branch run is stored on the expression's runtime value.
		expr.rt().ret = env1.ret;
	}
}
