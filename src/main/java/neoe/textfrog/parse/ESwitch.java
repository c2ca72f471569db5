/*
 * Maps evaluated case values to case bodies, falling back to defaults when a value matches no
 * case.
 */
package neoe.textfrog.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neoe.textfrog.interprete.Env;

/**
 * to simulate java switch.
 * 
 */
public class ESwitch {

	/**
	 * Case keys need an Env to evaluate, so the map is built once on first use; a value appearing
	 * in two cases is an error. The null check runs under the lock, so concurrent first calls
	 * build one map.
	 */
	public synchronized void initMap(Env env) throws Exception {
		if (map != null) return;
		map = new HashMap();
		for (List[] kv : cases) {
			List ks = kv[0];
			List b = kv[1];
			for (EExpr k : (List<EExpr>) ks) {
				Object o = env.getValue(k);
				if (map.containsKey(o)) {
					PU.error(String.format(
							"runtime failed, duplicated case value %s", o),
							k.pos);
				}
				map.put(o, b);
			}
		}
	}

	private Map<Object, List<EExpr>> map;
	public List<List<EExpr>[]> cases; // first is case values, second
										// is body [expr]
	public List<EExpr> defaults;

	/**
	 * Call only after initMap; before it map is null.
	 */
	public List<EExpr> get(Object e) {
		List<EExpr> b = map.get(e);
		if (b == null) b = defaults;
		return b;
	}
}
