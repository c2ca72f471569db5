/*
 * Bridges the interpreter to C functions through LibNative: findFunc loads the JNI library on
 * first use and resolves function addresses per library, and call or callAddr pack Java values
 * into a little-endian argument block that goes with a type string to myffiCall. The type string's
 * first character is the return type and each later one an argument type, sized in prepareParam
 * and written in addObjToC from the same character table. Strings, string lists and arrays are
 * copied into direct buffers held in keeps, and their addresses come from Buffer's private address
 * field. wrapAddress and the copyString methods go the other way, viewing native memory as a
 * ByteBuffer.
 */
package neoe.textfrog.interprete.natives;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.LibNative;
import neoe.util.Etc;
import neoe.util.Log;

public class FFI {
    /**
     * Per-thread map from block size in bytes to one reusable direct argument buffer. A block
     * built by prepareParam is overwritten by the same thread's next call that uses the same size.
     */
    static ThreadLocal<Map> cache = new ThreadLocal<>();
    public static boolean inited;

    /**
     * Private fields of java.nio.Buffer opened by reflection: reading address gives C a pointer
     * into a direct buffer, and writing address and capacity lets wrapAddress point a buffer at
     * foreign memory.
     */
    public static final Field address;
    public static final Field capacity;

    static {
	// A missing field becomes an AssertionError, so class initialization fails and later uses of
	// FFI cannot proceed.
	try {
	    address = Buffer.class.getDeclaredField("address");
	    address.setAccessible(true);
	    capacity = Buffer.class.getDeclaredField("capacity");
	    capacity.setAccessible(true);
	} catch (NoSuchFieldException e) {
	    throw new AssertionError(e);
	}
    }

    /**
     * Every buffer handed to native code as a string or array is kept here so it is never
     * collected while C may still hold its pointer; entries are never removed. Buffers are kept by
     * identity, since two with the same bytes are still two blocks of memory.
     */
    public static Set<ByteBuffer> keeps = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    static boolean init;
    /**
     * Maps library name to function name to address. Only the synchronized findFunc touches it,
     * which covers the plain HashMaps inside.
     */
    static Map<String, Map<String, Long>> funcs = new ConcurrentHashMap<>();

    /**
     * Copies the class-path resource to $neoebuild_base/.textfrog/lib only when no file exists
     * there, then loads it from that path. An existing file is kept as is. A missing resource
     * gives a null stream, and Files.copy then throws NullPointerException.
     */
    private static void loadJniLib(String lib) throws IOException {
	File dst = new File(System.getenv("neoebuild_base") + "/.textfrog/lib/" + lib);
	if (!dst.isFile()) {
	    dst.getParentFile().mkdirs();
	    try (var in = FFI.class.getClassLoader().getResourceAsStream(lib)) {
		Files.copy(in, dst.toPath());
	    }
	    Main.logger.logs0("loadJniLib copy to " + dst.getAbsolutePath());
	}
	System.load(dst.getAbsolutePath());
	Main.logger.logs0("loadJniLib %s(%,d bytes)", dst.getAbsoluteFile(), dst.length());
    }

    /**
     * Gives the start of the buffer's memory, whatever its position.
     */
    public static long getAddr(ByteBuffer bb) throws Exception {
	return FFI.address.getLong(bb);
    }

    /**
     * type[0] is the return type and each later character is one argument type; a one-character
     * type passes no argument block, so argsAddr stays 0.
     */
    public static long call(String libname, String fn, String type, Object... vs) throws Exception {
	// Panics on an unknown function before any argument is packed.
	Long f = findFunc(libname, fn);
	if (f == null || f == 0) {
	    Etc.panic("no such function:" + fn);
	}
	long argsAddr = 0;
	if (type.length() > 1) {
	    argsAddr = prepareParam(type, vs);
	}
	return LibNative.myffiCall(f, type, argsAddr);
    }

    /**
     * Calls a function by raw address, skipping the lookup and the zero check that call does.
     */
    public static long callAddr(long addr, String type, Object... vs) throws Exception {
	long argsAddr = 0;
	if (type.length() > 1) {
	    argsAddr = prepareParam(type, vs);
	}
	return LibNative.myffiCall(addr, type, argsAddr);
    }

    public static void initLib() throws IOException {
	if (inited)
	    return;
	inited = true;
	loadJniLib("libmyffi.so");
    }

