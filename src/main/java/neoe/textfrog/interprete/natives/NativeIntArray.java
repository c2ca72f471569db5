/*
 * Holds an int array in native memory, 4 little-endian bytes per element, either newly allocated
 * or viewing size ints at addr. get and set position at idx*4, so idx 2 covers bytes 8..11.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NativeIntArray {
    private ByteBuffer bb;
    final static int U = 4;

    public NativeIntArray(int size) {
	bb = ByteBuffer.allocateDirect(size * U).order(ByteOrder.LITTLE_ENDIAN);
    }

    public NativeIntArray(int size, long addr) {
	bb = FFI.wrapAddress(addr, size * U).order(ByteOrder.LITTLE_ENDIAN);
    }

    public long addr() throws Exception {
	return FFI.getAddr(bb);
    }

    public int get(int idx) {
	bb.position(idx * U);
	return bb.getInt();
    }

    public void set(int idx, int v) throws Exception {
	bb.position(idx * U);
	bb.putInt(v);
    }

    public long addrAt(int idx) throws Exception {
	return FFI.getAddr(bb) + idx * U;
    }
}
