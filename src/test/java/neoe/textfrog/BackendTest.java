/*
 * Checks the Java source generator. Running a script with -java writes _gen/src/<name>.java, and
 * that text must hold the class, the init method, the function signatures and the top-level code.
 * Compiling the same file from a script through Parser and jvCompiler must then give identical
 * text.
 */
package neoe.textfrog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class BackendTest {

	@Test
	void javaBackend() throws Exception {
		System.setProperty("tfg_base", new File("src/main/tfg").getAbsolutePath());
		Path f = Tfg.write("runnable function main(args){\n\tlog(\"hi %s\", x + 1)\n}\nfunction add(a, b){\n\treturn a + b\n}\nx = 1\n");
		// The class name is the file name with dots turned into underscores, so a file s3.tfg
		// gives class s3_tfg.
		String cls = f.getFileName().toString().replace('.', '_');
		Path gen = Path.of("_gen/src/" + cls + ".java");
		Files.deleteIfExists(gen);
		Main.run(new String[] { f.toString(), "-java" }, 0);
		String src = Files.readString(gen);
		assertTrue(src.contains("public class " + cls + "{") && src.contains("public void _tfg_init()")
				&& src.contains("Object main(Object args)") && src.contains("Object add(Object a, Object b)")
				&& src.contains("x\n=\n1\n") && src.contains("x\n+\n1\n"), src);
		// The script gets the source path and an output path as its args, so the second generated
		// copy lands next to the script and can be compared with the first.
		String out = Tfg.run("runnable function main(args){\n\tunit = Java(\"neoe.textfrog.parse.Parser\").parse(args[0])\n"
				+ "\tsave(jvCompiler(unit), args[1])\n}\n", f.toString(), f + ".java");
		assertEquals(src, Files.readString(Path.of(f + ".java")), out);
		// a Parser used twice gives the second unit its own functions only
		Path g = Tfg.write("function other(){\n\treturn 1\n}\n");
		Path h = Tfg.write("function add(a, b){\n\treturn a + b\n}\n");
		out = Tfg.run("runnable function main(args){\n\tp = Java(\"neoe.textfrog.parse.Parser\")\n\tp.parse(args[0])\n"
				+ "\tlog(\"funcs %s\", p.parse(args[1]).funcs.size())\n}\n", g.toString(), h.toString());
		assertTrue(out.contains("funcs 1\n"), out);
	}
}
