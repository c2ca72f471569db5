package neoe.util;

/**
 * Stand-in for the outside library neoe.util (class Finder), written from its callers: only its
 * constructor is called, and it keeps the path it was given.
 */
public class Finder {
	public final String path;

	public Finder(String path) {
		this.path = path;
	}
}
