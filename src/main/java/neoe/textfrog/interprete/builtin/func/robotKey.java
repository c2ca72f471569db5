/*
 * Built-in that presses a key combination given as text through java.awt.Robot; transKeys turns
 * the text into KeyEvent codes and caches them, and simKeys presses and releases them.
 */
package neoe.textfrog.interprete.builtin.func;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class robotKey extends ExprExec {

	@Override
	protected void compile(Env env, EExpr expr) throws Exception {

	}

	@Override
	public void exec(Env env, EExpr expr) throws Exception {
		env.checkParamLength(expr, 1);
		String scode = env.getParamValue(expr, 0, String.class);
		// A single Robot is created on first use with a 1 ms auto delay, and later calls share it.
		if (robot == null) {
			robot = new Robot();
			robot.setAutoDelay(1);
		}
		simKeys(transKeys(scode));
	}

	/**
	 * Uppercases the text, then takes the prefixes C-, A- and S- only in that order. For example
	 * "c-s-a" gives CONTROL, SHIFT, A, but in "A-C-X" the "C" is read as the key C.
	 */
	private int[] transKeys(String scode) throws Exception {
		scode = scode.toUpperCase();
		String key = scode;
		int[] m = cache.get(scode);
		if (m != null) {
			return m;
		}
		List<String> keys = new ArrayList<String>();
		if (scode.startsWith("C-")) {
			scode = scode.substring(2);
			keys.add("CONTROL");
		}
		if (scode.startsWith("A-")) {
			scode = scode.substring(2);
			keys.add("ALT");
		}
		if (scode.startsWith("S-")) {
			scode = scode.substring(2);
			keys.add("SHIFT");
		}
		for (String k : scode.split("-")) {
			if ("CTRL".equals(k)) {
				k = "CONTROL";
			} else if ("WIN".equals(k)) {
				k = "WINDOWS";
			}
			keys.add(k);
		}
		int[] r = new int[keys.size()];
		int i = 0;
		for (String k : keys) {
			// Each name is looked up as a KeyEvent VK_ field by reflection, and an unknown name
			// throws NoSuchFieldException.
			Field f = KeyEvent.class.getField("VK_" + k);
			r[i++] = f.getInt(null);
		}
		// Stored only after every name resolves, so text that fails is never cached.
		cache.put(key, r);
		return r;
	}

	static Map<String, int[]> cache = new HashMap<String, int[]>();
	static Robot robot;

	/**
	 * Presses the keys in order and releases them in reverse, so modifier keys are held around the
	 * last key.
	 */
	void simKeys(int[] keys) {
		int L = keys.length;
		for (int i = 0; i < L; i++) {
			robot.keyPress(keys[i]);
		}
		for (int i = L; i > 0; i--) {
			robot.keyRelease(keys[i - 1]);
		}
	}
}
