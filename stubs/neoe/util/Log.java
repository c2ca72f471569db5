package neoe.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside library neoe.util (class Log), written from its callers: one log a
 * name, each appending its lines to <defaultLogDir>/<name>.log. Lines starting with "[d]" are
 * written only when debug is on.
 */
public class Log {
	public static String defaultLogDir = System.getProperty("java.io.tmpdir");
	private static final Map<String, Log> logs = new HashMap<>();

	public File f;
	public boolean stdout = true;
	public boolean debug;
	public boolean addTime = true;
	private PrintWriter out;

	public static synchronized Log getLog(String name) {
		Log log = logs.get(name);
		if (log == null) {
			log = new Log();
			log.f = new File(defaultLogDir, name + ".log");
			logs.put(name, log);
		}
		return log;
	}

	/**
	 * Logs to the log named "log".
	 */
	public static void logs(String format, Object... args) {
		getLog("log").logs0(format, args);
	}

	public static String addrStr(Number addr) {
		return String.format("0x%x", addr.longValue());
	}

	public synchronized void log0(Object o) {
		String s = String.valueOf(o);
		if (!debug && s.startsWith("[d]")) {
			return;
		}
		if (addTime) {
			s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ").format(new Date()) + s;
		}
		if (stdout) {
			System.out.println(s);
		}
		try {
			if (out == null) {
				f.getAbsoluteFile().getParentFile().mkdirs();
				out = new PrintWriter(new FileWriter(f, true));
			}
			out.println(s);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void log0(String msg, Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		log0(msg + " " + sw);
	}

	public void logs0(String format, Object... args) {
		log0(String.format(format, args));
	}

	public synchronized void flush0() {
		if (out != null) {
			out.flush();
		}
	}
}
