/*
 * Implementations test whether the next tokens start their statement; _if, on a match, consumes
 * them, adds its EExpr to stms and returns true.
 */
package neoe.textfrog.parse.expr;

import java.util.List;

import neoe.textfrog.parse.EExpr;
import neoe.token.Token;
import neoe.token.Tokens;

public interface ExprAccept {
	boolean testAccept(List<EExpr> stms, Tokens tokenizer, List<Token> tmpBuff);
}
