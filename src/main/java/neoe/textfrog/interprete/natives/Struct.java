/*
 * Reads and writes the fields of a named layout inside a little-endian byte buffer, driven by the
 * layout map's "size" and "members" entries. getInstance parses a layout once per name and caches
 * the result. Later calls return copies that share the parsed member table but have no buffer.
 * initDBB allocates that buffer on first use unless a caller has assigned a slice. get and set
 * find a field by its offset and pick the access width from its element size and type name.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import neoe.textfrog.Main;
import neoe.token.U;
import neoe.util.Etc;

public class Struct {
	/**
	 * When true, trySetStruct checks the source length, and toDBB rewinds the buffer before
	 * returning it.
	 */
	private static final boolean checkBB = true;

	public int size;

	public int size() {
		return size;
	}

	/**
	 * Maps each member name to its entry list, in declaration order.
	 */
	Map<String, List> fp;

	/**
	 * The copy shares fp and members with the cached instance instead of duplicating them, and
	 * leaves bb unset.
	 */
	private Struct copy() {
		Struct re = new Struct(strname, spec);
		re.size = this.size;
		re.fp = this.fp;
		re.members = this.members;
		return re;
	}
	List<List> members;

	private Map spec;

	private String strname;

	/**
	 * Keyed by struct name only. A different spec passed later under a known name is ignored in
	 * favour of the first one parsed.
	 */
	static Map<String, Struct> cache = new HashMap<String, Struct>();

	/**
	 * The first call for a name returns the cached instance itself; only later calls get copies.
	 */
	public static synchronized Struct getInstance(String strname, Map spec) {
		Struct re = cache.get(strname);
		if (re == null) {
			re = new Struct(strname, spec);
			re.initMembers();
			cache.put(strname, re);
			return re;
		} else {
			Struct re2 = re.copy();
			re2.bb = null;
			return re2;
		}
	}

	private Struct(String strname, Map spec) {

		this.strname = strname;
		this.spec = spec;
	}

	private void initMembers() {
		size = toInt(spec.get("size"));
		members = (List) spec.get("members");
		fp = new LinkedHashMap();
		for (Object x : members) {
			List xf = (List) x;
			String name = (String) xf.get(0);
			fp.put(name, xf);
		}
	}

	/**
	 * Accepts numbers or decimal strings, so a layout may give a size as 16 or as "16". Any other
	 * type goes to Etc.panic.
	 */
	public static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else if (value instanceof String) {
			return Integer.parseInt((String) value);
		} else {
			Etc.panic("cannot toInt() " + value.getClass());
			return 0;
		}
	}

	public ByteBuffer bb;

	public long addr() throws Exception {
		initDBB();
		return FFI.getAddr(bb);
	}

	public Object get(String n) throws Exception {
		initDBB();
		List member = fp.get(n);
		if (member == null) {
			Etc.panic(String.format("cannot find struct %s.%s", strname, n));
		}
		// Entry index 1 is the field's byte offset; positioning here makes the relative reads
		// below start at the field.
		bb.position(num(member, 1));
		int size = num(member, 3);
		int elcount = num(member, 4);
		// Any field whose element count is not 1 comes back as a StructMember view instead of a
		// value.
		if (elcount != 1) {
			return new StructMember(this, n);
		}
		String type = (String) member.get(2);
		// When the type name is itself a known struct, the field comes back as a Struct over a
		// slice of re.size bytes at the field's offset, so nested writes reach this struct's
		// memory.
		Map sdef = (Map) ((Map) Main.G.get("struct")).get(type);
		if (sdef != null) {
			Struct re = getInstance(type, sdef);
			re.bb = bb.slice(bb.position(), re.size).order(
					ByteOrder.LITTLE_ENDIAN);
			return re;
		} else {
			// The element size picks the width. At 4 and 8 bytes, only the exact names "float" and
			// "double" read floating point; other types read a signed int or long.
			if (size == 1) {
				return bb.get();
			} else if (size == 2) {
				return bb.getShort();
			} else if (size == 4) {
				if (type.equals("float")) {
					return bb.getFloat();
				} else {
					return bb.getInt();
				}
			} else if (size == 8) {
				if (type.equals("double")) {
					return bb.getDouble();
				} else {
					return bb.getLong();
				}
			} else {
				U.panic("cannot get, size=" + size);
				return null;
			}
		}
	}

	// member entry layout: [name, offset, type, element size, element count]
	public static int num(List member, int i) {
		return toInt(member.get(i));
	}

	public void set(String n, Object v) throws Exception {
		initDBB();
		List member = fp.get(n);
		if (member == null) {
			Etc.panic(String.format("cannot find struct %s.%s", strname, n));
		}
		bb.position(num(member, 1));
		int size = num(member, 3);
		int elcount = num(member, 4);
		// Only single-element fields can be set here; array elements are written through
		// StructMember.set.
		if (elcount != 1) {
			U.panic(String.format(
					"too complicated set %s.%s[%d], please check", strname, n,
					elcount));
		}
		String type = (String) member.get(2);
		if (size == 1) {
			bb.put(((Number) v).byteValue());
		} else if (size == 2) {
			bb.putShort(((Number) v).shortValue());
		} else if (size == 4) {
			if (type.equals("float")) {
				bb.putFloat(((Number) v).floatValue());
			} else {
				bb.putInt(((Number) v).intValue());
			}
		} else if (size == 8) {
			// For 8-byte fields, "double" and "long" are written directly, and "*" goes to
			// FFI.putPointer. Any other type must be a matching Struct value.
			if (type.equals("double")) {
				bb.putDouble(((Number) v).doubleValue());
			} else if (type.equals("long")) {
				bb.putLong(((Number) v).longValue());
			} else if (type.equals("*")) {
				FFI.putPointer(bb, v);
			} else if (!trySetStruct(bb, type, size, v)) {
				U.panic("unexpected type: " + type + ", v=" + v.getClass());
			}
		} else {
			// Sizes other than 1, 2, 4 and 8 are accepted only for nested struct values.
			if (!trySetStruct(bb, type, size, v)) {
				U.panic("cannot set, size=" + size);
			}
		}
	}

	/**
	 * Copies a whole struct value into bb at its current position. Returns false without writing
	 * when v is not a Struct, so the caller reports the mismatch. The source must have the same
	 * name and size as the field.
	 */
	private static boolean trySetStruct(ByteBuffer bb, String type, int size,
			Object v) {
		if (!(v instanceof Struct)) {
			return false;
		}
		Struct st = (Struct) v;
		st.initDBB();
		if (!st.strname.equals(type) || size != st.size) {
			U.panic(String.format("struct type not match %s(%d) <= %s(%d)",
					type, size, st.strname, st.size));
		}
		if (checkBB) {
			// Rewinds the source so the copy starts at its byte 0; a position left behind by an
			// earlier get would otherwise shorten it.
			st.bb.rewind();
			if (st.bb.remaining() != size) {
				U.panic(String.format(
						"struct copy expect %d bytes but got %d(%s) bytes",
						size, st.bb.remaining(), st.strname));
			}
		}
		bb.put(st.bb);
		return true;
	}

	public synchronized void initDBB() {
		if (bb == null) {
			bb = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
			// sanity check that the fresh direct buffer is zero-filled
			final int count = this.size;
			int notZero = 0;
			for (int i = 0; i < count; i++) {
				if (bb.get() != 0) {
					notZero++;
				}
			}
			// clear() puts the position back to 0 and the limit to capacity after the scan moved
			// them, so the first field access starts clean.
			bb.clear();
			if (notZero != 0) {
				Etc.panic("allocateDirect not fill zero?");
			}
		}
	}

	/**
	 * Gives out the struct's own buffer, not a copy, rewound to 0 while checkBB is true.
	 */
	public ByteBuffer toDBB() {
		initDBB();
		if (checkBB) {
			bb.rewind();
		}
		return bb;
	}
}