    /**
     * Runs initLib first, so the JNI library is loaded before LibNative is used. Any non-null
     * result, including 0, is cached, so a function that is absent is not searched for again.
     */
    public static synchronized Long findFunc(String libname, String fn) throws IOException {
	initLib();
	Map<String, Long> fs = funcs.get(libname);
	if (fs == null) {
	    fs = new HashMap<>();
	    funcs.put(libname, fs);
	}
	Long old = fs.get(fn);
	if (old != null)
	    return old;
	// Prefers a copy under $neoebuild_base/.textfrog/lib; otherwise the bare name goes to
	// LibNative.findFunc.
	String libname2 = findLibFile(libname);
	Long r = LibNative.findFunc(libname2, fn);
	Log.logs("findFunc %s:%s=%s", libname2, fn, Log.addrStr(r));
	fs.put(fn, r);
	return r;
    }

    private static String findLibFile(String f) {
	String dir = System.getenv("neoebuild_base") + "/.textfrog/lib";
	File r = new File(dir, f);
	if (r.isFile())
	    return r.getAbsolutePath();

	return f;
    }

    /**
     * For type "lid" (return l, arguments i and d) the block is 4+8 = 12 bytes. The int goes at
     * offset 0 and the double at offset 4, with no alignment padding.
     */
    private static long prepareParam(String type, Object[] vs) throws Exception {
	// The value count must equal the type length minus one; type "lid" needs exactly two values.
	if (vs.length != type.length() - 1)
	    Etc.panic(String.format("%d!=%d", vs.length, type.length() - 1));
	int ps = 0;
	for (int i = 1; i < type.length(); i++) {
	    char c = type.charAt(i);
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
	    // Any character outside the table, including 'v', is rejected in an argument position.
	    if (pt == 0)
		Etc.panic("bad type " + c);
	    ps += pt;
	}
	ByteBuffer bb = getFrom(cache, ps);
	// clear puts the position back to 0, so a reused buffer is written from its start. Because the
	// buffer is exactly ps bytes, every old byte gets overwritten.
	bb.clear();
	int idx = 1;
	for (Object v : vs) {
	    addObjToC(bb, v, type.charAt(idx++));
	}
	return getAddr(bb);
    }

    /**
     * Numeric values are narrowed through Number: 300 with type 'b' is stored as the byte 44. A
     * value that is not a Number for a numeric type fails with ClassCastException.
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
	    bb.putLong(((Number) v).longValue());
	    break;
	case 'd':
	    bb.putDouble(((Number) v).doubleValue());
	    break;
	case '*':
	    putPointer(bb, v);
	    break;
	default:
	    Etc.panic(String.format("cannot convert `%s` to c type", t));
	}
    }

    /**
     * Writes 8 bytes. A Number is taken as a raw address. A String or List is first copied into
     * kept native memory. A Struct goes through toDBB and its buffer address is used. The native
     * array types and StructMember give their own addr. A null v falls to the last branch, where
     * v.getClass() throws NullPointerException.
     */
    public static void putPointer(ByteBuffer bb, Object v) throws Exception {
	if (v instanceof Number) {
	    bb.putLong(((Number) v).longValue());
	} else if (v instanceof String) {
	    bb.putLong(allocString((String) v));
	} else if (v instanceof List) {
	    bb.putLong(allocListString((List) v));
	} else if (v instanceof Struct) {
	    bb.putLong(getAddr((((Struct) v).toDBB())));
	} else if (v instanceof StructMember) {
	    StructMember m = (StructMember) v;
	    bb.putLong(m.addr());
	} else if (v instanceof NativeIntArray) {
	    NativeIntArray m = (NativeIntArray) v;
	    bb.putLong(m.addr());
	} else if (v instanceof NativeFloatArray) {
	    NativeFloatArray m = (NativeFloatArray) v;
	    bb.putLong(m.addr());
	} else if (v instanceof NativeStringArray) {
	    NativeStringArray m = (NativeStringArray) v;
	    bb.putLong(m.addr());
	} else if (v instanceof NativeStructArray) {
	    NativeStructArray m = (NativeStructArray) v;
	    bb.putLong(m.addr());
	} else if (v instanceof NativePointerArray) {
	    NativePointerArray m = (NativePointerArray) v;
	    bb.putLong(m.addr());
	} else
	    Etc.panic(String.format("cannot convert `%s` to c pointer type", v.getClass()));
    }

