/*
 * Holds one parsed expression node and doubles as its own factory: a template instance built
 * around a Tokens stream creates typed nodes stamped with the stream's current position. Which
 * fields a node fills depends on its EExprType, for example op uses name, left and right, while at
 * puts the target in left and the index in right. Per-thread runtime state sits lazily in a
 * ThreadLocal, and copyLambda clears it so a copy gets its own slot.
 */
package neoe.textfrog.parse;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.token.Token;
import neoe.token.Tokens;

public class EExpr implements Cloneable {

	public EExpr(String pos) {
		super();
		this.pos = pos;
	}

	public EExpr(Tokens ts) {
		super();
		this.ts = ts;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nEExpr{");
		append(sb, "name", name);
		append(sb, "type", type);
		append(sb, "payload", payload);
		append(sb, "left", left);
		append(sb, "right", right);
		append(sb, "params", params);
		append(sb, "body", body);
		append(sb, "elseBody", elseBody);
		append(sb, "data", data);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Null fields are skipped, so toString shows only the parts this node type uses.
	 */
	private void append(StringBuffer sb, String k, Object v) {
		if (v == null) return;
		sb.append(k + "=" + v + ", ");
	}

	public EExpr str(String x) {
		EExpr e = newEExpr();
		e.type = EExprType.string;
		// The token still carries its quotes; deStr drops the first and last character.
		e.name = PU.deStr(x);
		return e;
	}

	public EExpr identifier(String token) {
		EExpr e = newEExpr();
		e.type = EExprType.identifier;
		e.name = token;
		return e;
	}

	public EExpr funcCall(String name, List<EExpr> params) {
		EExpr e = newEExpr();
		e.type = EExprType.funcCall;
		e.name = name;
		e.params = params;
		return e;
	}

	public EExpr not(EExpr expr) {
		EExpr e = newEExpr();
		e.type = EExprType.not;
		e.payload = expr;
		return e;
	}

	public EExpr data(Token token, Tokens tb) {
		EExpr e = newEExpr();
		e.type = EExprType.data;
		e.data = new EData().parse(token, tb);
		return e;
	}

	public EExpr dotCall(EExpr payload, String name, List<EExpr> params) {
		EExpr e = newEExpr();
		e.type = EExprType.dotCall;
		e.name = name;
		e.payload = payload;
		e.params = params;
		return e;
	}

	public EExpr sub(EExpr payload, EExpr left, EExpr right) {
		EExpr e = newEExpr();
		e.type = EExprType.sub;
		e.payload = payload;
		e.left = left;
		e.right = right;
		return e;
	}

	/**
	 * Unlike sub, the indexed value goes into left rather than payload.
	 */
	public EExpr at(EExpr payload, EExpr param) {
		EExpr e = newEExpr();
		e.type = EExprType.at;
		e.left = payload;
		e.right = param;
		return e;
	}

	public EExpr op(String op, EExpr left, EExpr right) {
		EExpr e = newEExpr();
		e.type = EExprType.op;
		e.name = op;
		e.left = left;
		e.right = right;
		return e;
	}

	public EExpr keyword(String op) {
		EExpr e = newEExpr();
		e.type = EExprType.keyword;
		e.name = op;
		return e;
	}

	/**
	 * Needs the Tokens constructor; a node built from a position string has a null ts, so calling
	 * a factory method on it throws NullPointerException.
	 */
	private EExpr newEExpr() {
		return new EExpr(ts.pos());
	}

	private Tokens ts;
	public EExprType type;
	public String name;
	public EExpr payload;
	public List<EExpr> params;
	public Object data;
	public EExpr left;
	public EExpr right;
	public String pos;
	public List<EExpr> body;
	public List<ElseIf> elseif;
	public List<EExpr> elseBody;
	public ExprExec inst;

	public static final EExpr dummy = new EExpr("dummy");
	public String retCompile;
	public ESwitch sw;
	public ThreadLocal<RuntimeValue> runtime;

	// optimized
	public Object compiledConsts;
	public boolean compiledIsG;

	/**
	 * Synchronized so two threads cannot each create the ThreadLocal; after that every thread
	 * lazily gets its own RuntimeValue.
	 */
	public synchronized RuntimeValue rt() {
		if (runtime == null) {
			runtime = new ThreadLocal();
		}
		RuntimeValue t = runtime.get();
		if (t == null) {
			runtime.set(t = new RuntimeValue());
		}
		return t;
	}

	public EExpr _switch() {
		EExpr e = newEExpr();
		e.type = EExprType._switch;
		return e;
	}

	// a shallow copy with its own runtime slot
	public EExpr copyLambda() {
		try {
			EExpr e = (EExpr) clone();
			e.runtime = null;
			return e;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * True only when compilation stored a value that is neither unset nor marked Env.DYNAMIC.
	 */
	public boolean isConsts() {
		return compiledConsts != null && compiledConsts != Env.DYNAMIC;
	}

	public EExpr dotField(EExpr payload, String name) {
		EExpr e = newEExpr();
		e.type = EExprType.dotField;
		e.name = name;
		e.payload = payload;
		return e;
	}
}
