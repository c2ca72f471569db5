/*
 * Runs parsed function bodies statement by statement against an Env. callFunc runs a named
 * function in a child of root with arguments bound by position; execRunnableFunc builds a new
 * root, runs the unit's init statements once, then runs the function in a child env. exec
 * dispatches each expression by type to one shared handler per type, or to the keyword's own inst.
 */
package neoe.textfrog.interprete;

import java.util.List;

import neoe.textfrog.interprete.builtin._at;
import neoe.textfrog.interprete.builtin._dotCall;
import neoe.textfrog.interprete.builtin._dotField;
import neoe.textfrog.interprete.builtin._funcCall;
import neoe.textfrog.interprete.builtin._not;
import neoe.textfrog.interprete.builtin._op;
import neoe.textfrog.interprete.builtin._sub;
import neoe.textfrog.interprete.builtin.func._builtinFuncs;
import neoe.textfrog.interprete.builtin.func.log;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EFunc;
import neoe.textfrog.parse.EUnit;
import neoe.textfrog.parse.expr._switch;
import neoe.util.Etc;

/**
 * 解释执行的实现
 */
public class Interpreter {
	/**
	 * Variable name under which the running function's name is stored.
	 */
	public static final String __FUNC__ = "__FUNC__";

	/**
	 * Must be set before callFunc, which looks functions up through it.
	 */
	public Env root;

	/**
	 * 根据文件的root上下文环境，按照name来调用一个函数，返回值在env中
	 * 
	 * @param name
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public Env callFunc(String name, Object... args) throws Exception {
		// Arguments bind by position: fewer args than params throws
		// ArrayIndexOutOfBoundsException, extras are ignored. The returned env lets the caller
		// read the function's variables and flags.
		EFunc func = root.findFunc(name);
		if (func == null) {
			Etc.panic("cannot find function " + name);
		}
		List params = func.params;
		Env env = new Env(root);
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				env.varPut((String) params.get(i), args[i]);
			}
		}
		env.varPut(__FUNC__, func.name);
		execBodyOfFunc(env, func);
		return env;
	}

	public static void execBodyOfFunc(Env env, EFunc func) throws Exception {
		// Switching unit makes lookups inside the body use the function's own unit.
		env.unit = func.unit;
		env.varPut(__FUNC__, func.name);
		execBody(env, func.body, false);
	}

	public Env execRunnableFunc(EUnit unit, EFunc func, List<Object> args)
			throws Exception {
		// The whole argument list is bound to the first parameter; the returned env is this root,
		// not the child the body ran in.
		Env env = new Env(null);

		env.unit = unit;
		List params = func.params;
		if (params != null && params.size() > 0) {
			env.varPut((String) params.get(0), args);
		}
		// The flag is set before the inits run, so they run at most once per unit even if one
		// throws.
		if (!unit.initExecuted) {

			unit.initExecuted = true;

			execBody(env, unit.inits, false);
		}
		execBodyOfFunc(new Env(env), func);

		return env;
	}

	/**
	 * A continue, break or return is legal only on the last statement or when passed is set; e.g.
	 * a break on the second of three statements panics, pointing at the third. Flags are left set
	 * for the caller.
	 */
	public static void execBody(Env env, List<EExpr> body, boolean closure)
			throws Exception {
		int i = 0;
		while (true) {
			if (i >= body.size())
				break;
			EExpr stmt = body.get(i++);
			exec(env, stmt);
			if (env.continued || env.breaked || env.returned) {
				if (i == body.size() || env.passed) {
					break;
				} else {
					Etc.panic("unreachable code at " + body.get(i).pos);
				}

			}
		}

	}

	// ---------------------------------------------

	static _not not = new _not();
	/**
	 * One handler instance per expression type, shared by every env.
	 */
	static _at at = new _at();
	static _sub sub = new _sub();
	static _op op = new _op();

	static _funcCall funcCall = new _funcCall();
	static _dotCall dotCall = new _dotCall();
	static _dotField dotField = new _dotField();
	static _switch _switch = new _switch();

	public static _builtinFuncs builtin = new _builtinFuncs();

	/**
	 * Literals and identifiers panic here since they only produce values through getValue. Errors
	 * are logged and rethrown, so one failure is logged once per enclosing exec level.
	 */
	public static void exec(Env env, EExpr epr) throws Exception {
		try {
			switch (epr.type) {

			case _switch:
				_switch.run(env, epr);
				break;
			case op:
				op.run(env, epr);
				break;
			case at:
				at.run(env, epr);
				break;
			case sub:
				sub.run(env, epr);
				break;
			case dotCall:
				dotCall.run(env, epr);
				break;
			case dotField:
				dotField.run(env, epr);
				break;
			case data:
			case string:
			case identifier:
				Etc.panic("no use to exec data type:" + epr);
				break;
			case funcCall:
				funcCall.run(env, epr);
				break;
			case not:
				not.run(env, epr);
				break;

			case keyword:
			case keyCall:
			case keyBlock:
				epr.inst.run(env, epr);
				break;
			default:
				Etc.panic("not impl:" + epr.type);
			}
		} catch (Exception e) {
			log.getLog().logs0("error exec(%s, %s) at %s", epr.type, epr.name,
					epr.pos);
			throw e;
		}
	}

}
