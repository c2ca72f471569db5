/*
 * One parsed function: parameter names, body, owning unit, and runnable/private flags checked when
 * units include each other.
 */
package neoe.textfrog.parse;

import java.util.List;

public class EFunc {
	public String name;
	public List<String> params;
	public List<EExpr> body;
	public EUnit unit;
	public boolean runnable;
	public boolean isPrivate;

	@Override
	public String toString() {
		return "EFunc [name=" + name + ", runnable=" + runnable + ", body="
				+ body + "]";
	}

}
