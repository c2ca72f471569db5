/*
 * Parses the script named by the first argument, then either hands the parsed unit to the Java
 * backend or validates it and interprets one of its runnable functions. initGlobal runs before
 * parsing, so the global map G and the search path are already filled when the parser starts. Each
 * interpreted run adds its root environment to envs, and call later picks that environment by
 * index to run a named function for a native caller. searchPath is shared by initGlobal, the -s
 * option and findFile, and it keeps growing as files are found.
 */
package neoe.textfrog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import neoe.textfrog.compile.toJava.BackendJava;
import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.Interpreter;
import neoe.textfrog.interprete.builtin.func.log;
import neoe.textfrog.interprete.natives.FFI;
import neoe.textfrog.interprete.natives.NativePointerArray;
import neoe.textfrog.parse.EFunc;
import neoe.textfrog.parse.EUnit;
import neoe.textfrog.parse.Parser;
import neoe.textfrog.validate.Validator;
import neoe.util.Etc;
import neoe.util.FileUtil;
import neoe.util.Log;
import neoe.util.PyData;

public class Main {
	/**
	 * Parsed from the app.conf resource on the classpath each time initGlobal runs.
	 */
	public static Map conf;
	/**
	 * Global table filled by initGlobal with the script directory, shared maps, the processor
	 * count and the merged system environment; insertion order is kept.
	 */
	public static final Map G = new LinkedHashMap();
	public static final String SCRIPT_DIR = "SCRIPT_DIR";
	public static Log logger;
	static boolean debug = false;

	public static void main(String[] args) {
		if (logger == null) {
			logger = Log.getLog("textfrog-compiler");
		}
		if (args.length == 0) {
			logger.log0("textfrog 6B7");
		} else {
			try {
				Main.run(args, 0);
			} catch (Exception e) {
				logger.log0("err", e);
				System.exit(1);
			}
		}
	}

	/**
	 * args[startIdx] must be the script path, followed by options and then the command and its
	 * arguments; the result is null when compiling to Java, when nothing is runnable, or when the
	 * choice of runnable is ambiguous.
	 */
	public static Interpreter run(String[] args, int startIdx) throws Exception {
		if (logger == null) {
			logger = Log.getLog("textfrog-compiler");
		}
		boolean runable = true;
		String backend = null;
		String main = args[startIdx++];
		initGlobal(main);
		// Options may appear in any order and may repeat; the first argument that is not -java, -d
		// or -s ends option parsing, and -s must be followed by a directory.
		while (true) {
			if (startIdx < args.length && args[startIdx].equals("-java")) {
				runable = false;
				backend = "java";
				startIdx++;
			} else if (startIdx < args.length && args[startIdx].equals("-d")) {
				debug = true;
				startIdx++;
			} else if (startIdx < args.length && args[startIdx].equals("-s")) {
				searchPath.add(args[startIdx + 1]);
				startIdx += 2;
			} else {
				break;
			}
		}
		logger.stdout = debug;
		logger.debug = debug;
		EUnit unit = new Parser().parse(main);
		if (!runable && "java".endsWith(backend)) {
			List<Object> subargs = new ArrayList(Arrays.asList(args).subList(startIdx, args.length));
			new BackendJava().compile(unit, subargs);
			return null;
		}

		String command1 = null;
		// The first non-option argument is tried as the name of the runnable function to start.
		if (args.length > startIdx) {
			command1 = args[startIdx++];
		}

		new Validator().validate(unit.funcs);
		List<EFunc> runnables = new ArrayList<>();
		EFunc master = null;
		for (EFunc se : unit.funcs) {
			if (se.runnable) {
				runnables.add(se);
				if (command1 != null && se.name.equals(command1)) {
					master = se;
				}
			}
		}
		if (runnables.isEmpty()) {
			logger.log0("no runnable");
			return null;
		}

		// Without a name, the choice is unambiguous only when there is exactly one runnable.
		if (command1 == null) {
			if (runnables.size() != 1) {
				logger.log0("which to run? " + runnables.stream().map(e -> e.name).toList());
				return null;
			}
			master = runnables.get(0);
		}

		// If the name matches no runnable but only one exists, that one runs and startIdx steps
		// back, so the name becomes its first argument: for "app.tfg foo bar" with a single
		// runnable main, main receives [foo, bar].
		if (master == null) {
			if (runnables.size() != 1) {
				logger.logs0("cannot find runnable(in %s) :%s", runnables.size(), command1);
				return null;
			}
			master = runnables.get(0);
			startIdx--;
		}
		if (runable) {
			logger.log0("run " + master.name);
			List<Object> subargs = new ArrayList(Arrays.asList(args).subList(startIdx, args.length));
			Interpreter interpreter = new Interpreter();
			if (debug) {
				System.out.println(master);
			}
			// The root environment lands in envs, and its position there (0 after the first run)
			// is the envIdx that call expects.
			interpreter.root = interpreter.execRunnableFunc(unit, master, new ArrayList(subargs));
			envs.add(interpreter.root);
			return interpreter;
		} else {
			logger.log0("nothing to do, check your params");
			return null;
		}

	}

