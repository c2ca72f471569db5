/*
 * Parser utilities centred on readExpr, an operator-precedence reader that turns tokens into an
 * EExpr tree. Operands and operator tokens go on a WorkStack; before an operator is pushed,
 * pending operators of equal or higher priority are folded into op nodes, so equal priorities
 * group left to right. readBody offers the stream to the registered statement acceptors and falls
 * back to readExpr. New nodes come from the EExpr template held in the stream's ext field.
 */
package neoe.textfrog.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import neoe.textfrog.parse.expr.ExprAccept;
import neoe.textfrog.parse.expr._switch;
import neoe.token.Token;
import neoe.token.TokenType;
import neoe.token.Tokens;
import neoe.token.U;
import neoe.util.Etc;

public class PU {

	static class WorkStack {
		Tokens ts;
		private Stack stack;

		public WorkStack(Tokens ts) {
			this.ts = ts;
			this.stack = new Stack();
		}

		public boolean lastIsValue() {
			if (stack.isEmpty()) return false;
			Object x = stack.peek();
			return x instanceof EExpr;
		}

		public EExpr tryReduceAll() {
			tryReduce(Integer.MIN_VALUE);
			if (stack.size() != 1) {
				PU.error(String.format(
						"expect stack size 1, but real size is %d",
						stack.size()), ts.pos());
			}
			return (EExpr) stack.pop();
		}

		public void add(Token x) {
			stack.add(x);
		}

		public void add(EExpr x) {
			stack.add(x);
		}

		/**
		 * Folds while the operator second from the top has priority at least org. For 1 + 2 * 3 at
		 * the end, [1,+,2,*,3] becomes 2*3 and then 1+(2*3); before "-" is pushed in 1 * 2 - 3,
		 * "*" (1) is at least "-" (0), so 1*2 is folded first.
		 */
		private void tryReduce(int org) {
			while (stack.size() >= 2) {
				Token t = (Token) stack.get(stack.size() - 2);
				int p = prio[ops.indexOf(t.token)];
				if (p < org) return;

				EExpr right = (EExpr) stack.pop();
				Etc.confirm(t.equals(stack.pop()), "bug");
				EExpr left = (EExpr) stack.pop();
				stack.add(EExpr(ts).op(t.token, left, right));
			}
		}

		public void tryReduce(String tk) {
			tryReduce(prio[ops.indexOf(tk)]);
		}

		public EExpr get() {
			return (EExpr) stack.pop();
		}

	}

	public static final String[] BODY_ENDS = new String[] { "}" };
	public static final String[] ARG_ENDS = new String[] { ")" };
	public static void confirmIsIdentifier(Token t, Tokens b) {
		if (t.type.equals(TokenType.IDENTIFIER)) return;
		error(String.format("expect IDENTIFIER got %s", t.type), b.pos());
	}

	private static boolean equalsString(String[] ends, String token) {
		for (String s : ends) {
			if (s.equals(token)) return true;
		}
		return false;
	}

	public static EExpr EExpr(Tokens ts) {
		return (EExpr) ts.ext;
	}

	public static void error(String msg, String pos) {
		Etc.panic(String.format("[e]%s at %s", msg, pos));
	}

	public static boolean isIdentifier(char x) {
		return  Tokens.isIdentifierJava(x);
	}


	/**
	 * Stops before the end token, leaving it for the caller to confirm. If an acceptor takes a
	 * statement the loop restarts; otherwise an expression is read, and a null result ends the
	 * body.
	 */
	public static List<EExpr> readBody(Tokens b, String[] ends, String tag) {
		List<EExpr> r = new ArrayList();
		while (true) {
			Token t = b.nextNoSpaceNoComment();
			if (t == null) error("not found ends:" + Arrays.deepToString(ends)
					, b.pos());
			if (equalsString(ends, t.token)) {
				b.pushBack(t);
				break;
			}
			b.pushBack(t);
			boolean acc = false;
			for (ExprAccept ea : Parser.exprs) {
				if (ea.testAccept(r, b, null)) {
					acc = true;
					break;
				}
			}
			if (acc) continue;
			EExpr expr = readExpr(b);
			if (expr == null) break;
			r.add(expr);
		}
		return r;
	}

