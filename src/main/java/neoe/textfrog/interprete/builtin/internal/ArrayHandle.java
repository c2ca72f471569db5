/*
 * Dispatches a script method call on a Java array: "size" is answered from the array's length, and
 * every other name goes to generic Java delegation, which panics if it does not handle the name.
 */
package neoe.textfrog.interprete.builtin.internal;

import java.lang.reflect.Array;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.parse.EExpr;
import neoe.util.Etc;

public class ArrayHandle {

	public static void exec(Env env, EExpr expr, Object obj) throws Exception {
		switch (expr.name) {
			case "size": {
				// java.lang.reflect.Array reads the length of any array type, including primitive
				// arrays.
				expr.rt().ret = Array.getLength(obj);
				break;
			}
			default: {
				var ok = JavaObjDelegate.delegateJava(env, obj, expr);
				if (!ok) {
					Etc.panic(String.format("unknown method:list.%s() of %s at %s", expr.name, obj.getClass(),
							expr.pos));
				}
			}

		}
	}
}
