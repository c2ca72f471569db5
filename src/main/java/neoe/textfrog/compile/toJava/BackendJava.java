/*
 * Turns a parsed unit into Java source text. compile runs the compiler script compiler.tfg in the
 * interpreter and calls that script's compile function with the unit. toJava instead walks the
 * unit itself, appending CBlock fragments to out, and then joins pre, imports and out into a
 * single class. Fragments accumulate on the instance, so a second toJava call on the same object
 * appends its output to the first call's.
 */
package neoe.textfrog.compile.toJava;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.EFunc;
import neoe.textfrog.parse.EUnit;
import neoe.textfrog.parse.Parser;
import neoe.util.FileUtil;

public class BackendJava {

	List<CBlock> out = new ArrayList<>(); //body of cls
	List<CBlock> pre = new ArrayList<>(); //package...
	List<CBlock> imports = new ArrayList<>(); //import ...

	/**
	 * A fresh root environment is bound to the compiler script's unit and runs its init
	 * expressions before the script's compile function receives the unit.
	 */
	public void compile(EUnit unit, List<Object> args) throws Exception {
		EUnit preunit = new Parser().parse("compiler.tfg");
		Interpreter interpreter = new Interpreter();
		
		interpreter.root = new Env(null);
		interpreter.root.unit=preunit;
		Interpreter.execBody(interpreter.root, preunit.inits, false);
		
		interpreter.callFunc("compile", unit);
	}

	public void compile0(EUnit unit, List<Object> args) throws Exception {
		// For unit.fn "dir/app.tfg" the class is app_tfg and the file is _gen/src/app_tfg.java,
		// written as UTF-8.
		String fn = "_gen/src/" + javaClass(unit.fn) + ".java";
		FileUtil.save(toJava(unit).getBytes("utf8"), fn);
	}

	/**
	 * The Java source of the unit, as compile0 saves it.
	 */
	public String toJava(EUnit unit) {
		// gen must run first because it fills out; the package line is added to pre afterwards.
		gen(unit);
		String cls = javaClass(unit.fn);
		pre.add(b("package neoe.tfg.gen." + cls + ";"));
		StringBuffer sb = new StringBuffer();
		toStr(sb, pre);
		toStr(sb, imports);
		sb.append("public class " + cls + "{\n");
		toStr(sb, out);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Each fragment goes on its own line; its comment is appended as a block comment only when
	 * outComment is true, and it starts false.
	 */
	private void toStr(StringBuffer sb, List<CBlock> src) {
		for (CBlock b : src) {
			sb.append(b.str);
			if (outComment && b.comment != null) {
				sb.append("/*" + b.comment + "*/");
			}
			sb.append("\n");
		}
	}
	private boolean outComment;

	private CBlock b(String string) {
		CBlock b = new CBlock();
		b.str = string;
		b.comment = null;
		return b;
	}

	/**
	 * Keeps only the file name and turns each dot into an underscore: "a/b.c.tfg" gives "b_c_tfg".
	 */
	private String javaClass(String fn) {
		return new File(fn).getName().replace('.', '_');
	}

	/**
	 * The static flag makes _tfg_init run the unit's init expressions once per class; each
	 * function then becomes one method.
	 */
	private void gen(EUnit unit) {
		bo("static boolean _tfg_inited;");
		genMethod("public void _tfg_init()", unit.inits,
				"if (_tfg_inited)return;_tfg_inited=true;");
		for (EFunc f : unit.funcs) {
			genFunc(f);
		}
	}

	private void genFunc(EFunc f) {
		genMethod(sig(f.name, f.params, f), f.body, null);
	}

	/**
	 * Every parameter and the return value are typed Object: a private f with params a and b
	 * yields " private  Object f(Object a, Object b)".
	 */
	private String sig(String name, List<String> paramsType, EFunc f) {
		StringBuffer sb = new StringBuffer();
		if (f.isPrivate) {
			sb.append(" private ");
		} else {
			sb.append(" public ");
		}
		sb.append(" Object ");// fixme type
		sb.append(name);
		sb.append("(");
		{
			int j = 0;
			for (String p : paramsType) {
				if (j == 0) {
					j++;
				} else {
					sb.append(", ");
				}
				sb.append("Object ");
				sb.append(p);
			}
		}
		sb.append(")");
		return sb.toString();
	}

	private void genMethod(String sig, List<EExpr> body, String preString) {
		bo(sig);
		bo("{");
		if (preString != null) {
			bo(preString);
		}
		genBlock(body);
		bo("}");
	}

	/**
	 * A separate ";" fragment after each expression puts the semicolon on its own line.
	 */
	private void genBlock(List<EExpr> body) {
		for (EExpr expr : body) {
			genExpr(expr);
			bo(";");
		}
	}

	private void genExpr(EExpr expr) {
		switch (expr.type) {
			case keyword ->
				keyword(expr);
			case keyBlock ->
				keyBlock(expr);
			case dotCall ->
				dotCall(expr);
			case funcCall ->
				funcCall(expr);
			case string ->
				bo(toJavaString(Env.evalStr(expr.name)), expr.pos);
			case data -> // fixme
				data(expr);
			case identifier ->
				identifier(expr);
			// The closing fragment carries the comment "!".
			case not -> {
				bo("!(");
				genExpr(expr.payload);
				bo(")", "!");
			}
			case sub -> // get value
				sub(expr);
			case op ->
				op(expr);
			case at ->
				at(expr);
			case lambda ->
				lambda(expr);
			case dotField ->
				dotField(expr);
			case _switch ->
				_switch(expr);
			default ->
				bo("", "todo:" + expr);
		}
	}

	/**
	 * For the two-line value a"b, newline, c, the output is "a\"b\n" + newline "c".
	 */
	private String toJavaString(String s) {
		// The string's value is written with backslashes, double quotes and carriage returns
		// escaped; each newline becomes \n, closing the literal, and " +" joins the next line's.
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n\" +\n\"") + "\"";
	}

