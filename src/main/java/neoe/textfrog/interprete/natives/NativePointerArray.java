/*
 * Holds a fixed number of 64-bit little-endian slots in a direct byte buffer. The buffer is either
 * newly allocated or laid over an existing address through FFI.wrapAddress. Slot i sits at byte
 * offset i * 8. set and get move the buffer's shared position to that offset before each access.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import neoe.util.Etc;

public class NativePointerArray {

	public ByteBuffer bb;
	private int cnt;

	public int size() {
		return cnt;
	}

	/**
	 * Bytes per slot; slot i starts at i * U, so slot 3 starts at byte 24.
	 */
	static final int U = 8;
	public NativePointerArray(int cnt) {
		this.cnt = cnt;
		// Capacity is cnt * 8 bytes, so cnt = 4 gives a 32-byte buffer.
		bb = ByteBuffer.allocateDirect(cnt * U).order(ByteOrder.LITTLE_ENDIAN);
	}

	public NativePointerArray(int cnt, long address) {
		this.cnt = cnt;
		bb = FFI.wrapAddress(address, cnt * U).order(ByteOrder.LITTLE_ENDIAN);
	}

	public long addr() throws Exception {
		return FFI.getAddr(bb);
	}

	public long addrAt(int i) throws Exception {
		checkBound(i);
		// Adds the slot's byte offset to the buffer's base address, so addrAt(2) is the base plus
		// 16.
		return FFI.getAddr(bb) + i * U;
	}

	public void set(int i, long v) throws Exception {
		checkBound(i);
		bb.position(i * U);
		bb.putLong(v);
	}

	public long get(int i) {
		checkBound(i);
		bb.position(i * U);
		return bb.getLong();
	}

	/**
	 * Accepts only indexes in [0, cnt) and sends any other index to Etc.panic, with the offending
	 * value in the message.
	 */
	private void checkBound(int i) {
		if (i < 0) {
			Etc.panic(String.format("index(%d) cannot < 0", i));
		}
		if (i >= cnt) {
			Etc.panic(String.format("index(%d) cannot >= len(%d)", i, cnt));
		}
	}

}
