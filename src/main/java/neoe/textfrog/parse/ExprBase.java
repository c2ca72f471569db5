/*
 * Helpers for keyword statements, each building on the last: keyword matches the word and appends
 * a keyword node, baseCall then reads parameters, and baseBlock then reads a braced body.
 */
package neoe.textfrog.parse;

import java.util.List;

import neoe.textfrog.parse.expr.ExprAccept;
import neoe.textfrog.parse.expr.ExprExec;
import neoe.token.Token;
import neoe.token.Tokens;

public class ExprBase {
	public static boolean keyword(ExprAccept self, String keyword, List<EExpr> e
			, Tokens b, List<Token> exist) {
		Token p = b.peekNoSpaceNoComment();
		if (!p.equalsString(keyword)) return false;
		b.confirmNext(keyword);
		EExpr _e = PU.EExpr(b).keyword(keyword);
		_e.inst = (ExprExec) self;
		e.add(_e);
		return true;
	}

	/**
	 * Parentheses are optional; argCount fixes how many parameters are read, and a negative count
	 * reads until ")" or "{".
	 */
	public static boolean baseCall(ExprAccept self, String keyword,
			int argCount, List<EExpr> e, Tokens b, List<Token> exist) {
		if (!keyword(self, keyword, e, b, exist)) return false;
		updateLastExpr(e, EExprType.keyCall);
		b.ignoreNext("(");
		List<EExpr> params = PU.readParams(argCount, b);
		b.ignoreNext(")");
		e.get(e.size() - 1).params = params;
		return true;
	}

	private static void updateLastExpr(List<EExpr> e, EExprType t) {
		EExpr _e = e.get(e.size() - 1);
		_e.type = t;
	}

	public static boolean baseBlock(ExprAccept self, String keyword,
			int argCount, List<EExpr> e, Tokens b, List<Token> exist) {
		if (!baseCall(self, keyword, argCount, e, b, exist)) return false;
		updateLastExpr(e, EExprType.keyBlock);
		// Unlike the parentheses, the braces around the body are required.
		b.confirmNext("{");
		List<EExpr> body = PU.readBody(b, PU.BODY_ENDS,
				"baseBlock:" + keyword);
		b.confirmNext("}");
		EExpr _e = e.get(e.size() - 1);
		_e.body = body;
		return true;
	}

}
