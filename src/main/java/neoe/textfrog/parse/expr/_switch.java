/*
 * Parses switch (value) { ... } into an EExpr that holds an ESwitch. At run time it evaluates the
 * value and runs, in a child Env, the single body that the ESwitch picks for it. Return, break and
 * continue flags raised in that body are copied to the enclosing env with passed set.
 */
package neoe.textfrog.parse.expr;

import java.util.ArrayList;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.ESwitch;
import neoe.textfrog.parse.PU;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.Etc;

//switch ( ) {}  no fallthrough, only one case executed 
public class _switch extends ExprExec implements ExprAccept {
	@Override
	protected void compile(Env env, EExpr e) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr e) throws Exception {
		Object obj = env.getValue(e.payload);
		if (obj == null) {
			Etc.panic(String.format("switch(x) where x is null at %s", e.pos));
		}
		Env childEnv = new Env(env);
		ESwitch s = e.sw;
		s.initMap(env);
		// Integer is widened to Long before the lookup, so an int 3 and a long 3 select the same
		// body.
		if (obj instanceof Integer) {
			obj = (long) (Integer) obj;
		}
		Interpreter.execBody(childEnv, s.get(obj), false);
		// The child's ret becomes this switch's result even when no return happened, for example a
		// value set by yield.
		e.rt().ret = childEnv.ret;
		if (childEnv.returned) {
			env.returned = true;
			env.passed = true;
			env.ret = childEnv.ret;
		}
		if (childEnv.breaked) {
			env.breaked = true;
			env.passed = true;
		}
		if (childEnv.continued) {
			env.continued = true;
			env.passed = true;
		}
	}

	@Override
	public boolean testAccept(List<EExpr> out, Tokens ts, List<Token> before) {
		if (!ts.peekNoSpaceNoComment().equalsString("switch"))
			return false;
		ts.confirmNext("switch");
		EExpr e = PU.EExpr(ts)._switch();
		e.inst = this;
		out.add(e);
		e.payload = PU.readExpr(ts);
		ts.confirmNext("{");
		List<EExpr> cond = new ArrayList<EExpr>();
		ESwitch s = new ESwitch();
		e.sw = s;
		s.cases = new ArrayList<>();
		while (true) {
			Token t = ts.next2();
			// Each -> closes the case values read so far. With values pending, they are stored
			// with the braced body that follows; with none pending, the body is the default.
			if (t.es("->")) {
				if (cond.isEmpty()) {
					// a body without case values is the default
					if (s.defaults == null) {
						ts.confirmNext("{");
						s.defaults = PU.readBody(ts, PU.BODY_ENDS, "switchBodyDefault");
						ts.confirmNext("}");
					} else {
						PU.error("duplicated default in switch", ts.pos());
					}
				} else {
					ts.confirmNext("{");
					List body = PU.readBody(ts, PU.BODY_ENDS, "switchBody");
					s.cases.add(new List[] { cond, body });
					ts.confirmNext("}");
					cond = new ArrayList<EExpr>();
				}
			} else if (t.es("}")) {
				if (s.defaults == null) {
					PU.error("switch must has default", ts.pos());
				}
				return true;
			} else {
				// Any other token starts another case value for the next arrow.
				ts.pushBack(t);
				cond.add(PU.readExpr(ts));
			}
		}
	}
}
