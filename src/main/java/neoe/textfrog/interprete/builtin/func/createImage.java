/*
 * Builtin createImage(width, height) that returns a new BufferedImage of type TYPE_4BYTE_ABGR,
 * four bytes per pixel including alpha; numeric arguments are cut to int with intValue, so 10.7
 * becomes 10.
 */
package neoe.textfrog.interprete.builtin.func;

import java.awt.image.BufferedImage;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

/** data=createImage(width,height) */
public class createImage extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {
	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 2);
		var w = env.getParamValue(expr, 0, Number.class);
		var h = env.getParamValue(expr, 1, Number.class);
		expr.rt().ret = new BufferedImage(w.intValue(), h.intValue(), BufferedImage.TYPE_4BYTE_ABGR);
	}

}
