package neoe.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside library neoe.util (class Exec), written from its callers: runs a
 * process through ProcessBuilder. execute's third parameter is what the process reads on stdin and
 * its fourth adds environment variables; both callers pass null, which means none.
 */
public class Exec {
	private final List<String> args = new ArrayList<>();

	public void addArg(String s) {
		args.add(s);
	}

	public String toCmdString() {
		return String.join(" ", args);
	}

	/**
	 * Copies the process's output and error streams into out and err, and returns its exit code.
	 */
	public int execute(OutputStream out, OutputStream err, InputStream stdin, Map<String, String> env,
			File workDir) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(args).directory(workDir);
		if (env != null) {
			pb.environment().putAll(env);
		}
		Process p = pb.start();
		Thread t1 = copy(p.getInputStream(), out);
		Thread t2 = copy(p.getErrorStream(), err);
		try (OutputStream pin = p.getOutputStream()) {
			if (stdin != null) {
				stdin.transferTo(pin);
			}
		}
		int rc = p.waitFor();
		t1.join();
		t2.join();
		return rc;
	}

	private static Thread copy(InputStream in, OutputStream out) {
		Thread t = new Thread(() -> {
			try (in) {
				in.transferTo(out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		t.start();
		return t;
	}
}
