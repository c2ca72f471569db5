/*
 * Tests methods called on script values: list, set, map and string helpers, and lambdas given to
 * map, filter, anyMatch and sort. It also covers byte arrays from getBytes, Java objects made with
 * Java, FileObj and JavaClass, and the errors for unknown methods, null receivers and wrong
 * parameter types.
 */
package neoe.textfrog;

import static neoe.textfrog.LanguageTest.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ValuesTest {

	@Test
	void methodsOnValues() throws Exception {
		// add, addAt(0, 9) and addAll chain, so l becomes 9,3,1,2,5,7. c is copied before the
		// removes and keeps 6 items, while l loses 7 and then 5. The lambda's own x leaves the
		// outer x at 100.
		String out = Tfg.run("""
				runnable function main(args){
					l = [3, 1, 2]
					l.add(5).addAt(0, 9).addAll([7])
					c = l.copy()
					log("list %s %s %s %s", l.join(","), l.size(), l.min(), l.max())
					log("remove %s %s %s %s", l.removeLast(), l.removeAt(-1), l.join(","), c.size())
					log("sort %s uniq %s", l.sort().join(","), [1, 1, 2].uniq().join(","))
					x = 100
					ys = [1, 2].map(->(x){ return x * 2 })
					log("lambdas %s %s %s %s", x, ys.join(","), l.filter(->(v){ return v > 2 }).join(","), l.anyMatch(->(v){ return v == 9 }))
					log("sortBy %s", [1, 3, 2].sort(->(a, b){ return b - a }).join(","))
					s = set([1, 2, 2])
					s.add(3).addAll([4])
					log("set %s %s %s %s %s", s.size(), s.contains(2), s.min(), s.max(), s.copy().size())
					log("set lambdas %s %s %s", s.filter(->(v){ return v > 2 }).join(","), s.map(->(v){ return v * 10 }).join(","), s.join("-"))
					m = {a: 1}
					m.put("b", 2).add("c")
					m.addAll({d: 4})
					log("map %s %s %s", m.contains("b"), m.copy().size(), m.keySet().iterator().next())
					str = "hello world"
					log("str %s %s %s %s", str.indexOf("o"), str.indexOf("o", 5), str.lastIndexOf("o"), str.replace("world", "you"))
					log("num %s %s %s", "12".toLong() + 1, "12".toInt() + 1, "1.5".toFloat() + 1)
					bs = "abc".getBytes()
					t = 0
					for(bs, b){ t = t + b }
					log("bytes %s %s %s %s", bs.size(), bs.length, t, "" + bs)
					log("java %s %s", str.toUpperCase(), toList(str.split(" ")).contains("world"))
				}
				""");
		// "abc" bytes add up to 97 + 98 + 99 = 294, and a sort with b - a orders them descending
		// as 3,2,1.
		has(out, "list 9,3,1,2,5,7 6 1 9", "remove 7 5 9,3,1,2 6", "sort 1,2,3,9 uniq 1,2", "lambdas 100 2,4 3,9 true",
				"sortBy 3,2,1", "set 4 true 1 4 4", "set lambdas 3,4 10,20,30,40 1-2-3-4", "map true 4 a",
				"str 4 7 7 hello you", "num 13 13 2.5", "bytes 3 3 294 [97, 98, 99]", "java HELLO WORLD true");
	}

	@Test
	void methodsOnValuesErrors() {
		assertTrue(Tfg.error("runnable function main(args){\n\t[1].nosuch()\n}\n").contains("unknown method:list.nosuch()"));
		assertTrue(Tfg.error("runnable function main(args){\n\tm = {a: 1}\n\tm.b.foo()\n}\n").contains("X.y() where X is null"));
		assertTrue(Tfg.error("runnable function main(args){\n\t\"abc\".indexOf([1])\n}\n")
				.contains("need type(class java.lang.String) for param[0]"));
		assertTrue(Tfg.error("runnable function main(args){\n\tFileObj(\"x\").nosuch(1)\n}\n").contains("cannot call class java.io.File.nosuch()"));
	}

	@Test
	void javaInterop() throws Exception {
		// "yz"[0] is expected to reach setCharAt as the char y, and p.x = 3 writes the Point's
		// public field directly.
		String out = Tfg.run("""
				runnable function main(args){
					al = Java("java.util.ArrayList")
					al.add(1)
					f = FileObj(args[0])
					p = Java("java.awt.Point")
					p.x = 3
					sb = Java("java.lang.StringBuilder")
					sb.setLength(1)
					sb.setCharAt(0, "yz"[0])
					log("java %s %s %s %s %s %s", al.size(), JavaClass("java.lang.String").getName(), f.exists(), f.setReadable(true), p.x, sb.toString())
				}
				""", Files.createTempFile("f", ".txt").toString());
		has(out, "java 1 java.lang.String true true 3 y");
	}
}
