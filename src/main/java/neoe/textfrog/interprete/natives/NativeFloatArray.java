/*
 * Holds a float array in native memory, either a new little-endian direct buffer or a view of size
 * floats at addr. get and set move the position to idx*4, so putFloat, putFloats and putInt
 * continue from wherever the last access left off.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class NativeFloatArray {
    private ByteBuffer bb;
    private int size;
    final static int U = 4;

    public int size() {
	return size;
    }

    public NativeFloatArray(int size) {
	this.size = size;
	bb = ByteBuffer.allocateDirect(size * U).order(ByteOrder.LITTLE_ENDIAN);
    }

    public NativeFloatArray(int size, long addr) {
	this.size = size;
	bb = FFI.wrapAddress(addr, size * U).order(ByteOrder.LITTLE_ENDIAN);
    }

    public long addr() throws Exception {
	return FFI.getAddr(bb);
    }

    public NativeFloatArray putFloat(float v) {
	bb.putFloat(v);
	return this;
    }

    public NativeFloatArray putFloats(List<Float> vs) {
	for (Float v : vs) {
	    bb.putFloat(v);
	}
	return this;
    }

    public NativeFloatArray putInt(int v) {
	bb.putInt(v);
	return this;
    }

    /**
     * idx 3 covers bytes 12..15. An index whose offset is past the limit makes position throw
     * IllegalArgumentException.
     */
    public float get(int idx) {
	bb.position(idx * U);
	return bb.getFloat();
    }

    public void set(int idx, float v) throws Exception {
	bb.position(idx * U);
	bb.putFloat(v);
    }

    public long addrAt(int idx) throws Exception {
	return FFI.getAddr(bb) + idx * U;
    }
}
