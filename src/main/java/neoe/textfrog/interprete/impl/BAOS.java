package neoe.textfrog.interprete.impl;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream made with an initial buffer size and an initial count.
 */
public class BAOS extends ByteArrayOutputStream {

	public BAOS(int size, int count) {
		super(size);
		// Presetting count makes the first count bytes of buf read as already written.
		this.count = count;
	}
}