	/**
	 * read until end of line (\n) or eof.
	 */
	public static List<Token> readLine(Tokens b) {
		List<Token> r = new ArrayList();
		while (true) {
			Token t = b.next();
			if (t == null) break;
			// Only whitespace containing a newline ends the line; comments are dropped.
			if (t.isSpace() && t.token.contains("\n")) break;
			if (t.isComment()) continue;
			r.add(t);
		}
		return r;
	}

	public static List<EExpr> readParams(int argCount, Tokens b) {
		List<EExpr> r = new ArrayList();
		// A non-negative argCount reads exactly that many and fails if ")" or "{" comes early.
		// Maps are disallowed, so a "{" can open a following block.
		while (argCount < 0 || r.size() < argCount) {
			Token t = b.peekNoSpaceNoComment();
			if (t.equalsString(")") || t.equalsString("{")) {
				if (argCount < 0) break;
				error(String.format("need more param, expect %d, got %d"
						, argCount, r.size()), b.pos());
			}
			EExpr expr = readExpr(b, false);
			r.add(expr);
		}
		return r;
	}

	/**
	 * read until next item match(equals String)
	 */
	public static List<Token> readUntil(String x, Tokens b) {
		List<Token> r = new ArrayList();
		while (true) {
			Token t = b.nextNoSpaceNoComment();
			if (t == null) error(String.format("expect %s but reach eof", x)
					, b.pos());
			if (t.equalsString(x)) break;
			r.add(t);
		}
		return r;
	}

	public static EExpr readExpr(Tokens b) {
		return readExpr(b, true);
	}

