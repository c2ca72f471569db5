/*
 * Parses a JSON-like literal from the token stream into nested Java collections: a "{" yields an
 * insertion-ordered map and a "[" yields a list, recursing whenever a value opens another bracket.
 * Scalar keys and values go through getDataStr, which evaluates quoted strings through Env and
 * turns number-like bare words into Numbers.
 */
package neoe.textfrog.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import neoe.textfrog.interprete.Env;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.util.Etc;

/**
 * syntax: {'a':'b',...} like json obj.
 *
 */
public class EData {

	public Object parse(Token x, Tokens tb) {
		if (x.equalsString("{")) {
			Map r = new LinkedHashMap();
			while (true) {
				// The closing brace is checked before each key is read, so an empty map or a comma
				// just before "}" ends the loop.
				if (tb.peek2().es("}")) {
					tb.confirmNext("}");
					break;
				}
				// get key
				Token k = tb.nextNoSpaceNoComment();
				if (k == null) PU.error("expect } for data", tb.pos());

				tb.confirmNext(":");

				// get value
				Token t = tb.nextNoSpaceNoComment();
				if (t.equalsString("[") || t.equalsString("{")) {
					r.put(getDataStr(k), parse(t, tb));
				} else {
					r.put(getDataStr(k), getDataStr(t));
				}
				Token t2 = tb.peekNoSpaceNoComment();
				// Commas between entries are optional: one is consumed if present, otherwise the
				// next key is read directly.
				if (t2.equalsString(",")) tb.confirmNext(",");
			}
			return r;
		} else if (x.equalsString("[")) {
			List<Object> ret = new ArrayList();
			while (true) {
				Token t = tb.peekNoSpaceNoComment();
				if (t.equalsString("]")) {
					tb.confirmNext("]");
					break;
				}
				t = tb.nextNoSpaceNoComment();
				if (t == null) PU.error("expect ] for data", tb.pos());
				if (t.equalsString("[") || t.equalsString("{")) {
					ret.add(parse(t, tb));
				} else {
					ret.add(getDataStr(t));
				}
				Token t2 = tb.peekNoSpaceNoComment();
				if (t2.equalsString(",")) tb.confirmNext(",");
			}
			return ret;
		} else {
			Etc.panic("bug:" + x);
			return null;
		}
	}

	private Object getDataStr(Token t) {
		if (t.isString()) return Env.evalStr(PU.deStr(t.token));
		if (t.isIdentifier()) {
			String s = t.token;
			// A bare word such as 42 or 3.5 becomes a Number when Env.tryNumber accepts it; any
			// other word stays a String.
			Number num = Env.tryNumber(s);
			if (num != null) {
				return num;
			}
			return s;
		}
		if (t.isOPERATOR()) return t.token;
		Etc.panic("bug:" + t);
		return null;
	}

}
