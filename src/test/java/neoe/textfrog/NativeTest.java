/*
 * Tests calling C from scripts through libc.so.6. It covers functions declared by signature
 * strings in G.headerFuncTypeMap, native int, float, pointer and string arrays, and struct layouts
 * registered in G.struct, plus the errors for unknown symbols, argument counts and bad type
 * letters.
 */
package neoe.textfrog;

import static neoe.textfrog.LanguageTest.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class NativeTest {

	@Test
	void cCalls() throws Exception {
		Path d = Files.createTempDirectory("nat");
		// A signature gives the return type first, then one letter per parameter, so "ii" is int
		// abs(int) and "v*ii" is void memset(pointer, int, int). A struct member row gives name,
		// offset, type, size and count.
		String out = Tfg.run("""
				runnable function main(args){
					m = G.headerFuncTypeMap
					m.c = {"strlen": "l*", "abs": "ii", "memset": "v*ii"}
					log("calls %s %s %s", strlen("hello"), abs(-5), nativeCallAddr(nativeFindFunc("libc.so.6", "labs"), "ll", -7))
					a = nativeIntArray(3)
					a[1] = 9
					f = nativeFloatArray(2)
					f[0] = 1.5
					p = nativePointerArray(2)
					p[1] = 42
					s = nativeStringArray(2)
					s[0] = "str"
					memset(a, 1, 4)
					log("arrays %s %s %s %s %s %s", a[1], a[0], f[0], p[1], s[0], nativeString(allocString("abc")))
					st = G.struct
					st.pt = {"size": 8, "members": [["x", 0, "int", 4, 1], ["y", 4, "int", 4, 1]]}
					o = struct("pt")
					o.x = 3
					o2 = struct("pt", o)
					sa = nativeStructArray("pt", 2)
					e = sa[1]
					e.y = 7
					st.dd = {"size": 16, "members": [["d", 0, "double", 8, 2]]}
					dd = struct("dd")
					dd.d[1] = 2.5
					log("structs %s %s %s", o2.x, sa[1].y, dd.d[1])
					log("init %s %s", nativeIntArray(2, initNativeIntArray([5, 6]))[1], nativeFloatArray(1, initNativeFloatArray([2.5]))[0])
					saveBin(allocString("abcd"), 4, args[0] + "/bin")
					log("saveBin %s", file(args[0] + "/bin"))
				}
				""", d.toString());
		// memset(a, 1, 4) sets the first int's four bytes to 1, so a[0] reads 0x01010101 =
		// 16843009 while a[1] keeps 9.
		has(out, "calls 5 5 7", "arrays 9 16843009 1.5 42 str abc", "structs 3 7 2.5", "init 6 2.5", "saveBin abcd");
	}

	@Test
	void cCallErrors() {
		assertTrue(Tfg.error("runnable function main(args){\n\tnativeFindFunc(\"libc.so.6\", \"no_such_fn\")\n}\n")
				.contains("cannot find libc.so.6.no_such_fn"));
		assertTrue(Tfg.error("runnable function main(args){\n\tm = G.headerFuncTypeMap\n\tm.c = {\"strlen\": \"l*\"}\n\tstrlen(\"a\", \"b\")\n}\n")
				.contains("need 1 param but got 2"));
		String labs = "runnable function main(args){\n\tnativeCallAddr(nativeFindFunc(\"libc.so.6\", \"labs\"), \"%s\", 1)\n}\n";
		assertTrue(Tfg.error(String.format(labs, "lq")).contains("bad type q"));
		assertTrue(Tfg.error(String.format(labs, "ql")).contains("bad type letter q"));
	}
}