	/**
	 * With allowMap false, a "{" ends the expression instead of starting a map literal, as in if x
	 * {.
	 */
	public static EExpr readExpr(Tokens b, boolean allowMap) {
		WorkStack ws = new WorkStack(b);
		while (true) {
			Token t = b.nextNoSpaceNoComment();
			if (t == null) break;
			if (t.equalsString(",") || t.equalsString(";")) {
				if (!ws.stack.isEmpty()) {
					break;
				} else {
					continue;
				}
			}
			if (matchAnyOp(t)) {
				if (ws.lastIsValue()) {
					ws.tryReduce(t.token);
					ws.add(t);
				} else {
					error(String.format(
							"operator '%s' without pre value(stack=%s)",
							t.token, ws.stack), b.pos());
				}
			} else if (t.equalsString(".")) {
				if (ws.lastIsValue()) {
					Token t2 = b.nextNoSpaceNoComment();
					confirmIsIdentifier(t2, b);
					Token t3 = b.peekNoSpaceNoComment();
					if (t3.equalsString("(")) {
						b.confirmNext("(");
						List<EExpr> params = readBody(b, ARG_ENDS,
								"dotCallParams");
						b.confirmNext(")");
						ws.add(EExpr(b).dotCall(ws.get(), t2.token, params));
					} else {
						ws.add(EExpr(b).dotField(ws.get(), t2.token));
					}
				} else {
					error(String.format("operator '%s' without pre value"
							, t.token), b.pos());
				}

			} else if (t.equalsString("[")) {
				if (!ws.lastIsValue()) {
					ws.add(EExpr(b).data(t, b));
				} else {
					EExpr ind = readExpr(b);
					// x[a..b] becomes a sub node, x[a..] uses "-1" as the upper bound, and x[a]
					// becomes an at node.
					if (b.peekNoSpaceNoComment().equalsString("..")) {
						b.confirmNext("..");
						EExpr ind2;
						if (b.peek2().es("]")) {
							ind2 = EExpr(b).identifier("-1");
						} else {
							ind2 = readExpr(b);
						}
						ws.add(EExpr(b).sub(ws.get(), ind, ind2));
					} else {
						ws.add(EExpr(b).at(ws.get(), ind));
					}
					b.confirmNext("]");
				}
			} else if (t.equalsString("{")) {
				if (ws.lastIsValue() || !allowMap) {
					b.pushBack(t);
					return ws.tryReduceAll();
				} else {
					ws.add(EExpr(b).data(t, b));
				}
			} else {
				// A token right after a value ends the expression, except a negative number: x -1
				// is split back into "-" and "1" and read as x - 1.
				if (ws.lastIsValue()) {
					if (isNegativeNumber(t.token)) {//negative number
						b.pushBack(new Token(TokenType.IDENTIFIER, t.token
								.substring(1)));
						b.pushBack(new Token(TokenType.OPERATOR, "-"));
						continue;
					} else {
						b.pushBack(t);
						break;
					}
				}
				if (t.isString()) {
					ws.add(EExpr(b).str(t.token));
				} else if (t.es("switch")) {
					List<EExpr> r = new ArrayList();
					b.pushBack(t);
					if (!_switch.testAccept(r, b, null)) {
						U.panic("bug");
					}
					Etc.confirm(r.size() == 1, "bug");
					ws.add(r.get(0));
				} else if (t.isIdentifier()) {
					Token nt = b.peekNoSpaceNoComment();
					if (nt.equalsString("(")) {
						b.confirmNext("(");
						List<EExpr> params = readBody(b, ARG_ENDS
								, "funcCallParams");
						b.confirmNext(")");
						ws.add(EExpr(b).funcCall(t.token, params));
					} else {
						ws.add(EExpr(b).identifier(t.token));
						if (Keywords.data.contains(t.token)) {
							error(String
									.format("keyword '%s' cannot be used as identifier"
											, t.token), b.pos());
						}
					}
				} else if (t.equalsString("!")) {
					// "!" applies to the whole following expression, so !a && b becomes not(a &&
					// b).
					ws.add(EExpr(b).not(readExpr(b)));
				} else if (t.equalsString("(")) {
					ws.add(readExpr(b));
					b.confirmNext(")");
				} else if (t.equalsString("->")) {
					List<EExpr> r = new ArrayList();
					b.pushBack(t);
					// A lambda is read as a "->" keyword block with any number of parameters, then
					// retyped as lambda.
					if (!ExprBase.baseBlock(null, "->", -1, r, b, null)) {
						error(String
								.format("expect lambda but failed to parse")
								, b.pos());
					}
					Etc.confirm(r.size() == 1, "bug");
					EExpr e = r.get(0);
					e.type = EExprType.lambda;
					ws.add(e);
				} else {
					error(
							String.format("unexpected '%s', need Expr", t)
							, b.pos());
				}
			}
		}
		if (ws.stack.isEmpty()) {
			return null;
		} else {
			return ws.tryReduceAll();
		}

	}

	/**
	 * Any token Float.parseFloat reads as below zero counts, such as "-2.5"; parse failures give
	 * false.
	 */
	private static boolean isNegativeNumber(String token) {
		try {
			float f = Float.parseFloat(token);
			return f < 0;
		} catch (Exception e) {
			return false;
		}
	}

	static _switch _switch = new _switch();
	static List<String> ops = Arrays.asList(new String[] { "=", "+", "-", "*",
			"/", "%", "^", ">>", "<<", "&", "|", "&&", "||", ">", "<", ">=",
			"<=", "==", "!=" });

	/**
	 * Priorities line up with ops by index: "=" lowest at -10, "&&" and "||" at -2, comparisons at
	 * -1, "+" and "-" at 0, "*", "/", "%" at 1, "^" at 2, shifts at 3, "&" and "|" at 4. The
	 * static block checks that both arrays have the same length.
	 */
	static int[] prio = new int[] { -10, 0, 0, 1, 1, 1, 2, 3, 3, 4, 4, -2, -2,
			-1, -1, -1, -1, -1, -1 };
	static {
		if (prio.length != ops.size()) Etc.panic("bug");
	}

	private static boolean matchAnyOp(Token t) {
		return ops.contains(t.token);
	}

	public static String deStr(String k) {
		// The first character must be a double quote, apostrophe or backquote; the last character
		// is dropped unchecked.
		Etc.confirm("\"'`".indexOf(k.charAt(0)) >= 0, "bug");
		return k.substring(1, k.length() - 1);
	}

}
