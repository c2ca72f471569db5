package neoe.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside library neoe.util (class PyData), written from its callers: reads
 * Python-literal-like data: {k: v} maps (key order kept), [..] lists, quoted strings with escapes,
 * numbers (Long, or Double with a dot), bare words as strings, # comments; commas are optional.
 * The three flags of parseAll are accepted and change nothing here.
 */
public class PyData {
	private final String s;
	private int i;

	private PyData(String s) {
		this.s = s;
	}

	public static Object parseAll(String text) {
		PyData p = new PyData(text);
		Object r = p.value();
		p.skip();
		if (p.i < p.s.length()) {
			p.error("unexpected text");
		}
		return r;
	}

	public static Object parseAll(String text, boolean f1, boolean f2, boolean f3) {
		return parseAll(text);
	}

	private void error(String msg) {
		Etc.panic(String.format("PyData: %s at offset %d", msg, i));
	}

	private void skip() {
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '#') {
				while (i < s.length() && s.charAt(i) != '\n') {
					i++;
				}
			} else if (Character.isWhitespace(c) || c == ',') {
				i++;
			} else {
				break;
			}
		}
	}

	private Object value() {
		skip();
		if (i >= s.length()) {
			error("expect a value");
		}
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<Object, Object> m = new LinkedHashMap<>();
			while (!end('}')) {
				Object k = value();
				skip();
				if (i >= s.length() || s.charAt(i) != ':') {
					error("expect :");
				}
				i++;
				m.put(k, value());
			}
			return m;
		} else if (c == '[') {
			i++;
			List<Object> l = new ArrayList<>();
			while (!end(']')) {
				l.add(value());
			}
			return l;
		} else if (c == '"' || c == '\'') {
			return string(c);
		}
		int p = i;
		while (i < s.length() && "{}[]:,#\"'".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		if (p == i) {
			error("unexpected '" + c + "'");
		}
		String w = s.substring(p, i);
		try {
			return w.contains(".") ? (Object) Double.parseDouble(w) : (Object) Long.parseLong(w);
		} catch (NumberFormatException e) {
			return w;
		}
	}

	private boolean end(char close) {
		skip();
		if (i >= s.length()) {
			error("expect " + close);
		}
		if (s.charAt(i) == close) {
			i++;
			return true;
		}
		return false;
	}

	private String string(char q) {
		StringBuilder sb = new StringBuilder();
		i++;
		while (true) {
			if (i >= s.length()) {
				error("unclosed string");
			}
			char c = s.charAt(i++);
			if (c == q) {
				return sb.toString();
			}
			if (c == '\\' && i < s.length()) {
				c = s.charAt(i++);
				switch (c) {
				case 'n' -> c = '\n';
				case 't' -> c = '\t';
				case 'r' -> c = '\r';
				case '0' -> c = 0;
				default -> {
				}
				}
			}
			sb.append(c);
		}
	}
}
