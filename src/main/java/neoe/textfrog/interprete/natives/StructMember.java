/*
 * Gives indexed access to one array field of a Struct, looking up the field's entry on every call.
 * Element i sits at the field offset plus i times the element size. Elements whose type names a
 * known struct come back as Struct views over slices of the parent buffer; scalars are read or
 * written in place. These methods use st.bb without calling initDBB, so the parent's buffer must
 * already exist.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

import neoe.textfrog.Main;
import neoe.util.Etc;

public class StructMember {

	private String n;
	private Struct st;

	public StructMember(Struct st, String n) {
		this.st = st;
		this.n = n;
	}

	public long addr() throws Exception {
		List member = st.fp.get(n);
		// Address of element 0: the parent buffer's base plus the field offset.
		return FFI.getAddr(st.bb) + Struct.num(member, 1);
	}

	public Object at(int i) throws Exception {
		List member = st.fp.get(n);
		String type = (String) member.get(2);
		int size = Struct.num(member, 3);
		int elcount = Struct.num(member, 4);
		// Valid indexes run from 0 to elcount - 1.
		if (i < 0 || i >= elcount) {
			Etc.panic(String.format("at(%d) out of range [0..%d]", i, elcount));
		}
		// With offset 8, element size 4 and index 3, the element starts at byte 20.
		int p = Struct.num(member, 1) + size * i;
		Map sdef = (Map) ((Map) Main.G.get("struct")).get(type);
		if (sdef != null) {
			Struct re = Struct.getInstance(type, sdef);
			re.bb = this.st.bb.slice(p, size).order(ByteOrder.LITTLE_ENDIAN);
			return re;
		} else {
			// Same width rules as Struct.get: float and double only by exact type name, and other
			// 4- and 8-byte types as int and long.
			switch (size) {
			case 1:
				st.bb.position(p);
				return st.bb.get();
			case 2:
				st.bb.position(p);
				return st.bb.getShort();
			case 4:
				st.bb.position(p);
				if ("float".equals(type)) {
					return st.bb.getFloat();
				} else {
					return st.bb.getInt();
				}
			case 8:
				st.bb.position(p);
				if ("double".equals(type)) {
					return st.bb.getDouble();
				} else {
					return st.bb.getLong();
				}
			default:
				Etc.panic("what type? " + size);
				return 0;
			}
		}
	}

	public Object set(int i, Object v) throws Exception {
		List member = st.fp.get(n);
		String type = (String) member.get(2);
		int size = Struct.num(member, 3);
		int elcount = Struct.num(member, 4);
		if (i < 0 || i >= elcount) {
			Etc.panic(String.format("x[Y](%d) out of range [0..%d]", i, elcount));
		}
		int p = Struct.num(member, 1) + size * i;
		Map sdef = (Map) ((Map) Main.G.get("struct")).get(type);
		if (sdef != null) {
			Struct re = Struct.getInstance(type, sdef);
			re.bb = this.st.bb.slice(p, size).order(ByteOrder.LITTLE_ENDIAN);
			Etc.panic("not impl");
		} else {
			// Scalar elements are written with those same width rules, and v must be a Number.
			switch (size) {
			case 1:
				st.bb.position(p);
				st.bb.put(((Number) v).byteValue());
				break;
			case 2:
				st.bb.position(p);
				st.bb.putShort(((Number) v).shortValue());
				break;
			case 4:
				st.bb.position(p);
				if ("float".equals(type)) {
					st.bb.putFloat(((Number) v).floatValue());
				} else {
					st.bb.putInt(((Number) v).intValue());
				}
				break;
			case 8:
				st.bb.position(p);
				if ("double".equals(type)) {
					st.bb.putDouble(((Number) v).doubleValue());
				} else {
					st.bb.putLong(((Number) v).longValue());
				}
				break;
			default:
				Etc.panic("what type? " + size);
				return 0;
			}
		}
		// Returns the argument, not the stored value: writing 300 to a 1-byte element stores 44
		// but returns 300.
		return v;
	}

}
