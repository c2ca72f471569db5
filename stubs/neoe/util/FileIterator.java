package neoe.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the outside library neoe.util (class FileIterator), written from its callers: the
 * files under a folder, down to depth levels (1: the folder's own files). The flag, false in both
 * callers, means here: also yield the folders.
 */
public class FileIterator implements Iterable<File> {
	private final List<File> files;

	public FileIterator(String dir, boolean withDirs, int depth) throws IOException {
		try (Stream<Path> s = Files.walk(Path.of(dir), depth)) {
			files = s.filter(p -> Files.isRegularFile(p) || withDirs && Files.isDirectory(p))
					.map(Path::toFile).toList();
		}
	}

	@Override
	public Iterator<File> iterator() {
		return files.iterator();
	}
}
