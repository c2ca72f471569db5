/*
 * Holds one scope of the script interpreter: a map of local variables, a link to the enclosing
 * scope, and flags that statement execution sets for break, continue and return. getValue turns a
 * parsed expression into a value; operators and calls go through Interpreter.exec, which leaves
 * the result in the expression's runtime ret. Constants and global hits are cached on the
 * expression itself so later evaluations skip lookup. Name lookup tries the this-map, the local
 * map, the closure scope and then the parents, and at the root falls back to the consts table and
 * the global map Main.G.
 */
package neoe.textfrog.interprete;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import neoe.textfrog.Main;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EExprType;
import neoe.textfrog.parse.EFunc;
import neoe.textfrog.parse.EUnit;
import neoe.textfrog.parse.EnvVarIndex;
import neoe.token.U;
import neoe.util.Etc;

/**
 * 运行环境（包含上文，也叫上文）
 */
public class Env {

	/**
	 * 定义null，避免和null混淆
	 */
	public final static Object NULL = new Object();
	/**
	 * 标记值为动态取值
	 */
	public final static Object DYNAMIC = new Object();
	/**
	 * 这层临时环境所拥有的变量
	 */
	public Map<String, Object> var = new HashMap<String, Object>();

	/**
	 * 上层环境
	 */
	public Env parent;

	/**
	 * 是否break跳出了
	 */
	public boolean breaked;

	/**
	 * 是否return 返回了
	 */
	public boolean returned;
	/**
	 * Checked by Interpreter.execBody together with breaked and returned; any of the three ends
	 * the current body.
	 */
	public boolean continued;
	public Object ret;

	/**
	 * 非语法强制，只是允许继续执行，这时代表发生了exception，但是用户选择继续执行
	 */
	public boolean passed;
	/**
	 * 根环境，例如command提交的变量都被放在了根环境，所以无论在多深的环境，都可以立刻找到command赋值的变量
	 */
	public Env root;
	/**
	 * 闭包所在环境
	 */
	public Env lamdaEnv;
	/**
	 * 运行的是哪个文件
	 */
	public EUnit unit;

	/**
	 * Output lines appended by addGen; a child gets its parent's list reference, so every env
	 * under one root appends to the same list.
	 */
	public List<String> gen;

	/**
	 * 是否为编译状态：只编译不运行
	 */
	public boolean compiling;

	/**
	 * 指向当前引用或类实例
	 */
	public Map thisObj;

	/**
	 * create a new env or continue to parent
	 * 
	 * @param p
	 *            the parent env, or null for a root env
	 */
	public Env(Env p) {
		// A child shares root, unit, gen, compiling and thisObj with its parent, but gets its own
		// empty var map; parent variables are reached through the parent link in loadVar.
		if (p != null) {
			root = p.root;
			unit = p.unit;
			gen = p.gen;
			compiling = p.compiling;
			thisObj = p.thisObj;
		} else {
			root = this;
		}
		parent = p;
	}

	/**
	 * Always returns null.
	 */
	public String getValueCompile(EExpr epr) throws Exception {
		return null;

	}

