/*
 * Runs script method calls against a Graphics2D. A few drawing names are handled here, with
 * numeric arguments read through the environment. Every other name goes to generic Java
 * delegation. After a branch completes, the call's result is set to the same Graphics2D, so script
 * calls can be chained.
 */
package neoe.textfrog.interprete.builtin.internal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.parse.EExpr;
import neoe.util.Etc;

public class Graphics2DHandle {

	public static void exec(Env env, EExpr expr, Graphics2D g) throws Exception {
		switch (expr.name) {
			case "dispose": {
				g.dispose();
				break;
			}
			case "color": {
				var c = env.getParamValue(expr, 0, Number.class).intValue();// RGB
				g.setColor(new Color(c));
				break;
			}
			case "colorA": {
				var c = env.getParamValue(expr, 0, Number.class).intValue();// ARGB
				// The true flag keeps the top byte as alpha, so 0x80FF0000 gives half-transparent
				// red; the plain "color" case ignores that byte and paints opaque.
				g.setColor(new Color(c, true));
				break;
			}
			case "fill": {
				g.fillRect(toInt(env, expr, 0), toInt(env, expr, 1), toInt(env, expr, 2), toInt(env, expr, 3));
				break;
			}
			case "drawSubImage1": {
				var img = env.getParamValue(expr, 0, Image.class);
				var dx1 = toInt(env, expr, 1);
				var dy1 = toInt(env, expr, 2);
				var sx1 = toInt(env, expr, 3);
				var sy1 = toInt(env, expr, 4);
				var wh = toInt(env, expr, 5);
				var hh = toInt(env, expr, 6);
				// The same width and height size both the destination and the source rectangles,
				// so the copy is never scaled. For example, with dx1=10 and wh=32, x 10..42 is
				// filled from source columns sx1..sx1+32.
				g.drawImage(img, dx1, dy1, dx1 + wh, dy1 + hh, sx1, sy1, sx1 + wh, sy1 + hh, null);
				break;
			}
			default: {
				var ok = JavaObjDelegate.delegateJava(env, g, expr);
				if (!ok) {
					Etc.panic(String.format("unknown method:list.%s() of %s at %s", expr.name, g.getClass(),
							expr.pos));
				}
			}

		}
		expr.rt().ret = g;
	}

	private static int toInt(Env env, EExpr expr, int nth) throws Exception {
		return env.getParamValue(expr, nth, Number.class).intValue();
	}
}
