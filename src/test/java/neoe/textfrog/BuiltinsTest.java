/*
 * Exercises script builtins end to end: each test writes a script through Tfg, runs it with Main,
 * and matches the lines its log calls print. The areas covered are files, processes, text and data
 * conversion, threads and time, images and key input. Error cases go through Tfg.error, which
 * joins the messages of the whole thrown cause chain so a test can look for text at any depth. The
 * process test calls echo, sh and pwd, and the key test opens a real AWT window.
 */
package neoe.textfrog;

import static neoe.textfrog.LanguageTest.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class BuiltinsTest {

	@Test
	void files() throws Exception {
		Path d = Files.createTempDirectory("files");
		// A gzip file written here lets gzfile show that it inflates the data back to "zipped".
		try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(d.resolve("g.gz")))) {
			os.write("zipped".getBytes());
		}
		Files.createDirectories(d.resolve("sp"));
		// The script adds this folder to the search path, so findFileInSearchPath resolves the
		// bare name searchpath.txt to its full path.
		Files.writeString(d.resolve("sp/searchpath.txt"), "n");
		String out = Tfg.run("""
				runnable function main(args){
					d = args[0]
					save("round trip", d + "/new/rt.txt")
					copyFile(d + "/new/rt.txt", d + "/copy.txt")
					log("files %s|%s|%s", file(d + "/new/rt.txt"), gzfile(d + "/g.gz"), file(d + "/copy.txt"))
					searchPath(d + "/sp")
					mf = MapFile(d + "/copy.txt")
					log("found %s map %s %s", findFileInSearchPath("searchpath.txt"), mf.size(), mf.addr() != 0)
					mf.close()
					log("finder %s", finder(d).path)
				}
				""", d.toString());
		// The map line expects size 10 because copy.txt holds the 10 bytes of "round trip", and
		// expects a non-zero address from the mapping.
		has(out, "files round trip|zipped|round trip", "found " + d.resolve("sp/searchpath.txt") + " map 10 true", "finder " + d);
		assertTrue(Tfg.error("runnable function main(args){\n\tfile(\"/no/such/file\")\n}\n").contains("/no/such/file"));
	}

	@Test
	void processes() throws Exception {
		// toRealPath is used so the expected directory text matches what pwd prints in the child,
		// which is the resolved path.
		Path d = Files.createTempDirectory("proc").toRealPath();
		String out = Tfg.run("""
				runnable function main(args){
					r = exec("echo", "hi")
					log("exec %s %s", "" + r, r[1] == "hi\\n")
					log("execp %s|%s", execp(args[0], "pwd")[1], execp(array(args[0], "sh", "-c", "pwd; exit 4"))[2])
				}
				""", d.toString());
		// exec's result prints as three items: an empty first item, the output "hi\n" and exit
		// code 0. Likewise, execp's item 2 is the exit code 4 from sh -c.
		has(out, "exec [, hi\n, 0] true", "execp " + d + "\n|4");
		assertTrue(Tfg.error("runnable function main(args){\n\texecp(\"/no/such/dir\", \"pwd\")\n}\n").contains("is not dir"));
	}

	@Test
	void textAndData() throws Exception {
		Path logs = Files.createTempDirectory("logs");
		String out = Tfg.run("""
				runnable function main(args){
					out = []
					print(out, "%s+%s", 1, [2])
					tb = textbuf()
					tb.print("t%s", [1].toArray())
					d = parseData("{a: [1, 'x'], b: c} # data")
					log("text %s %s %s %s %s", format("%s-%x", "a", 255), out[0], tb.toString(), d.a[1], d.b)
					log("conv %s %s %s %s %s %s", urlEncode("a b&c"), formatDate("yyyy", 0), tryNumber("12") + 1, tryNumber("x"), toInt("42"), toFloat("1.5"))
					log("is %s %s %s %s %s", isNumber(1), isList([1]), isMap({a: 1}), isMap([1]), isNumber("1"))
					log("lists %s %s %s %s %s", "" + array(1, [2, 3]), "" + intArray(1, 2.7), "" + floatArray(1), "" + toList(set([1, 1])), "" + setSub([3, 1, 2], [2]))
					b = newBaos()
					b.write(65)
					log("new %s %s %s %s", isMap(newMap()), newByteArray(4).length, b.toString(), pos())
					confirm(true, "no")
					logname(args[0], "mylog")
					log("into mylog")
				}
				""", logs.toString());
		// Worked values: %x on 255 prints 0xff, tryNumber("12") + 1 is 13 while tryNumber("x") is
		// null, intArray(1, 2.7) gives [1, 2] so the fraction is dropped, and setSub([3, 1, 2],
		// [2]) leaves [1, 3].
		has(out, "text a-0xff 1+2 t1 x c", "conv a+b%26c 1970 13 null 42 1.5", "is true true true false false",
				"lists [1, 2, 3] [1, 2] [1.0] [1] [1, 3]", logs.resolve("mylog.log").toString());
		assertTrue(out.matches("(?s).*new true 4 A s\\d+\\.tfg:13:\\d+\n.*"), out);
		assertTrue(Files.readString(logs.resolve("mylog.log")).contains("into mylog"));
		assertTrue(Tfg.error("runnable function main(args){\n\tconfirm(false, \"bad thing\")\n}\n").contains("bad thing"));
		assertTrue(Tfg.error("runnable function main(args){\n\terror(\"e%s\", 5)\n}\n").contains("[textfrog runtime]e5"));
		// toInt takes exactly one argument, so two arguments raise the param size error.
		assertTrue(Tfg.error("runnable function main(args){\n\ttoInt(1, 2)\n}\n").contains("param size expect 1 but got 2"));
	}

	@Test
	void threadsAndTime() throws Exception {
		// join waits for the thread, so its write to G.fromThread is visible as the global
		// fromThread. The threadlocal set here is seen again by a later threadlocal() on the same
		// thread. timeit returns its value 2, and nextRand(1) is expected to give 0.
		String out = Tfg.run("""
				runnable function main(args){
					t = thread(->(){ G.fromThread = 1 })
					t.join()
					tl = threadlocal()
					tl.k = 2
					t0 = currentMs()
					sleep(20)
					tryGC()
					log("threads %s %s %s %s %s %s", fromThread, threadlocal().k, currentMs() - t0 >= 20, now() >= t0, timeit("t", 1 + 1), nextRand(1))
				}
				""");
		has(out, "threads 1 2 true true 2 0");
		assertTrue(out.contains("timeit:t in "), out);
	}

	@Test
	void images() throws Exception {
		Path d = Files.createTempDirectory("img");
		// The image gets an opaque red square at x 0..9 and a half-alpha blue one at x 10..19.
		// drawSubImage1 then copies a 2x2 green corner of src to the top left, so PNG pixel (1,1)
		// reads green while (5,5) stays red.
		String out = Tfg.run("""
				runnable function main(args){
					img = createImage(20, 10)
					g = img.createGraphics()
					g.color(0xFF0000).fill(0, 0, 10, 10)
					g.colorA(0x800000FF).fill(10, 0, 10, 10)
					src = createImage(4, 4)
					src.createGraphics().color(0x00FF00).fill(0, 0, 4, 4).dispose()
					g.drawSubImage1(src, 0, 0, 0, 0, 2, 2)
					g.dispose()
					saveImage(img, args[0] + "/o.png")
					saveImage(img, args[0] + "/o.jpg")
					m = MapFile(args[0] + "/o.png")
					im = loadImageMem(m.size(), m.addr())
					log("mem %s %s", im.getWidth(), im.getRGB(5, 5) == img.getRGB(5, 5))
				}
				""", d.toString());
		has(out, "mem 20 true");
		BufferedImage png = ImageIO.read(d.resolve("o.png").toFile());
		assertEquals(0xFF00FF00, png.getRGB(1, 1));
		assertEquals(0xFFFF0000, png.getRGB(5, 5));
		assertEquals(0x800000FF, png.getRGB(15, 5));
		BufferedImage jpg = ImageIO.read(d.resolve("o.jpg").toFile());
		int c = jpg.getRGB(5, 5);
		// JPEG is lossy and has no alpha, so the check is only that pixel (5,5) is still mostly
		// red: red above 200, green and blue below 60.
		assertTrue((c >> 16 & 0xff) > 200 && (c >> 8 & 0xff) < 60 && (c & 0xff) < 60, Integer.toHexString(c));
	}

	@Test
	void robotKey() throws Exception {
		Frame f = new Frame("keys");
		TextField tf = new TextField(10);
		f.add(tf);
		f.pack();
		f.setVisible(true);
		try {
			// Focus is asked for up to 50 times at 100 ms, about 5 seconds, since the robot's keys
			// go to whichever component owns focus.
			for (int i = 0; i < 50 && !tf.isFocusOwner(); i++) {
				tf.requestFocus();
				Thread.sleep(100);
			}
			Tfg.run("runnable function main(args){\n\trobotKey(\"S-A\")\n\trobotKey(\"b\")\n}\n");
			// Key events arrive asynchronously, so this waits up to about 5 seconds for both
			// characters; "S-A" is expected to type a shifted "A".
			for (int i = 0; i < 50 && tf.getText().length() < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals("Ab", tf.getText());
		} finally {
			f.dispose();
		}
	}
}