	/**
	 * 根据表达式表示得到它运行后的值
	 * 
	 * @param epr
	 * @return
	 * @throws Exception
	 */
	public Object getValue(EExpr epr) throws Exception {
		// A cached value other than DYNAMIC, including the NULL sentinel, is final; null in
		// compiledConsts means the expression has not been resolved yet.
		if (epr.compiledConsts != null && epr.compiledConsts != DYNAMIC) {
			return epr.compiledConsts;
		}
		// Set by loadVar or setVar when the name lived in Main.G, so later reads skip the whole
		// scope chain.
		if (epr.compiledIsG) {
			return Main.G.get(epr.name);
		}
		try {
			// These kinds have no value of their own; exec runs them and stores the result in
			// epr.rt().ret.
			switch (epr.type) {
			case _switch:
			case op:
			case at:
			case sub:
			case not:
			case funcCall:
			case dotCall:
			case dotField:
				Interpreter.exec(this, epr);
				return epr.rt().ret;
			case identifier:
				// An identifier is classified once: a literal becomes its value, anything else
				// becomes DYNAMIC and is looked up on every evaluation.
				if (epr.compiledConsts == null) {
					epr.compiledConsts = compiledIdentifier(epr.name);
				}
				if (epr.compiledConsts != DYNAMIC) {
					return epr.compiledConsts;
				}
				// offical way to run. use relative var as well
				return loadVar(epr.name, epr);

			case keyCall:
			case keyword:
			case keyBlock:
				return null;
			// Returns a shallow copy so code that changes the list or map does not alter the
			// literal kept in the expression; any other data type panics.
			case data:
				Object val = epr.data;
				if (val instanceof List) {
					return new ArrayList((List) val);
				} else if (val instanceof Map) {
					return new LinkedHashMap<>((Map) val);
				} else {
					Etc.panic("data type is unexpected:" + val.getClass());
					return val;// never reach
				}
			case string:
				// Escapes are decoded once and the result cached on the expression.
				if (epr.compiledConsts == null) {
					epr.compiledConsts = evalStr(epr.name);
				}
				return epr.compiledConsts;
			// Each evaluation yields a copy bound to this env as its closure scope, leaving the
			// parsed lambda unbound.
			case lambda:
				epr = epr.copyLambda();
				epr.rt().lamdaEnv = this;
				return epr;
			default:
				Etc.panic(String.format("bug %s at %s", epr.type, epr.pos));
				return null;
			}

		} catch (Exception e) {
			// Every failure, including panics from the cases above, is logged and rethrown wrapped
			// with the expression type, name and position.
			String s = String.format("error getValue(%s, %s) at %s", epr.type, epr.name, epr.pos);
			Main.logger.logs0(s);
			throw new RuntimeException(s, e);
		}
	}

	/**
	 * Example: "0x1F" is not a reserved word, so tryNumber gives Long 31; "foo" yields DYNAMIC.
	 * "L" reads unit.L at first use and the caller caches it.
	 */
	private Object compiledIdentifier(String name) {
		Object r = DYNAMIC;
		if (name.equals("null")) {
			r = NULL;
		} else if (name.equals("G")) {
			r = Main.G;
		} else if (name.equals("L")) {
			r = unit.L;
		} else if (name.equals("true")) {
			r = true;
		} else if (name.equals("false")) {
			r = false;
		} else {
			Number n = tryNumber(name);
			if (n != null) {
				r = n;
			}
		}

		return r;
	}