	/**
	 * Root environments of interpreted runs, indexed by call's envIdx.
	 */
	static List<Env> envs = new ArrayList<>();
	public static Set<String> notimeit = new HashSet<>();

	/**
	 * Entry point for native callers: arglen must equal the function's parameter count, otherwise
	 * the result is 0. args_ptr points to arglen 8-byte slots, and only the first slot is read, as
	 * a string pointer. A null result gives 0; a List gives a pointer array with one entry per
	 * element; any other value gives a one-entry array. The array's buffer is added to FFI.keeps,
	 * which holds a reference to it after return.
	 */
	public static long call(int envIdx, String s_func, int arglen, long args_ptr) throws Exception {
		Env env = envs.get(envIdx);
		EFunc f = env.findFunc(s_func);
		if (f == null) {
			logger.logs0("cannot find func %s", s_func);
			return 0;
		}
		if (f.params.size() != arglen) {
			logger.logs0("expect %d params but got %d", f.params.size(), arglen);
			return 0;
		}
		List<String> paramNames = f.params;
		// Each argument takes 8 bytes, so 2 arguments span 16 bytes.
		ByteBuffer bb = FFI.wrapAddress(args_ptr, arglen * 8);
		if (paramNames != null && paramNames.size() > 0) {
			// The first parameter is set on the root environment itself, not on lenv, so the value
			// stays there after the call.
			env.setVar(paramNames.get(0), FFI.copyString(bb.getLong()), null);
		}
		Env lenv = new Env(env);
		Interpreter.execBodyOfFunc(lenv, f);
		Object ret = lenv.ret;
		if (ret == null)
			return 0;
		NativePointerArray npa;
		if (ret instanceof List) {
			npa = new NativePointerArray(((List) ret).size());
			for (Object o : (List) ret) {
				FFI.putPointer(npa.bb, o);
			}
		} else {
			npa = new NativePointerArray(1);
			FFI.putPointer(npa.bb, ret);
		}
		FFI.keeps.add(npa.bb);
		return npa.addr();
	}

	/**
	 * Each of the two loggers is flushed only if it exists.
	 */
	public static void flushLog() {
		if (logger != null)
			logger.flush0();
		Log log1 = log.getLog();
		if (log1 != null)
			log1.flush0();
	}

	/**
	 * Any nonzero value turns on debug and stdout logging; the logger is created under the embed
	 * name if run has not created one.
	 */
	public static void setDebug(int d) {
		if (logger == null) {
			logger = Log.getLog("textfrog-embed");
		}
		debug = d != 0;
		logger.stdout = debug;
		logger.debug = debug;
	}

	/**
	 * Search order starts with the script's canonical parent directory (with a trailing slash),
	 * then the working directory, then tfg_base if set. In systemEnv, system properties overwrite
	 * environment variables with the same key, because putAll runs second.
	 */
	private static void initGlobal(String mainfn) throws Exception {
		// conf
		conf = (Map) PyData.parseAll(FileUtil.readString(Main.class.getClassLoader().getResourceAsStream("app.conf"), null));
		Map consts = new ConcurrentHashMap();
		Map struct = new ConcurrentHashMap();

		File base = new File(mainfn);
		String fp = base.getCanonicalFile().getParentFile().getAbsolutePath() + "/";
		searchPath.add(fp);
		searchPath.add(new File(".").getCanonicalPath());

		G.put(SCRIPT_DIR, fp); //origin script dir
		G.put("consts", consts);
		G.put("struct", struct);
		G.put("headerFuncMap", new ConcurrentHashMap());
		G.put("headerFuncTypeMap", new ConcurrentHashMap());
		G.put("includePath", new ConcurrentHashMap());
		G.put("libFuncs", new ConcurrentHashMap<String, long[]>());
		G.put("included", new ConcurrentHashMap());

		G.put("_notimeit", notimeit);
		G.put("libpath", new LinkedHashSet());
		G.put("cpuCount", Runtime.getRuntime().availableProcessors());
		Map systemEnv = new HashMap(System.getenv());
		systemEnv.putAll(System.getProperties());
		G.put("systemEnv", systemEnv);
		String tfgBase = (String) systemEnv.get("tfg_base");
		if (tfgBase != null) {
			searchPath.add(tfgBase);
		}
	}

	/**
	 * A found file's directory joins the search path, so later lookups also search beside it; a
	 * missing file panics.
	 */
	public static File findFile(String main) throws IOException {
		File f = findFile(searchPath, main);
		if (f != null) {
			searchPath.add(f.getCanonicalFile().getParent());
		}else{
			Etc.panic("cannot find tfg source file:"+main);
		}
		return f;
	}

	/**
	 * Insertion order is lookup order, and a directory added twice keeps its first position.
	 */
	public static Collection<String> searchPath = new LinkedHashSet<>();

	/**
	 * The name as given, relative to the working directory or absolute, is tried before any search
	 * directory.
	 */
	private static File findFile(Collection<String> searchPath, String fn) {
		if (new File(fn).exists()) {
			return new File(fn);
		}else{
			for (String path:searchPath){
				File f=new File(path,fn);
				if(f.exists())return f;
			}
			return null;
		}
	}
}
