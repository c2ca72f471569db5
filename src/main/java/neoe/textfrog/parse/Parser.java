/*
 * Turns a source file into an EUnit holding its functions and its top-level statements, and caches
 * units by file name. parse checks the cache first and re-reads a file only when its unit asks for
 * a reload check and the file on disk is newer. A fresh parse tokenizes the file and walks the
 * top-level tokens: runnable, private and function start definitions read by readFunction. Any
 * other statement goes to the first ExprAccept from the config list that takes it, or else to
 * PU.readExpr. The cache and that accept list are static, so all Parser instances share them.
 */
package neoe.textfrog.parse;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neoe.textfrog.Main;
import neoe.textfrog.interprete.builtin.func.log;
import neoe.textfrog.parse.expr.ExprAccept;
import neoe.token.Token;
import neoe.token.Tokens;
import neoe.token.U;
import neoe.util.Config;
import neoe.util.FileUtil;

public class Parser {
	public List<EFunc> funcs = new ArrayList<>();

	/**
	 * Line comments start with #, // or --, and block comments follow the C and Java style.
	 */
	private Tokens getTokenizer(String fn, String s) {
		return Tokens.getOtherTokens(new File(fn).getName(), s,
				Tokens.longOperatersJava,
				Arrays.asList("#", "//", "--"),
				Tokens.regionCommentCAndJava, PU::isIdentifier);
	}

	static List<ExprAccept> exprs;

	private EFunc readFunction(Tokens s, boolean runnable, EUnit curUnit) {
		EFunc f = new EFunc();
		f.unit = curUnit;
		f.runnable = runnable;
		Token name, param;
		name = s.nextNoSpaceNoComment();
		f.name = name.token;
		PU.confirmIsIdentifier(name, s);
		s.ignoreNext("(");

		f.params = new ArrayList<>();
		param = s.nextNoSpaceNoComment();
		while (true) {
			// Commas are skipped, so f(a, b) gives params [a, b], while f(a, a) panics with
			// "duplicated param f(...a)".
			if (param.equalsString(",")) {
				param = s.nextNoSpaceNoComment();
				continue;
			} else if (param.equalsString(")") || param.equalsString("{"))
				break;
			PU.confirmIsIdentifier(param, s);
			if (f.params.contains(param.token))
				U.panic(String.format("duplicated param %s(...%s)", f.name,
						param.token));
			f.params.add(param.token);
			param = s.nextNoSpaceNoComment();
		}
		// The token that ended the list, ")" or "{", is put back so the two checks below can read
		// it again.
		s.pushBack(param);
		s.ignoreNext(")");
		s.confirmNext("{");
		f.body = PU.readBody(s, PU.BODY_ENDS, "funcBody");

		s.confirmNext("}");
		return f;
	}

	static Map<String, EUnit> cache = new HashMap<>();

	public EUnit parse(String fn) throws Exception {
		EUnit u = cache.get(fn);
		File f = null;
		// Read once and used both to stamp a reused cached unit and as lastCheck of a freshly
		// parsed one.
		long t = System.currentTimeMillis();
		if (u != null) {
			// With reloadTime false the cached unit is returned without touching the disk.
			// Otherwise it is reused only while the file's modification time is not newer than the
			// one recorded at parse time.
			if (u.reloadTime()) {
				f = Main.findFile(fn);
				if (f.lastModified() <= u.lastModified) {
					u.lastCheck = t;
					return u;
				} else {
					log.getLog().logs0("hot reloading tfg source %s(%s)", fn,
							f.getAbsoluteFile());
				}
			} else
				return u;
		}

		if (f == null)
			f = Main.findFile(fn);
		Tokens s = getTokenizer(fn, FileUtil
				.readString(new FileInputStream(f), null));
		exprs = initExprs();
		s.ext = new EExpr(s);
		u = new EUnit(fn);
		funcs = new ArrayList<>();
		u.lastCheck = t;
		// Recorded so that a later parse call can tell whether the file changed since this parse.
		u.lastModified = f.lastModified();
		List<EExpr> inits = new ArrayList<>();
		while (true) {
			Token t1 = s.nextNoSpaceNoComment();
			if (t1 == null)
				break;
			else if (t1.equalsString("runnable")) {
				s.ignoreNext("function");
				// funcs is a field of this Parser, started anew for each unit it parses; u.funcs
				// below is that same list.
				funcs.add(readFunction(s, true, u));
			} else if (t1.equalsString("private")) {
				s.ignoreNext("function");
				EFunc f1 = readFunction(s, false, u);
				f1.isPrivate = true;
				funcs.add(f1);
			} else if (t1.equalsString("function"))
				funcs.add(readFunction(s, false, u));
			else {
				s.pushBack(t1);
				boolean r = false;
				// A matching ExprAccept consumes the statement and adds it to inits itself. The
				// first match wins, so the order of names in the config matters.
				for (ExprAccept ea : exprs) {
					if (ea.testAccept(inits, s, null)) {
						r = true;
						break;
					}
				}
				if (!r) {
					inits.add(PU.readExpr(s));
				}
			}
		}
		u.funcs = funcs;
		u.inits = inits;
		System.out.println("parsed:" + fn);
		cache.put(fn, u);
		return u;
	}

	/**
	 * Each name under the config key "expr" is loaded from the ".expr" subpackage through its
	 * no-arg constructor. A name that fails prints a stack trace and is left out of the list.
	 */
	private List<ExprAccept> initExprs() throws Exception {
		return ((List<String>) Config.get(Main.conf, "expr"))
				.stream().map(s -> {
					try {

						return (ExprAccept) Class
								.forName(Parser.class.getPackageName()
										+ ".expr." + s)
								.getConstructor().newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}).filter(e -> e != null).toList();
	}
}
