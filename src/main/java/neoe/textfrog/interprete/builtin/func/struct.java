/*
 * Builtin that creates a native struct instance: a name taken from the first argument selects a
 * definition in the global Main.G "struct" map, and Struct.getInstance builds the result. An
 * optional second argument gives its memory, either another struct's buffer or a raw address.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.Map;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.interprete.natives.Struct;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EExprType;
import neoe.textfrog.parse.PU;
import neoe.textfrog.parse.expr.ExprExec;

public class struct extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		EExpr p0 = e.params.get(0);
		String name;
		// A bare identifier is the name itself, except that "$t" reads the name from variable t.
		if (p0.type == EExprType.identifier) {
			name = p0.name;
			if (name.startsWith("$")) {
				name = (String) env.loadVar(name.substring(1), null);
			}
		} else {
			name = (String) env.getValue(p0);
		}
		Map<String, Map> s = (Map<String, Map>) Main.G.get("struct");
		if (s == null) {
			PU.error("G[struct]==null", e.pos);
		}
		Map def = s.get(name);
		if (def == null) {
			PU.error("cannot find struct " + name, e.pos);
		}
		Struct r = Struct.getInstance(name, def);
		e.rt().ret = r;

		if(e.params.size()<=1) return;
		
		Object from = env.getParamValue(e, 1, Object.class);
		if (from instanceof Struct) {
			Struct r2 = (Struct) from;
			// The source gets initDBB before its bb is taken, and both structs then share that one
			// buffer.
			r2.initDBB();
			r.bb = r2.bb;
		} else if (from instanceof Long) {
			// A Long is read as an address spanning r.size bytes; other values leave the buffer as
			// built.
			r.bb = FFI.wrapAddress((long) from, r.size);
		}
	}
}
