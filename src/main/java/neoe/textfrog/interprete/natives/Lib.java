/*
 * Runs a call in interpreted code as a C function when its name appears in Main.G's
 * "headerFuncTypeMap", which maps library name to function name to type string. exec resolves and
 * caches the address, packs the evaluated arguments into a little-endian block sized from the type
 * string, and calls myffiCall, storing the raw long result unless the return type is 'v'. getAt
 * and setAt give indexed access to the native array types and return false for other objects.
 */
package neoe.textfrog.interprete.natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.LibNative;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.PU;
import neoe.token.U;
import neoe.util.Etc;

/**
 * load c lib
 * 
 *
 */
public class Lib {

    /**
     * Returns false when no library declares funcName. Library "m" is loaded as libm.so, and "c"
     * as libc.so.6.
     */
    public static boolean exec(Env env, EExpr e) throws Exception {
	String funcName = e.name;
	Map<String, Map<String, String>> ffName2Macro = (Map<String, Map<String, String>>) Main.G
		.get("headerFuncTypeMap");
	String[] out = new String[1];
	String macro = (String) findFunc(ffName2Macro, funcName, out);
	if (macro == null)
	    return false;
	if (macro.contains("?"))
	    PU.error("has unknown type in result, please fix it", e.pos);
	String funcKey = out[0] + "." + funcName;
	Long addr = funcMap.get(funcKey);
	String dlname = String.format("lib%s.so", out[0]);
	if (out[0].equals("c")) {
	    dlname = "libc.so.6";
	}
	if (addr == null) {
	    addr = FFI.findFunc(dlname, funcName);
	    if (addr == 0) {
		Etc.panic("unable to load lib func " + funcKey);
	    }
	    funcMap.put(funcKey, addr);
	}
	// The argument count must be the type length minus one: "vi*" needs two parameters.
	if (e.params.size() != macro.length() - 1)
	    PU.error(
		    String.format("need %d param but got %s", macro.length() - 1,
			    e.params.size()),
		    e.pos);
	// A fresh block is allocated on each call; for "vi*" it is 4+8 = 12 bytes.
	ByteBuffer bb = ByteBuffer.allocateDirect(getSize(macro.substring(1)))
		.order(ByteOrder.LITTLE_ENDIAN);
	int idx = 1;
	for (EExpr p : e.params) {
	    addObjToC(bb, env.getValue(p), macro.charAt(idx++));
	}
	// The address passed to C is the buffer's base, so the packed bytes start there whatever the
	// position.
	bb.rewind();
	long argsAddr = FFI.getAddr(bb);
	long lr = LibNative.myffiCall(addr, macro, argsAddr);
	if (macro.charAt(0) != 'v') {
	    e.rt().ret = lr;
	}
	return true;
    }

    /**
     * Uses the same size table as FFI.prepareParam: c and b take 1, s takes 2, i and f take 4, l,
     * d and * take 8, and any other character panics.
     */
    private static int getSize(String type) {
	int ps = 0;
	for (int i = 0; i < type.length(); i++) {
	    char c = type.charAt(i);
	    ps += getSize(c);
	}
	return ps;
    }

    private static int getSize(char c) {
	int pt;
	switch (c) {
	case 'c':
	case 'b':
	    pt = 1;
	    break;
	case 's':
	    pt = 2;
	    break;
	case 'i':
	case 'f':
	    pt = 4;
	    break;
	case 'l':
	case 'd':
	case '*':
	    pt = 8;
	    break;
	default:
	    pt = 0;
	}
	if (pt == 0)
	    Etc.panic("bad type " + c);
	return pt;
    }

    /**
     * Takes the first library in the map's iteration order that declares fn, writes its name
     * (renamed through Main.G "libMap" if present) to out[0], and returns the type string.
     */
    private static Object findFunc(Map<String, Map<String, String>> ffName2Macro,
	    String fn, String[] out) {

	for (Object libname : ffName2Macro.keySet()) {
	    Object macro = ffName2Macro.get(libname).get(fn);
	    if (macro != null) {
		String name = libname.toString();
		Map libMap = (Map) Main.G.get("libMap");
		if (libMap != null) {
		    String libFile = (String) libMap.get(name);
		    if (libFile != null)
			name = libFile;
		}
		out[0] = name;
		return macro;
	    }
	}
	return null;
    }

    /**
     * Differs from FFI's version only for 'l', which also takes pointer-like objects through
     * putPointer.
     */
    private static void addObjToC(ByteBuffer bb, Object v, char t) throws Exception {
	switch (t) {
	case 'c':
	case 'b':
	    bb.put(((Number) v).byteValue());
	    break;
	case 's':
	    bb.putShort(((Number) v).shortValue());
	    break;
	case 'i':
	    bb.putInt(((Number) v).intValue());
	    break;
	case 'f':
	    bb.putFloat(((Number) v).floatValue());
	    break;
	case 'l':
	    // a long slot may also carry a pointer
	    if (v instanceof Number) {
		bb.putLong(((Number) v).longValue());
		break;
	    }
	    FFI.putPointer(bb, v);
	    break;
	case 'd':
	    bb.putDouble(((Number) v).doubleValue());
	    break;
	case '*':
	    FFI.putPointer(bb, v);
	    break;
	default:
	    Etc.panic(String.format("cannot convert `%s` to c type", t));
	}
    }

    /**
     * Writes v at element offset and returns true, or returns false for unhandled objects. Values
     * are narrowed to the array's type, so 3.7 stored into an int array becomes 3.
     */
    public static boolean setAt(Env env, EExpr a, Object p, int offset,
	    Object v) throws Exception {
	if (p instanceof NativeStringArray) {
	    ((NativeStringArray) p).set(offset, v.toString());
	} else if (p instanceof NativeIntArray) {
	    ((NativeIntArray) p).set(offset, ((Number) v).intValue());
	} else if (p instanceof NativePointerArray) {
	    ((NativePointerArray) p).set(offset, ((Number) v).longValue());
	} else if (p instanceof NativeStructArray) {
	    Etc.panic("TODO set NativeStructArray[x]");
	} else if (p instanceof NativeFloatArray) {
	    ((NativeFloatArray) p).set(offset, ((Number) v).floatValue());
	} else if (p instanceof StructMember) {
	    StructMember m = (StructMember) p;
	    m.set(offset, (Number) v);
	} else
	    return false;
	return true;

    }

    /**
     * Caches addresses under "library.function" keys; a name found in two libraries is cached
     * separately for each.
     */
    static Map<String, Long> funcMap = new HashMap<>();

    /**
     * offset is truncated through intValue, so 2.9 reads element 2. A StructMember is not handled
     * here and returns false.
     */
    public static boolean getAt(Env env, EExpr e, Object p, Object offset)
	    throws Exception {
	if (!(offset instanceof Number)) {
	    U.panic("expect Number but get " + offset.getClass());
	}
	int i = ((Number) offset).intValue();
	if (p instanceof NativeStringArray) {
	    e.rt().ret = ((NativeStringArray) p).getJavaString(i);
	} else if (p instanceof NativeIntArray) {
	    e.rt().ret = ((NativeIntArray) p).get(i);
	} else if (p instanceof NativePointerArray) {
	    e.rt().ret = ((NativePointerArray) p).get(i);
	} else if (p instanceof NativeStructArray) {
	    e.rt().ret = ((NativeStructArray) p).get(i);
	} else if (p instanceof NativeFloatArray) {
	    e.rt().ret = ((NativeFloatArray) p).get(i);
	} else
	    return false;
	return true;
    }

}
