/*
 * Reads a field X.y by evaluating the receiver once. Struct fields and map entries are looked up
 * by the field name, and arrays answer only length. Other objects go to JavaObjDelegate, whose
 * false return is reported as an error.
 */
package neoe.textfrog.interprete.builtin;

import java.lang.reflect.Array;
import java.util.Map;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.interprete.natives.Struct;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.util.Etc;

public class _dotField extends ExprExec {

	public _dotField() {
	}

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		Object obj = env.getValue(expr.payload);
		if (obj == null) {
			Etc.panic(String.format("X.y where X is null at %s", expr.pos));
		}
		if (obj instanceof Struct) {
			Struct s = (Struct) obj;
			expr.rt().ret = s.get(expr.name);
		} else if (obj instanceof Map) {
			Map m = (Map) obj;
			expr.rt().ret = m.get(expr.name);
		} else if (expr.name.equals("length") && obj.getClass().isArray()) {
			expr.rt().ret = Array.getLength(obj);
		} else if (!JavaObjDelegate.delegateJavaField(env, obj, expr)) {
			Etc.panic(String.format("cannot eval %s.%s at %s", obj.getClass(),
					expr.name, expr.pos));
		}

	}

}
