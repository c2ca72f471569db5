/*
 * Tests Main as a launcher and as an embedding API. It covers choosing which runnable function
 * runs and with what arguments, the debug and search-path flags, and the banner and exit code in a
 * separate JVM. It also calls script functions from Java and through the native call entry, using
 * pointer arrays.
 */
package neoe.textfrog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.interprete.natives.NativePointerArray;

class MainTest {

	@Test
	void chooseWhatToRun() throws Exception {
		String one = Tfg.run("runnable function main(args){\n\tlog(\"got %s\", \"\" + args)\n}\n", "a", "b");
		assertTrue(one.contains("got [a, b]"), one);
		Path two = Tfg.write("runnable function a(args){\n\tlog(\"ran a\")\n}\n"
				+ "runnable function b(args){\n\tlog(\"ran b %s\", \"\" + args)\n}\n");
		String b = Tfg.runFile(two, "b", "1", "2");
		assertTrue(b.contains("ran b [1, 2]") && !b.contains("ran a"), b);
		// With two runnables and no name, -d prints the choices; an unknown name is reported with
		// the count of runnables.
		assertTrue(Tfg.runFile(two, "-d").contains("which to run? [a, b]"));
		assertTrue(Tfg.runFile(two, "-d", "c").contains("cannot find runnable(in 2) :c"));
		// Main.run returns null when no runnable matches the name.
		assertNull(Main.run(new String[] { two.toString(), "c" }, 0));
	}

	@Test
	void debugAndSearchFolder() throws Exception {
		Path dir = Files.createTempDirectory("sp");
		Files.writeString(dir.resolve("sfolder.txt"), "x");
		String script = "runnable function main(args){\n\tlog(\"at %s\", findFileInSearchPath(\"sfolder.txt\"))\n}\n";
		// -s adds a folder to the search path and -d makes Main print "run main". The second run,
		// without -d, must not print it.
		String out = Tfg.run(script, "-d", "-s", dir.toString());
		assertTrue(out.contains("at " + dir.resolve("sfolder.txt")), out);
		assertTrue(out.contains("run main"), out);
		assertFalse(Tfg.run(script, "-s", dir.toString()).contains("run main"));
	}

	@Test
	void versionAndExitInAChildProcess() throws Exception {
		Path f = Tfg.write("runnable function main(args){\n\texit(3)\n}\n");
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// These JVMs run from target/classes, so the classes must already be built. With no
		// script, Main prints its banner and exits 0; exit(3) in a script becomes the process exit
		// code 3.
		Process p = new ProcessBuilder(java, "-cp", "target/classes", "neoe.textfrog.Main").start();
		assertTrue(new String(p.getInputStream().readAllBytes()).contains("textfrog 6B7"));
		assertEquals(0, p.waitFor());
		p = new ProcessBuilder(java, "-cp", "target/classes", "neoe.textfrog.Main", f.toString()).start();
		assertEquals(3, p.waitFor());
	}

	@Test
	void embedding() throws Exception {
		Path f = Tfg.write("function add(a, b){\n\treturn a + b\n}\nfunction greet(name){\n\treturn \"hi \" + name\n}\n"
				+ "runnable function main(args){\n}\n");
		Main.setDebug(1);
		// Main.run returns the interpreter, and callFunc then calls add directly with longs 2 and
		// 3 to get 5.
		Interpreter in = Main.run(new String[] { f.toString() }, 0);
		Main.setDebug(0);
		Main.flushLog();
		assertEquals(5L, in.callFunc("add", 2L, 3L).ret);
		NativePointerArray args = new NativePointerArray(1);
		args.set(0, FFI.allocString("bob"));
		int kept = FFI.keeps.size();
		// Main.call takes the env index of the interpreter's root, a function name, an argument
		// count and the address of a native pointer array. It returns the address of a one-slot
		// pointer array holding the result string.
		long r = Main.call(Main.envs.indexOf(in.root), "greet", 1, args.addr());
		assertEquals("hi bob", FFI.copyString(new NativePointerArray(1, r).get(0)));
		// the returned pointer array and its string stay kept from the collector
		assertEquals(kept + 2, FFI.keeps.size());
		// An unknown function and a wrong argument count (add given one argument) both return 0
		// instead of throwing.
		assertEquals(0, Main.call(Main.envs.indexOf(in.root), "nosuch", 0, 0));
		assertEquals(0, Main.call(Main.envs.indexOf(in.root), "add", 1, args.addr()));
	}
}