	private void keyBlock(EExpr expr) {
		String name = expr.name;
		// Only loop and for are handled; other key blocks emit nothing.
		if ("loop".equals(name) || "for".equals(name)) {
			loop(expr);
		}
	}

	private void loop(EExpr expr) {
		// Only a loop without parameters becomes while(true); a loop with parameters emits
		// nothing.
		if (expr.params.isEmpty()) {
			bo("while(true){");
			genBlock(expr.body);
			bo("}");
		}
	}

	private void _switch(EExpr expr) {
		bo("TODO");
	}

	private void dotField(EExpr expr) {
		bo("TODO");
	}

	private void lambda(EExpr expr) {
		bo("TODO");
	}

	private void at(EExpr expr) {
		bo("TODO");
	}

	/**
	 * Left operand, operator and right operand are emitted in that order; the operator fragment's
	 * comment is the expression's position.
	 */
	private void op(EExpr expr) {

		Object lastRT = testValue(expr.right);
		genLeftExpr(expr.left, lastRT);
		bo(
				expr.name,
				expr.pos);
		genExpr(expr.right);

	}

	// lastRT for typed output
	// may add cast or convert here
	private void genLeftExpr(EExpr left, Object lastRT) {
		genExpr(left);
	}

	private void sub(EExpr expr) {
		bo("TODO");
	}

	private void bo(String string, String comment) {
		out.add(b(string, comment));
	}

	private void bo(String string) {
		out.add(b(string));
	}

	private void identifier(EExpr expr) {
		bo(expr.name);
	}

	private void data(EExpr expr) {
		bo("TODO");
	}

	private CBlock b(String string, String comment) {
		CBlock b = new CBlock();
		b.str = string;
		b.comment = comment;
		return b;
	}

	private void funcCall(EExpr expr) {
		bo(expr.name + "(");
		genParam(expr.params);
		bo(")");
	}

	private void dotCall(EExpr expr) {
		delegateJava(expr);
	}

	private void delegateJava(EExpr expr) {
		genExpr(expr.payload);
		bo("." + expr.name + "(");
		genParam(expr.params);
		bo(")");
	}

	/**
	 * A comma fragment goes between arguments, with none before the first.
	 */
	private void genParam(List<EExpr> params) {
		int i = 0;
		for (EExpr p : params) {
			if (i == 0) {
				i++;
			} else {
				bo(",");
			}
			genExpr(p);
		}
	}

	private void Graphics2DHandle(EExpr expr, String lastRT) {
	}

	private void stringHandle(EExpr expr, String lastRT) {
	}

	private void mapHandle(EExpr expr, String lastRT) {
	}

	private void ArrayHandle(EExpr expr, String lastRT) {

	}

	private void listHandle(EExpr expr, String lastRT) {
	}

	int vari;

	/**
	 * Successive calls on one instance give _v_0, _v_1 and so on.
	 */
	private String genVar() {
		return "_v_" + (vari++);
	}

	private void keyword(EExpr expr) {
		bo("TODO");
	}

	private Object testValue(EExpr expr) {
		return null;
	}

}
