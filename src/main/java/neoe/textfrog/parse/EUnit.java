/*
 * Represents one parsed source file as functions keyed by name. initFuncMap builds that map on its
 * first call and, on later calls, reparses the file at most every 500 ms while HOT_RELOADING is
 * on, swapping in functions when the file's modification time has advanced. includeFuncs and
 * inlineFuncs merge another unit's functions, the first skipping private, runnable and
 * already-defined names, the second failing on any clash.
 */
package neoe.textfrog.parse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neoe.textfrog.Main;
import neoe.token.U;
import neoe.util.Etc;

public class EUnit {
	public static boolean HOT_RELOADING = true;

	public boolean initExecuted = false;
	public Map<String, EFunc> funcMap;
	public String fn;
	public long lastModified;
	public Set<String> included;
	public List<EFunc> funcs;
	public List<EExpr> inits;
	public long lastCheck;

	public final Map L = new LinkedHashMap();

	// build the function map on first call, hot-reload on later calls
	public void initFuncMap() throws Exception {
		if (funcMap != null) {
			hotReload();
			return;
		}
		funcMap = new HashMap();
		for (EFunc f : funcs) {
			if (funcMap.containsKey(f.name)) {
				U.panic("duplicated function " + f.name);
			}
			funcMap.put(f.name, f);
		}
	}

	private void hotReload() throws Exception {
		if (!reloadTime()) return;
		EUnit e = new Parser().parse(fn);
		// Only a strictly newer parse is applied; its functions overwrite same-named entries,
		// while functions no longer in the file stay in funcMap.
		if (e.lastModified <= lastModified) return;
		lastModified = e.lastModified;
		lastCheck = System.currentTimeMillis();
		this.funcs = e.funcs;
		for (EFunc f : e.funcs) {
			funcMap.put(f.name, f);
			f.unit = this;
		}
	}

	public void includeFuncs(EUnit e) {
		for (EFunc inc : e.funcs) {
			if (inc.isPrivate) continue;
			if (inc.runnable) continue;
			String key = inc.name;
			if (funcMap.containsKey(key)) {
				Main.logger.logs0(
						"ignore function %s included because already defined",
						key);
				continue;
			}
			funcMap.put(key, inc);

		}
	}

	public void inlineFuncs(EUnit e) {
		for (EFunc inc : e.funcs) {
			String key = inc.name;
			if (funcMap.containsKey(key)) {
				Etc.panic(String.format(
						"failed to inline function %s because already defined",
						key));
				continue;
			}
			funcMap.put(key, inc);
			// Inlined functions are re-owned by this unit, whereas included ones keep their own
			// unit.
			inc.unit = this;

		}
	}

	public EUnit(String fn) {
		super();
		this.fn = fn;
	}

	public boolean reloadTime() {
		if (!HOT_RELOADING) return false;
		long maxTick = 500;
		if (System.currentTimeMillis() - lastCheck > maxTick) return true;

		return false;
	}

}
