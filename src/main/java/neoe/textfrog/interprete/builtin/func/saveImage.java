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
		var img = env.getParamValue(e, 0, BufferedImage.class);
		var path = env.getParamValue(e, 1, String.class);
		var f = new File(path);
		// Only a ".png" suffix selects PNG (case-sensitive); every other path, including ".PNG",
		// is written as JPG, whose writer takes no alpha, so the colours are copied to RGB.
		if (!path.endsWith(".png")) {
			var rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(img, 0, 0, null);
			img = rgb;
		}
		ImageIO.write(img, path.endsWith(".png") ? "PNG" : "JPG", f);
		// Returns the absolute path so the script knows where the file landed.
		e.rt().ret = f.getAbsolutePath();
	}
}
