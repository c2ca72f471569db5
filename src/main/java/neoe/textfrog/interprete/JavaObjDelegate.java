/*
 * Lets scripts call public methods and read public fields of Java objects through reflection.
 * Methods are chosen by name and argument count only, from a per-class cache built from getMethods
 * of the class, its interfaces and superclasses. Arguments are converted to the parameter types by
 * Env.getParamValue and results stored in epr.rt().ret. Failures are logged and reported by
 * returning false.
 */
package neoe.textfrog.interprete;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neoe.textfrog.Main;
import neoe.textfrog.parse.EExpr;

public class JavaObjDelegate {

	public static boolean delegateJava(Env env, Object obj, EExpr epr) {
		String methodName = epr.name;
		// "$name" reads the method name from a variable; if that value is not a String, "$name"
		// itself is used.
		if (methodName.startsWith("$")) {
			Object v = env.loadVar(methodName.substring(1), null);
			if (v instanceof String) {
				methodName = (String) v;
			}
		}
		Method m = findMethod(obj, methodName, epr.params);
		if (m == null)
			return false;
		try {
			tryInvoke(env, m, obj, epr);
			return true;
		} catch (Exception e) {
			Main.logger.log0("[w]cannot delegateJava.invoke at " + epr.pos, e);

			return false;
		}

	}

	private static void tryInvoke(Env env, Method m, Object obj, EExpr epr) throws Exception {
		// The method was found by this argument count, so ptypes lines up with the parameters.
		int n = epr.params.size();
		Object[] params = new Object[n];
		Class[] ptypes = m.getParameterTypes();
		for (int i = 0; i < n; i++) {
			params[i] = env.getParamValue(epr, i, ptypes[i]);
		}
		if (m.getReturnType().equals(void.class)) {
			m.invoke(obj, params);
		} else {
			// Only non-void results are stored in ret.
			epr.rt().ret = m.invoke(obj, params);
		}
	}

	/**
	 * Keyed by class, then "name(count)", e.g. "substring(1)". findMethod refuses keys listed in
	 * ambiguous.
	 */
	static Map<Class, Map<String, Method>> cache = new HashMap<>();
	static Map<Class, Set<String>> ambiguous = new HashMap<>();

	private static Method findMethod(Object obj, String methodName, List<EExpr> list) {
		Map<String, Method> methodMap = getCache(obj.getClass());
		String k = String.format("%s(%d)", methodName, list.size());
		if (ambiguous.get(obj.getClass()).contains(k)) {
			Main.logger.logs0("[w]ambiguous method %s.%s(%d)", obj.getClass(), methodName, list.size());
			return null;
		} else {
			return methodMap.get(k);
		}

	}

	/**
	 * The maps are registered before filling, inside the lock, so other callers wait rather than
	 * see a partial map.
	 */
	private static synchronized Map<String, Method> getCache(Class<? extends Object> clz) {
		Map<String, Method> r = cache.get(clz);
		if (r != null)
			return r;
		r = new HashMap<>();
		Set set = new HashSet();
		cache.put(clz, r);
		ambiguous.put(clz, set);
		addMethods(r, clz, set);
		return r;
	}

	private static void addMethods(Map<String, Method> r, Class<? extends Object> clz, Set set) {
		Method[] methods = clz.getMethods();
		for (Method m : methods) {
			String k = String.format("%s(%d)", m.getName(), m.getParameterCount());
			// The first method found for each key wins, with the class's own getMethods before
			// interfaces and superclasses; one declared in a non-public class is left to them.
			if (!r.containsKey(k) && Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
				r.put(k, m);
			}
		}
		Class[] interfaces = clz.getInterfaces();
		if (interfaces != null) {
			for (Class i : interfaces) {
				addMethods(r, i, set);
			}
		}
		Class sc = clz.getSuperclass();
		if (sc != null) {
			addMethods(r, sc, set);
		}

	}

	/**
	 * getField finds only public fields, including inherited ones; failure is logged and false
	 * returned.
	 */
	public static boolean delegateJavaField(Env env, Object obj, EExpr epr) {
		try {
			Field f = obj.getClass().getField(epr.name);
			epr.rt().ret = f.get(obj);
			return true;
		} catch (Exception e) {
			Main.logger.log0("[w]cannot delegateJava.field at " + epr.pos, e);
			return false;
		}
	}

}
