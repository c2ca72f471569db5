/*
 * Tests the core script language by running scripts and matching their logged lines: literals,
 * operators, lists, maps, globals, closures, calls by name, branches, switch, loops and modules.
 * It also checks the parse and run-time errors the interpreter reports. The has helper is reused
 * by the other test classes.
 */
package neoe.textfrog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class LanguageTest {

	/**
	 * A newline is appended before each search, so every expected text must end a printed line.
	 * The failure message is built lazily, only when an assertion fails.
	 */
	static void has(String out, String... lines) {
		for (String l : lines) {
			assertTrue(out.contains(l + "\n"), () -> "missing [" + l + "] in\n" + out);
		}
	}

	@Test
	void languageCore() throws Exception {
		// Worked values: 0x1F is 31, 0b101 is 5, 5u + 1 is 6, "ab" * 3 repeats to ababab and l[-1]
		// counts from the end. l[1..3] gives [2, 3], so the end index is excluded. A missing map
		// key is null, which string addition prints as "null".
		String out = Tfg.run("""
				function mk(n){
					return ->(x){ return x + n }
				}
				private function sq(x){ return x * x }
				runnable function main(args){
					log("nums %s %s %s %s %s", 0x1F, 0b101, 5u + 1, 1.5f * 2, 2.5d)
					log("str [%s] %s", "a\\tb\\u0041" + 1, "ab" * 3)
					l = [1, 2, 3, 4, 5]
					log("lists %s %s %s %s %s", "" + ([1, 2] * 2), l[-1], "" + l[1..3], "" + l[2..], "x" + l[0])
					m = {x: 1, y: "two", z: -3}
					m.w = 9
					log("map %s %s %s %s", m.x, m["y"], m.z, m.w)
					log("null+ %s", m.nokey + "x")
					log("ops %s %s %s %s %s %s", 7 / 2, 7 % 3, 1 << 3, 1 < 2, 1 == 1.0, "a" != "b")
					log("bool %s %s %s %s", true && false, true || false, true ^ true, !(1 == 2))
					G.gv = 7
					L.lv = 8
					log("globals %s %s", gv, L.lv)
					add3 = mk(3)
					add10 = mk(10)
					log("closures %s %s", $add3(1), $add10(1))
					f = "sq"
					log("dollar %s", $f(4))
					o = {v: 5}
					o.get = ->(k){ return this.v + k }
					log("method %s", o.get(1))
					x = -1
					log("neg %s %s", x, 5-1)
				}
				""");
		// 7 / 2 is 3 (integer division), and 1 == 1.0 holds across integer and float. mk's lambda
		// keeps its own n, so add3 and add10 give 4 and 11 from the same argument.
		has(out, "nums 31 5 6 3.0 2.5", "str [a\tbA1] ababab", "lists [1, 2, 1, 2] 5 [2, 3] [3, 4, 5] x1",
				"map 1 two -3 9", "null+ nullx", "ops 3 1 8 true true true", "bool false true false true", "globals 7 8",
				"closures 4 11", "dollar 16", "method 6", "neg -1 4");
	}

	@Test
	void languageCoreErrors() {
		assertTrue(Tfg.error("x = 1\nrunnable function main(args){\n\ty = )\n}\n").contains(".tfg:3:"));
		assertTrue(Tfg.error("runnable function main(args){\n\tx = yield\n}\n")
				.contains("keyword 'yield' cannot be used as identifier"));
		assertTrue(Tfg.error("function f(){\n\treturn 1\n\tx = 2\n}\nrunnable function main(args){\n\tf()\n}\n")
				.contains("unreachable code at"));
		// f declares one parameter, so calling it with two is an error rather than the extra being
		// dropped.
		assertTrue(Tfg.error("function f(a){\n\treturn a\n}\nrunnable function main(args){\n\tf(1, 2)\n}\n")
				.contains("call function(1 params) with 2 params"));
		assertTrue(Tfg.error("runnable function main(args){\n\tz = nosuch + 1\n}\n").contains("cannot find var nosuch"));
	}

	@Test
	void controlFlow() throws Exception {
		Path walk = Files.createTempDirectory("walk");
		Files.createDirectories(walk.resolve("sub/deeper"));
		Files.writeString(walk.resolve("a.txt"), "1");
		Files.writeString(walk.resolve("sub/b.txt"), "2");
		Files.writeString(walk.resolve("sub/deeper/c.txt"), "3");
		// The switch arm "1 2" matches either value and yield gives the arm's result; the bare
		// arrow arm is the default.
		String out = Tfg.run("""
				function grade(n){
					if n > 90 then
						return "A"
					elseif n > 50 then
						return "B"
					else
						return "C"
					end
				}
				function sw(x){
					r = switch x {
						1 2 -> { yield "small" }
						-1 -> { yield "neg" }
						-> { yield "other" }
					}
					return r
				}
				runnable function main(args){
					log("if %s %s %s", grade(95), grade(60), grade(1))
					log("switch %s %s %s", sw(2), sw(-1), sw(9))
					s = 0
					for(5, i){ s = s + i }
					t = ""
					for([7, 8], v, i){ t = t + v + i }
					u = ""
					mp = {a: 1, b: 2}
					for(mp, k, v){ u = u + k + v }
					w = ""
					for([3, 4].iterator(), v){ w = w + v }
					log("for %s %s %s %s", s, t, u, w)
					n = 0
					loop(){
						n = n + 1
						if n == 2 then
							continue
						end
						if n > 4 then
							break
						end
					}
					mm = newMap()
					forMT([1, 2, 3], v){ mm.put(v, v * v) }
					log("loop %s forMT %s", n, mm.get(3))
					c = 0
					filewalk(args[0], f, 2){ c = c + 1 }
					log("filewalk %s", c)
				}
				""", walk.toString());
		// for(5, i) sums 0..4 to 10. A list yields value then index, so t is 7,0,8,1 joined as
		// 7081, and a map yields key then value. The loop skips at n == 2 and ends when n reaches
		// 5.
		has(out, "if A B C", "switch small neg other", "for 10 7081 a1b2 34", "loop 5 forMT 9", "filewalk 2");
	}

	@Test
	void controlFlowErrors() {
		assertTrue(Tfg.error("runnable function main(args){\n\tswitch 1 {\n\t\t1 -> { x = 1 }\n\t}\n}\n")
				.contains("switch must has default"));
		assertTrue(Tfg.error("runnable function main(args){\n\tforMT([1], v){\n\t\tbreak\n\t}\n}\n")
				.contains("forMt() not support break nor return"));
		// many tasks: the first failure shuts the pool while the rest are still being handed in
		assertTrue(Tfg.error("runnable function main(args){\n\tforMT(100000, i){\n\t\tbreak\n\t}\n}\n")
				.contains("forMt() not support break nor return"));
		// An if condition must be a boolean; the number 1 is rejected rather than treated as true.
		assertTrue(Tfg.error("runnable function main(args){\n\tif 1 then\n\t\tx = 1\n\tend\n}\n")
				.contains("if(x) where x is not boolean"));
	}

	@Test
	void modules() throws Exception {
		Path lib = Tfg.write("function addBase(x){\n\treturn x + base\n}\nbase = 100\n");
		Path inl = Tfg.write("function tripled(x){\n\treturn x * 3\n}\n");
		Path self = Tfg.write("");
		// The script rewrites its own file (args[2]) to return 2 and sleeps 700 ms. The next f()
		// call is expected to see the new body while a, taken earlier, stays 1.
		Files.writeString(self, """
				function f(){
					return 1
				}
				runnable function main(args){
					include(args[0])
					include(args[0])
					inline(args[1])
					log("include %s inline %s", addBase(1), tripled(2))
					a = f()
					save(file(args[2]).replace("return 1", "return 2"), args[2])
					sleep(700)
					log("hot %s %s", a, f())
				}
				""");
		// Each script argument before the script's own args is a flag or the runnable's name: -d
		// turns debug on and main picks the function.
		String out = Tfg.runFile(self, "-d", "main", lib.toString(), inl.toString(), self.toString());
		has(out, "include 101 inline 6", "hot 1 2");
		// Including the same file twice runs it once; the second include prints this skip message.
		assertTrue(out.contains("skip becasue already included"), out);
	}
}
