/*
 * Views cnt consecutive records of one named struct layout, taken from the "struct" table in
 * Main.G. The records sit in a little-endian buffer of cnt * record-size bytes. That buffer is
 * allocated lazily by initDBB unless the constructor wrapped an existing address. get(i) returns a
 * Struct over a slice of record i, so writes through it land in this array's memory.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import neoe.textfrog.Main;
import neoe.util.Etc;

public class NativeStructArray {

	private Map def;
	/**
	 * usize is one record's byte size, from the layout's "size" entry; cnt is the record count.
	 */
	private int usize, cnt;
	private String strname;
	ByteBuffer bb;

	public NativeStructArray(String strname, int cnt) {
		Map h = (Map) Main.G.get("struct");
		Map def = (Map) h.get(strname);
		if (def == null) {
			Etc.panic("unknown struct " + strname);
		}

		this.strname = strname;
		this.def = def;
		this.usize = Struct.toInt(def.get("size"));
		this.cnt = cnt;
	}

	public NativeStructArray(String strname, int cnt, long addr) {
		this(strname, cnt);
		bb = FFI.wrapAddress(addr, this.cnt * this.usize).order(
				ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Returns total bytes, not records: 3 records of 12 bytes give 36.
	 */
	public int size() {
		return cnt * usize;
	}

	public long addr() throws Exception {
		initDBB();

		return FFI.getAddr(bb);
	}

	public Struct get(int i) {
		initDBB();
		Struct re = Struct.getInstance(strname, def);
		// Record i starts at i * usize, so with usize 12, get(2) slices bytes 24 to 35. The order
		// is set again because a new slice is big-endian.
		re.bb = bb.slice(i * usize, usize).order(ByteOrder.LITTLE_ENDIAN);
		return re;
	}

	/**
	 * Synchronized so two first callers cannot each allocate a separate buffer.
	 */
	public synchronized void initDBB() {
		if (bb == null) {
			bb = ByteBuffer.allocateDirect(usize * cnt).order(
					ByteOrder.LITTLE_ENDIAN);
		}
	}
}
