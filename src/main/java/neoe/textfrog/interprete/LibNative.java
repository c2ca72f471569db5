/*
 * Declares native methods to look up a library function and call it.
 */
package neoe.textfrog.interprete;

public class LibNative {
	public static native long findFunc(String libName, String funcName);

	public static native long myffiCall(long addr, String fargs, long argsAddr);

}
