package neoe.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Stand-in for the outside library neoe.util (class FileUtil), written from its callers: whole
 * stream to text, bytes to a file.
 */
public class FileUtil {
	/**
	 * Reads the stream to its end and closes it; a null encoding means UTF-8.
	 */
	public static String readString(InputStream in, String encoding) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), encoding == null ? "utf8" : encoding);
		}
	}

	/**
	 * Writes the bytes to path, creating missing parent folders.
	 */
	public static void save(byte[] bs, String path) throws IOException {
		File f = new File(path).getAbsoluteFile();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bs);
	}
}
