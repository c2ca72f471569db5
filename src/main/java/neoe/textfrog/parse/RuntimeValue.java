/*
 * Plain holder for a result value, an environment and a map object.
 */
package neoe.textfrog.parse;

import java.util.Map;

import neoe.textfrog.interprete.Env;

public class RuntimeValue {
	public Object ret;
	public Env lamdaEnv;
	public Map thisObj;
}
