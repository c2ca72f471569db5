package neoe.util;

/**
 * Stand-in for the outside library neoe.util (class Etc), written from its callers: errors.
 */
public class Etc {
	public static void panic(String msg) {
		throw new RuntimeException(msg);
	}

	public static void confirm(boolean cond, String msg) {
		if (!cond) {
			panic(msg);
		}
	}
}
