/*
 * Parallel form of for. Each pass gets its own child Env, with loop variables set by varPut, and
 * is submitted as a task to a work-stealing pool. Passes may run in any order and at the same
 * time. A number n, a Map, an Iterable or an array can be iterated, and zero params panics. A
 * break or return inside the body makes its task panic. A failing task stores its exception and
 * shuts the pool down, later submits are rejected, and after every task ends the stored exception
 * is thrown on the calling thread.
 */
package neoe.textfrog.parse.expr;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.ExprBase;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.Etc;

public class _forMT extends ExprExec implements ExprAccept {
	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
		
	}
	
	@Override
	public void exec(Env envIn, EExpr expr) throws Exception {
		String loopItem = null, loopVal = null, loopIndex = null;
		Iterable itr = null;
		boolean isMap = false, isLoopItr = false;
		// A new pool for each exec call; it is shut down and awaited at the end.
		var pool = Executors.newWorkStealingPool();
		// A one-element array lets the task lambdas hand a failure back to this thread.
		Exception[] es = new Exception[1];
		if (expr.params.size() == 0) {
			// An infinite loop has no place in the parallel form, so zero params panics at once.
			Etc.panic("forMT() not support infinit loop");
			while (true) {
				Env env1 = new Env(envIn);
				Interpreter.execBody(env1, expr.body, true);
				if (env1.breaked || env1.returned)
					break;
				if (env1.continued)
					env1.continued = false;
			}
			Etc.panic("forMt() not support break nor return");
		} else {
			EExpr e1 = expr.params.get(0);
			Object o1 = envIn.getValue(e1);
			if (o1 == null)
				Etc.panic(String.format("for(%s=null) at %s", e1.name, expr.pos));
			else {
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
					int i = 0;
					while (i < loopVarNum) {
						 // A fresh Env per pass keeps concurrent tasks from sharing one index
						 // variable. The value of i is bound before the task is submitted.
						 var env = new Env(envIn);
						 env.varPut(loopIndex, i);
						 try {
							 pool.submit(() -> {
								 try {
									Interpreter.execBody(env, expr.body, true);
									if(env.breaked||env.returned) Etc.panic("forMt() not support break nor return");
								} catch (Exception e) {
									e.printStackTrace();
									es[0] = e;
									// shutdownNow interrupts running tasks and drops queued ones,
									// and any later submit throws RejectedExecutionException.
									pool.shutdownNow();
								}
							 });
						 } catch (RejectedExecutionException e) {
							 break; // a task failed and shut the pool down; its error is thrown below
						 }
						i++;
					}
				} else if (o1 instanceof Map) {
					loopItem = Env.getParamName(expr, 1);
					loopVal = Env.getParamName(expr, 2);
					loopIndex = Env.getParamName(expr, 3);
					isMap = true;
					itr = ((Map) o1).entrySet();
					isLoopItr = true;
				} else if (o1 instanceof Iterable) {
					loopItem = Env.getParamName(expr, 1);
					loopIndex = Env.getParamName(expr, 2);
					itr = (Iterable) o1;
					isLoopItr = true;
				} else {
					Etc.panic(String.format("for(%s=bad_type:%s) at %s", e1.name,
							o1.getClass(), expr.pos));
				}
			}

		}
		if (isLoopItr) {
			if (loopItem == null)
				Etc.panic(String.format(
						"for(x,Y) <-- you need at least a more indentifier Y at %s",
						expr.pos));
			int i = 0;

			// Indexes follow submission order, so the k-th item gets index k however the tasks
			// finish.
			for (Object itm : itr) {
				var env = new Env(envIn);
				if (loopIndex != null) {
					env.varPut(loopIndex, i++);
				}
				if (isMap) {
					Map.Entry me = (Map.Entry) itm;
					env.varPut(loopItem, me.getKey());
					if (loopVal != null)
						env.varPut(loopVal, me.getValue());
				} else
					env.varPut(loopItem, itm);
				try {
					pool.submit(() -> {
						try {
							Interpreter.execBody(env, expr.body, true);
							if(env.breaked||env.returned) Etc.panic("forMt() not support break nor return");
						} catch (Exception e) {
							e.printStackTrace();
							es[0] = e;
							pool.shutdownNow();
						}
					});
				} catch (RejectedExecutionException e) {
					break; // a task failed and shut the pool down; its error is thrown below
				}
			}
		}
		// shutdown lets the already queued tasks finish, and awaitTermination blocks for up to one
		// day while they do.
		pool.shutdown();
		pool.awaitTermination(1, TimeUnit.DAYS);
		// If several tasks fail, es[0] holds whichever failure was written last.
		if (es[0] != null) {
			throw es[0];
		}
	}

	@Override
	public boolean testAccept(List<EExpr> stms, Tokens s, List<Token> tmpBuff) {
		return ExprBase.baseBlock(this, "forMT", -1, stms, s, tmpBuff);
	}

}
