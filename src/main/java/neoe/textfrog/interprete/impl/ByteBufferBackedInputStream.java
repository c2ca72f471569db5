/*
 * Adapts a ByteBuffer to an InputStream; each read advances the buffer's own position, so anyone
 * else using the buffer sees that position move.
 */
package neoe.textfrog.interprete.impl;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads a ByteBuffer from its position to its limit.
 */
public class ByteBufferBackedInputStream extends InputStream {
	private final ByteBuffer bb;

	public ByteBufferBackedInputStream(ByteBuffer bb) {
		this.bb = bb;
	}

	@Override
	public int read() {
		// The mask turns byte -1 into 255, so only the end of data returns -1.
		return bb.hasRemaining() ? bb.get() & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (!bb.hasRemaining()) {
			return -1;
		}
		len = Math.min(len, bb.remaining());
		bb.get(b, off, len);
		return len;
	}
}
