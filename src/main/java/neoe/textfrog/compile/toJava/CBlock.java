/*
 * Holds one line of generated Java source and an optional comment for it.
 */
package neoe.textfrog.compile.toJava;

public class CBlock {

	public String comment;
	public String str;
}
