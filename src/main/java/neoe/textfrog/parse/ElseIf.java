/*
 * One else-if branch: the condition tested and the body run when it holds.
 */
package neoe.textfrog.parse;

import java.util.List;

public class ElseIf {

	public EExpr condition;
	public List<EExpr> body;

}
