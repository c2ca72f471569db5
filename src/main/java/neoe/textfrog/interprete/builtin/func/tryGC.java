/*
 * Builtin that asks for garbage collection on a background thread and logs free memory before and
 * after, skipping calls made within 100 seconds of the last accepted one.
 */
package neoe.textfrog.interprete.builtin.func;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

/**
 * tryGC()
 * */
public class tryGC extends ExprExec{
	static long lastRun;

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		long now = System.currentTimeMillis();
		// 100000 ms is 100 s; lastRun is set before the thread starts, so repeats inside that
		// window return at once.
		if (now - lastRun > 100000L) {
			lastRun = now;
			new Thread(() -> {
				long freeBefore = Runtime.getRuntime().freeMemory();
				System.gc();
				long freeAfter = Runtime.getRuntime().freeMemory();
				log.getLog().logs0("GC %,d->%,d (%,d)", freeBefore, freeAfter, freeBefore - freeAfter);
			}).start();
		}
	}

}
