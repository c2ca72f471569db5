/*
 * Runs a method call X.y() by evaluating the receiver once and passing it, with the call
 * expression, to a handler chosen by its runtime type. Lists, sets, arrays, maps, strings and
 * Graphics2D objects have their own handlers. Any other object is offered to JavaObjDelegate, and
 * a false return from it is reported as an uncallable method.
 */
package neoe.textfrog.interprete.builtin;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.interprete.builtin.internal.ArrayHandle;
import neoe.textfrog.interprete.builtin.internal.Graphics2DHandle;
import neoe.textfrog.interprete.builtin.internal.listHandle;
import neoe.textfrog.interprete.builtin.internal.mapHandle;
import neoe.textfrog.interprete.builtin.internal.setHandle;
import neoe.textfrog.interprete.builtin.internal.stringHandle;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class _dotCall extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		Object obj = env.getValue(expr.payload);
		if (obj == null) {
			Etc.panic(String.format("X.y() where X is null at %s", expr.pos));
		}
		// Checks run in this order, so an object that is both a List and something matched later,
		// such as a Map, is handled as a list.
		if (obj instanceof List) {
			listHandle.exec(env, expr, (List) obj);
		} else if (obj instanceof Set) {
			setHandle.exec(env, expr, (Set) obj);
		} else if (obj.getClass().isArray()) {
			ArrayHandle.exec(env, expr, obj);
		} else if (obj instanceof Map) {
			mapHandle.exec(env, expr, (Map) obj);
		} else if (obj instanceof String) {
			stringHandle.exec(env, expr, (String) obj);
		} else if (obj instanceof Graphics2D) {
			Graphics2DHandle.exec(env, expr, (Graphics2D) obj);
		} else if (!JavaObjDelegate.delegateJava(env, obj, expr)) {
			Etc.panic(String.format("cannot call %s.%s() at %s", obj.getClass(),
					expr.name, expr.pos));
		}
	}

}
