/*
 * Reserved words that readExpr refuses as plain identifiers.
 */
package neoe.textfrog.parse;

import java.util.Arrays;
import java.util.List;

public class Keywords {
	public static List<String> data=Arrays.asList("break", "continue"
			, "filewalk", "for", "if", "loop", "return", "switch", "yield" );
}
