package neoe.util;

import java.util.Map;

/**
 * Stand-in for the outside library neoe.util (class Config), written from its callers: reads a
 * key of a settings map.
 */
public class Config {
	public static Object get(Map conf, String key) {
		return conf.get(key);
	}
}
