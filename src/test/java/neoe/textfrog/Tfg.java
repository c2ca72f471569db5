/*
 * Test helper around Main.run. write saves each script into one shared temp folder under a fresh
 * numbered name. runFile puts that path first in the argument array and captures System.out for
 * the whole run.
 */
package neoe.textfrog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs scripts the way Main.run does and returns what they print.
 */
class Tfg {
	static Path dir;
	static int n;

	/**
	 * Synchronized so the lazy folder creation and the counter stay consistent across threads;
	 * names run s0.tfg, s1.tfg, and so on.
	 */
	static synchronized Path write(String text) throws Exception {
		if (dir == null) {
			dir = Files.createTempDirectory("tfg");
		}
		Path f = dir.resolve("s" + (n++) + ".tfg");
		Files.writeString(f, text);
		return f;
	}

	static String run(String script, String... args) throws Exception {
		return runFile(write(script), args);
	}

	static String runFile(Path f, String... args) throws Exception {
		String[] a = new String[args.length + 1];
		a[0] = f.toString();
		System.arraycopy(args, 0, a, 1, args.length);
		PrintStream old = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true));
		try {
			Main.run(a, 0);
		} finally {
			System.setOut(old);
			// Stdout is restored and debug reset even when the run throws, so a -d in one test
			// does not carry into the next.
			Main.setDebug(0);
		}
		return bo.toString();
	}

	/** the message of the first cause that has the text */
	static String error(String script, String... args) {
		Throwable t = null;
		try {
			run(script, args);
		} catch (Throwable e) {
			t = e;
		}
		StringBuilder sb = new StringBuilder();
		for (; t != null; t = t.getCause()) {
			sb.append(t.getMessage()).append('\n');
		}
		return sb.toString();
	}
}