	/**
	 * Primitive arrays are boxed element by element, e.g. int[]{1,2} gives [1, 2] as Integers;
	 * object arrays become a fixed-size list backed by the array.
	 */
	public static List transArr2List(Object data) {
		if (data.getClass().componentType().isPrimitive()) {
			// box each element so the list holds the values, not the array itself
			int n = Array.getLength(data);
			List list = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				list.add(Array.get(data, i));
			}
			return list;
		}
		return Arrays.asList((Object[]) data);
	}

	public static String evalStr(String name) {
		int n = name.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			char c = name.charAt(i);
			if (c == '\\') {
				i++;
				char c2 = name.charAt(i);
				char r = 0;

				switch (c2) {
				case 'n':
					r = '\n';
					break;
				case 'r':
					r = '\r';
					break;
				case 't':
					r = '\t';
					break;
				case '0':
					r = 0;
					break;
				case 'u':
					int c3 = Integer.parseInt(name.substring(i + 1, i + 5), 16);
					i += 4;
					r = (char) c3;
					break;
				default:
					r = c2;
					break;
				}
				;
				sb.append(r);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null on empty or unparsable text. Lowercasing makes prefixes and suffixes
	 * case-insensitive. Suffix u or l gives Long in any radix; f and d apply only in radix 10, so
	 * "0x1f" is Long 31, not a float. "1.5" gives Float, "2d" Double, "0b101" Long 5.
	 */
	public static Number tryNumber(String name) {
		try {
			if (name.isEmpty())
				return null;
			String s = name.toLowerCase();
			int radix = 10;
			if (s.startsWith("0x")) {
				radix = 16;
				s = s.substring(2);
			} else if (s.startsWith("0b")) {
				radix = 2;
				s = s.substring(2);
			}

			if (s.endsWith("u") || s.endsWith("l")) {
				long l = Long.parseLong(s.substring(0, s.length() - 1), radix);
				return l;
			}
			if (s.endsWith("f") && radix == 10) {
				return Float.parseFloat(s.substring(0, s.length() - 1));
			}
			if (s.endsWith("d") && radix == 10) {
				return Double.parseDouble(s.substring(0, s.length() - 1));
			}
			if (s.contains(".")) {
				return Float.parseFloat(s);
			} else {
				return Long.parseLong(s, radix);
			}
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * A null value in any map counts as missing, which is why setVar stores NULL instead of null.
	 * Exceptions from the closure scope, such as its root panic, are swallowed so lookup continues
	 * in the parent chain.
	 */
	public Object loadVar(String name, EExpr epr) {
		if (name.equals("this")) {
			return thisObj;
		}
		if (thisObj != null) {
			Object v = thisObj.get(name);
			if (v != null) {
				// A lambda found on the this-map is bound to that map so it runs as a method of
				// it.
				if (Env.isLambda(v)) {
					((EExpr) v).rt().thisObj = thisObj;
				}
				return v;
			}
		}
		Object r = var.get(name);
		if (r != null) {
			return r;
		}
		if (lamdaEnv != null) {
			try {
				r = lamdaEnv.loadVar(name, epr);
				if (r != null)
					return r;
			} catch (Exception e) {

			}
		}
		if (parent == null) {// root
			// Assumes G holds a Map under "consts". A const whose text parses, e.g. "10", becomes
			// Long 10 and is cached on the expression; other consts are returned as stored and not
			// cached.
			Map consts = (Map) Main.G.get("consts");
			Object v = consts.get(name);
			if (v != null) {
				Number n = tryNumber(v.toString());
				if (n != null) {
					if (epr != null)
						epr.compiledConsts = n;

					return n;
				}
				return v;
			} else {
				v = Main.G.get(name);
				if (v != null) {
					if (epr != null) {
						epr.compiledIsG = true;
					}
					return v;
				}
			}
			U.panic("cannot find var " + name);
		}
		return parent.loadVar(name, epr);

	}

	/**
	 * 查找函数
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public synchronized EFunc findFunc(String name) throws Exception {
		// Initializes the function map before reading it. When the entry belongs to another unit,
		// the function is re-read from that unit's own map once it exists.
		unit.initFuncMap();
		EFunc r = unit.funcMap.get(name);
		if (r == null) {
			return r;
		} else if (r.unit != unit) {
			if (r.unit.funcMap != null) {
				r = r.unit.funcMap.get(name);
			}

		}
		return r;

	}

	/**
	 * 获取调用函数或者表达式的第n个参数，原始值，如果是lmbda，也只是原本的值
	 * 
	 * @param epr
	 * @param n
	 * @return
	 * @throws Exception
	 */
	public <T> T getParamValue(EExpr epr, int n, Class<T> type) throws Exception {
		// Panics when fewer than n+1 parameters exist. Lambdas are copied and bound to this env.
		// Numbers are converted to a requested primitive, e.g. Long 3 for int.class gives 3 and
		// Double 2.7 gives 2; any other mismatch panics.
		if (epr.params.size() <= n)
			Etc.panic(String.format("need param[%d] but only has %d params at %s", n, epr.params.size(), epr.pos));
		Object r = getValue(epr.params.get(n));
		if (r == null)
			return (T) r;
		if (isLambda(r)) {
			r = ((EExpr) r).copyLambda();
			((EExpr) r).rt().lamdaEnv = this;
		}
		// Wrapper classes are not assignable to primitive class objects, so boolean and char need
		// their own tests here.
		if (type.isAssignableFrom(r.getClass()) || type == boolean.class && r instanceof Boolean
				|| type == char.class && r instanceof Character)
			return (T) r;
		if (Number.class.isAssignableFrom(r.getClass())) {
			Number rr = (Number) r;
			if (type.equals(int.class)) {
				return (T) (Object) rr.intValue();
			} else if (type.equals(long.class)) {
				return (T) (Object) rr.longValue();
			} else if (type.equals(float.class)) {
				return (T) (Object) rr.floatValue();
			} else if (type.equals(double.class)) {
				return (T) (Object) rr.doubleValue();
			} else if (type.equals(short.class)) {
				return (T) (Object) rr.shortValue();
			} else if (type.equals(byte.class)) {
				return (T) (Object) rr.byteValue();
			}
		}
		Etc.panic(String.format("need type(%s) for param[%d] but type is %s at %s", type, n, r.getClass(), epr.pos));
		return (T) r;
	}

	/**
	 * 判断该表达式用exec()无法执行，只能用getValue()来得到其值
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isLambda(Object value) {
		return value != null && value instanceof EExpr && ((EExpr) value).type == EExprType.lambda;
	}

	public void checkParamLength(EExpr epr, int n) {
		if (epr.params.size() != n) {
			Etc.panic(String.format("param size expect %d but got %d at %s", n, epr.params.size(), epr.pos));
		}
	}

	/**
	 * 根据var的名字查找到对应的env
	 * 
	 * @param name
	 * @return
	 */
	private Env findEnv(String name) {
		// Returns the nearest env, this one included, whose map holds a non-null value for name,
		// or null when none does.
		Env env = this;
		while (env.var.get(name) == null) {
			if (env.parent == null) {
				return null;
			}
			env = env.parent;
		}
		return env;
	}

	/**
	 * 得到表达式里参数的名字
	 * 
	 * @param epr
	 * @param n
	 * @return
	 */
	public static String getParamName(EExpr epr, int n) {
		// Returns null past the last parameter; panics when the parameter is not a plain
		// identifier.
		if (n >= epr.params.size())
			return null;
		EExpr param = epr.params.get(n);
		if (!param.type.equals(EExprType.identifier)) {
			Etc.panic(String.format("params[%d] should be an identifier, but got %s at %s", n, param.type, epr.pos));
		}
		String name = param.name;
		if (name == null) {
			Etc.panic(String.format("bug: a null name at %s", epr.pos));
		}
		return name;
	}

	public static int toInt(Object ob) {
		return ((Number) ob).intValue();
	}

	public static float toFloat(Object ob) {
		return ((Number) ob).floatValue();
	}

	/**
	 * gen must have been set on the root before this is called.
	 */
	public void addGen(String s, Object... arg) {
		String ss = String.format(s, arg);
		gen.add(ss);
	}

	/**
	 * 把数组转为List
	 * 
	 * @param ss
	 * @return
	 */
	public static List toList(Object[] ss) {
		return Arrays.asList(ss);
	}

	@Deprecated
	public static void mergeVar(final Map<String, Object> v1, Map<String, Object> v2, String near) {
		Etc.panic("deprecated");
		if (v1 == null)
			return;
		for (String s : v1.keySet()) {
			if (v2.containsKey(s)) {
				Etc.panic(String.format("cannot merge var '%s', already existed, near %s", s, near));
			}
		}
		v2.putAll(v1);
	}

	public void varPut(String s, Object data) {
		var.put(s, data);
	}

	/**
	 * At the root the value goes to Main.G; otherwise it updates the nearest env that already has
	 * the name, else it is declared here. epr falls back to EExpr.dummy so the compiledIsG write
	 * always has a target.
	 */
	public void setVar(String name, Object data, EExpr epr) {
		if (data == null)
			data = NULL;
		if (epr == null)
			epr = EExpr.dummy;
		if (parent == null) {
			Main.G.put(name, data);
			epr.compiledIsG = true;
		} else {
			Env env = this.findEnv(name);
			if (env == null) {
				// 没有已存在的变量，放入本环境
				var.put(name, data);
			} else {
				// 否则放入已经存在的父环境
				env.var.put(name, data);

			}
		}
	}

	/**
	 * Panics if the name already exists in this env; the returned index records env and name but
	 * does not add the variable to var.
	 */
	public synchronized EnvVarIndex newVar(String name) {
		if (var.containsKey(name)) {
			Etc.panic("bug, duplicated var " + name);
		}
		EnvVarIndex ei = new EnvVarIndex();
		ei.env = this;
		ei.name = name;
		return ei;
	}

}
