/*
 * Built-in that decodes an image straight from native memory: it wraps the region as a ByteBuffer
 * through FFI, streams it into ImageIO and returns the image.
 */
package neoe.textfrog.interprete.builtin.func;

import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.impl.ByteBufferBackedInputStream;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class loadImageMem extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		// The size comes first and the address second, the reverse of the order FFI.wrapAddress
		// takes them.
		env.checkParamLength(expr, 2);
		int size =env.getParamValue(expr, 0, Number.class).intValue();
		long addr =env.getParamValue(expr, 1, Number.class).longValue();
		ByteBuffer bb = FFI.wrapAddress(addr, size);
		// ImageIO.read returns null when no installed reader can decode the bytes, so the result
		// can be null.
		expr.rt().ret = ImageIO.read(new ByteBufferBackedInputStream(bb));

	}

}
