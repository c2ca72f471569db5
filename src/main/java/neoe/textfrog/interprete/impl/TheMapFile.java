/*
 * Maps a whole file read-only so native code can read it by address: addr returns the mapping's
 * raw address through FFI, and size returns the length measured when the file was opened.
 */
package neoe.textfrog.interprete.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import neoe.textfrog.interprete.natives.FFI;
import neoe.util.Etc;

public class TheMapFile {
    private FileInputStream in;

    private MappedByteBuffer bb;
    private long size;

    public TheMapFile(String fname) throws IOException {
	in = new FileInputStream(fname);
	size = new File(fname).length();
	try {
	    bb = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, size);
	} catch (Exception e) {
	    // The stream is closed before rethrowing, so a failed mapping leaves no open descriptor.
	    in.close();
	    throw e;
	}
	if (!bb.isDirect())
	    Etc.panic("why");

    }

    public void close() throws IOException {
	in.close();
	bb = null;
    }

    public long addr() throws Exception {
	return FFI.getAddr(bb);
    }

    public long size() throws Exception {
	return size;
    }
}
