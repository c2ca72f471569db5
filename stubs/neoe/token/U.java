package neoe.token;

/**
 * Stand-in for the outside library neoe.token (class U), written from its callers: errors.
 */
public class U {
	public static void panic(String msg) {
		throw new RuntimeException(msg);
	}
}
