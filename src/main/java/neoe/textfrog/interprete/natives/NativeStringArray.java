/*
 * Keeps a direct little-endian table of 8-byte slots, one per string. set stores the address
 * FFI.allocString returns for the text, and getJavaString passes a slot's stored value to
 * FFI.copyString.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NativeStringArray {

	private ByteBuffer bb;

	static final int U = 8;

	public NativeStringArray(int cnt) {
		bb = ByteBuffer.allocateDirect(cnt * U).order(ByteOrder.LITTLE_ENDIAN);
	}

	public long addr() throws Exception {
		return FFI.getAddr(bb);
	}

	public String getJavaString(int i) {
		return FFI.copyString(get(i));
	}

	public void set(int i, String s) throws Exception {
		long addr = FFI.allocString(s);
		// No bounds check here: an index at or past the slot count fails in position or putLong.
		bb.position(i * U);
		bb.putLong(addr);

	}

	public long get(int i) {
		bb.position(i * U);
		return bb.getLong();
	}

}
