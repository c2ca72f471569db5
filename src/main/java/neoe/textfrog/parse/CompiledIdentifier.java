package neoe.textfrog.parse;

/**
 * get value of an identifier use consts and offset.
 */
public class CompiledIdentifier {
	public int varlistIndex;
	public Object consts;
}
