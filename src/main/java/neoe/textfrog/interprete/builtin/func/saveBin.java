/*
 * Builtin that dumps a span of native memory to a file: a raw address and a byte count are wrapped
 * by FFI as a ByteBuffer, which is written through the file's channel.
 */
package neoe.textfrog.interprete.builtin.func;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

/**
 * saveBin(ptr,size,filepath)
 * */
public class saveBin extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 3);
		var addr = (long) env.getParamValue(e, 0, long.class);
		var size = (int) env.getParamValue(e, 1, int.class);
		var path = env.getParamValue(e, 2, String.class);
		ByteBuffer dbb = FFI.wrapAddress(addr, size);
		// FileOutputStream truncates an existing file, and try-with-resources closes the channel
		// and the stream even when write throws.
		try (FileOutputStream os = new FileOutputStream(path); FileChannel fc = os.getChannel()) {
			fc.write(dbb);
		}
		// The logged size is the wrapped buffer's capacity, the size argument.
		log.getLog().logs0("saveBin %,d bytes to %s", dbb.capacity(), path);
	}

}
