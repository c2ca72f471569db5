/*
 * Runs the for statement. With no params the body repeats until a break or return. Otherwise the
 * first param's value picks the form: a number n counts a named index from 0 below n; a Map binds
 * key, value and index names; an Iterable or an array binds item and index names; an Iterator
 * binds item and index names. All passes run in one child Env, so loop variables are made once and
 * rebound. Break or return ends the loop, continue is cleared after the pass, and only return
 * reaches the caller's Env.
 */
package neoe.textfrog.parse.expr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EnvVarIndex;
import neoe.textfrog.parse.ExprBase;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.Etc;

public class _for extends ExprExec implements ExprAccept {
	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		
	}

	@Override
	public void exec(Env envIn, EExpr expr) throws Exception {
		// The child Env keeps loop variables out of the caller's scope.
		Env env = new Env(envIn);
		String loopItem = null, loopVal = null, loopIndex = null;
		Iterable itr = null;
		boolean isMap = false, isLoopItr = false;
		if (expr.params.size() == 0) {
			while (true) {
				Interpreter.execBody(env, expr.body, true);
				if(env.breaked || env.returned) break;
				if (env.continued)
					env.continued = false;
			}
		} else {
			EExpr e1 = expr.params.get(0);
			Object o1 = envIn.getValue(e1);
			if (o1 == null)
				Etc.panic(String.format("for(%s=null) at %s", e1.name, expr.pos));
			else {
				// An array is turned into a List so that it takes the Iterable branch below.
				if (o1.getClass().isArray())
					o1 = Env.transArr2List(o1);
				if (o1 instanceof Number) {
					int loopVarNum = envIn.getParamValue(expr, 0,
							Number.class).intValue();
					loopIndex = Env.getParamName(expr, 1);
					if (loopIndex == null)
						Etc.panic(String.format(
								"expect loop(size var){} but var is null at %s",
								expr.pos));
					EnvVarIndex loopVar = env.newVar(loopIndex);
					int i = 0;
					while (i < loopVarNum) {
						loopVar.put(i);
						Interpreter.execBody(env, expr.body, true);
						if(env.breaked||env.returned) break;
						if (env.continued)
							env.continued = false;
						// The index is read back after the body, so the body can move it. With
						// n=5, if pass 0 sets it to 3, the next pass sees 4.
						i = ((Number) loopVar.get()).intValue();// when loopVar
																// changed
						i++;
					}
				} else if (o1 instanceof Map) {
					loopItem = Env.getParamName(expr, 1);
					loopVal = Env.getParamName(expr, 2);
					loopIndex = Env.getParamName(expr, 3);
					isMap = true;
					// In for(m, k, v, i), k gets each key, v its value and i a running index. v
					// and i may be left out.
					itr = ((Map) o1).entrySet();
					isLoopItr = true;
				} else if (o1 instanceof Iterable) {
					loopItem = Env.getParamName(expr, 1);
					loopIndex = Env.getParamName(expr, 2);
					itr = (Iterable) o1;
					isLoopItr = true;
				} else if (o1 instanceof Iterator) {
					loopItem = Env.getParamName(expr, 1);
					loopIndex = Env.getParamName(expr, 2);
					// An Iterator is walked here with hasNext and next, because the shared loop
					// below needs an Iterable.
					Iterator itor = (Iterator) o1;
					EnvVarIndex loopIndexVar = null;
					if (loopIndex != null)
						loopIndexVar = env.newVar(loopIndex);
					EnvVarIndex loopItemVar = env.newVar(loopItem);
					Object item;
					int i = 0;
					while (itor.hasNext()) {
						if (loopIndexVar != null)
							loopIndexVar.put(i++);
						item = itor.next();
						loopItemVar.put(item);
						Interpreter.execBody(env, expr.body, true);
						if(env.breaked||env.returned) break;
						if (env.continued)
							env.continued = false;
					}

				} else {
					Etc.panic(String.format("for(%s=bad_type:%s) at %s", e1.name,
							o1.getClass(), expr.pos));
				}
			}

		}
		if (isLoopItr) {
			// The shared loop needs an item name, so for(list){} with a List panics here.
			if (loopItem == null)
				Etc.panic(String.format(
						"for(x,Y) <-- you need at least a more indentifier Y at %s",
						expr.pos));
			int i = 0;
			EnvVarIndex loopIndexVar = null;
			if (loopIndex != null)
				loopIndexVar = env.newVar(loopIndex);
			EnvVarIndex loopItemVar = null, loopValVar = null;
			loopItemVar = env.newVar(loopItem);
			if (isMap) {
				if (loopVal != null)
					loopValVar = env.newVar(loopVal);
			}
			// The index is set before the body, so the first pass sees 0.
			for (Object itm : itr) {
				if (loopIndex != null)
					loopIndexVar.put(i++);
				if (isMap) {
					Map.Entry me = (Map.Entry) itm;
					loopItemVar.put(me.getKey());
					if (loopVal != null)
						loopValVar.put(me.getValue());
				} else
					loopItemVar.put(itm);
				Interpreter.execBody(env, expr.body, true);
				if(env.breaked||env.returned) break;
				if (env.continued)
					env.continued = false;
			}
		}
		// A break is not copied outward; it only ends this loop.
		if (env.returned) {
			envIn.returned = true;
			envIn.ret = env.ret;
			envIn.passed = true;
			return;
		}
	}

	@Override
	public boolean testAccept(List<EExpr> stms, Tokens s, List<Token> tmpBuff) {
		return ExprBase.baseBlock(this, "for", -1, stms, s, tmpBuff);
	}

}
