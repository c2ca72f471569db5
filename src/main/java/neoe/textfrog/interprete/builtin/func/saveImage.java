package neoe.textfrog.interprete.builtin.func;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

/**
 * saveImage(img,path)
 * */
public class saveImage extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 2);
		var v1 = env.getParamValue(e, 0, BufferedImage.class);
		var path = env.getParamValue(e, 1, String.class);
		var f = new File(path);
		// Only a ".png" suffix selects PNG (case-sensitive); every other path, including ".PNG",
		// is written as JPG, whose writer takes no alpha, so the colours are copied to RGB.
		if (!path.endsWith(".png")) {
			var rgb = new BufferedImage(v1.getWidth(), v1.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(v1, 0, 0, null);
			v1 = rgb;
		}
		ImageIO.write(v1, path.endsWith(".png") ? "PNG" : "JPG", f);
		// Returns the absolute path so the script knows where the file landed.
		e.rt().ret = f.getAbsolutePath();
	}
}
