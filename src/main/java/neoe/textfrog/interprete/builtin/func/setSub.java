/*
 * Builtin for set difference: it returns, as an ArrayList, the elements of the first collection
 * that are absent from the second, without duplicates and in natural order.
 */
package neoe.textfrog.interprete.builtin.func;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EExpr;
import neoe.textfrog.parse.expr.ExprExec;

public class setSub extends ExprExec{

	@Override protected void compile(Env env, EExpr e) throws Exception {}

	@Override public void exec(Env env, EExpr e) throws Exception {
		env.checkParamLength(e, 2);
		var source = (Collection<?>) env.getParamValue(e, 0, Collection.class);
		var removed = (Collection<?>) env.getParamValue(e, 1, Collection.class);
		var set=new HashSet<>(source);
		var other=new HashSet<>(removed);
		// Matching uses equals, so Integer 1 and Long 1 count as different elements.
		set.removeAll(other); //todo convert primitive
		ArrayList lst=new ArrayList<>(set);
		// Sorting needs mutually comparable elements; mixing strings and numbers throws
		// ClassCastException.
		Collections.sort(lst);
		e.rt().ret=lst;
	}
}