    /**
     * Builds a zero-terminated pointer array: n strings take (n+1)*8 bytes, so ["a","b"] gives 24
     * bytes holding two string pointers and then 0. An element that is not a String throws
     * ClassCastException.
     */
    public static long allocListString(List vs) throws Exception {
	ByteBuffer bb = ByteBuffer.allocateDirect((vs.size() + 1) * 8).order(ByteOrder.LITTLE_ENDIAN);
	keeps.add(bb);
	for (String s : (List<String>) vs) {
	    bb.putLong(allocString(s));
	}
	bb.putLong(0);
	return getAddr(bb);
    }

    /**
     * Uses 4 bytes per element, truncated through intValue, and the buffer is added to keeps.
     */
    public static long allocIntArray(List<Number> vs) throws Exception {
	ByteBuffer bb = ByteBuffer.allocateDirect(vs.size() * 4).order(ByteOrder.LITTLE_ENDIAN);
	keeps.add(bb);
	for (Number i : vs) {
	    bb.putInt(i.intValue());
	}
	return getAddr(bb);
    }

    /**
     * Encodes the string as UTF-8 and adds one zero byte: "héllo" is 6 bytes plus the terminator,
     * 7 in all.
     */
    public static long allocString(String s) throws Exception {
	byte[] bs = s.getBytes("utf8");
	ByteBuffer bb = ByteBuffer.allocateDirect(bs.length + 1);
	keeps.add(bb);
	bb.put(bs).put((byte) 0);
	return getAddr(bb);
    }

    /**
     * Creates the thread's map and each size's buffer lazily. Buffers are never removed, so every
     * distinct size a thread uses stays allocated.
     */
    private static ByteBuffer getFrom(ThreadLocal<Map> cache, int size) {
	Map<Integer, ByteBuffer> m = cache.get();
	if (m == null) {
	    m = new HashMap<>();
	    cache.set(m);
	}
	ByteBuffer r = m.get(size);
	if (r == null) {
	    r = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
	    m.put(size, r);
	}
	return r;
    }

    /**
     * Reads at most 1024 bytes, so a longer C string is cut at 1024.
     */
    public static String copyString(long addr) {
	return copyString(addr, 1024);
    }

    /**
     * Starts from a zero-capacity direct buffer and rewrites its address and capacity, so it views
     * len bytes at addr without owning them. len must not go beyond memory that is readable there,
     * because nothing checks it.
     */
    public static ByteBuffer wrapAddress(long addr, int len) {
	ByteBuffer bb = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
	try {
	    FFI.address.setLong(bb, addr);
	    FFI.capacity.setInt(bb, len);
	} catch (IllegalAccessException e) {
	    throw new AssertionError(e);
	}
	// clear sets the limit to the patched capacity; otherwise the limit would stay 0 and the first
	// read would underflow.
	bb.clear();
	return bb;
    }

    /**
     * p ends at the first zero byte, or at size if there is none: bytes 'h','i',0 give p=2 and
     * "hi". With size 0 the first get throws BufferUnderflowException.
     */
    public static String copyString(long addr, int size) {
	ByteBuffer bb = wrapAddress(addr, size);
	int p = 0;
	// scan for the terminating zero byte, at most size bytes
	while (true) {
	    if (bb.get() == 0) {
		p = bb.position() - 1;
		break;
	    }
	    if (bb.position() < bb.limit())
		continue;
	    p = bb.limit();
	    break;
	}

	return Charset.forName("UTF8").decode(bb.slice(0, p)).toString();
    }

    /**
     * Decodes exactly size bytes, keeping any zero bytes inside them.
     */
    public static String copyStringExact(long addr, int size) {
	ByteBuffer bb = wrapAddress(addr, size);
	return Charset.forName("UTF8").decode(bb).toString();
    }

    /**
     * Uses 4 bytes per float, little-endian, and the buffer is added to keeps.
     */
    public static long allocFloatArray(List<Number> vs) throws Exception {
	ByteBuffer bb = ByteBuffer.allocateDirect(vs.size() * 4).order(ByteOrder.LITTLE_ENDIAN);
	keeps.add(bb);
	for (Number i : vs) {
	    bb.putFloat(i.floatValue());
	}
	return getAddr(bb);
    }
}
