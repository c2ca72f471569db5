/*
 * Names a variable inside an Env, reading and writing it through that Env's var map.
 */
package neoe.textfrog.parse;

import neoe.textfrog.interprete.Env;

public class EnvVarIndex {
	@Override
	public String toString() {
		return env + "@" + name + "=" + get();
	}

	public Env env;
	public String name;

	public void put(Object value) {
		env.var.put(name, value);
	}

	public Object get() {
		return env.var.get(name);
	}
}
