/*
 * Dispatches script method calls on a String. Search, replace, numeric parsing and UTF-8 encoding
 * are handled here with arguments from the environment. Any other name falls through to generic
 * Java delegation.
 */
package neoe.textfrog.interprete.builtin.internal;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.interprete.JavaObjDelegate;
import neoe.textfrog.parse.EExpr;
import neoe.util.Etc;

public class stringHandle {

    public static void exec(Env env, EExpr expr, String obj) throws Exception {
        switch (expr.name) {
            case "indexOf":
                // A second argument gives the start position, so indexOf("a", 3) searches from
                // index 3 onward; without it the whole string is searched.
                if (expr.params.size() > 1) {
                    expr.rt().ret = obj.indexOf(env.getParamValue(expr, 0, String.class),
                            env.getParamValue(expr, 1, Number.class).intValue());
                } else {
                    expr.rt().ret = obj.indexOf(env.getParamValue(expr, 0, String.class));
                }
                break;
            case "replace":
                expr.rt().ret = obj.replace(env.getParamValue(expr, 0, String.class),
                        env.getParamValue(expr, 1, String.class));
                break;
            case "lastIndexOf":
                // For lastIndexOf, the second argument is where the backward search starts, so
                // matches that begin after it are ignored.
                if (expr.params.size() > 1) {
                    expr.rt().ret = obj.lastIndexOf(env.getParamValue(expr, 0, String.class),
                            env.getParamValue(expr, 1, Number.class).intValue());
                } else {
                    expr.rt().ret = obj.lastIndexOf(env.getParamValue(expr, 0, String.class));
                }
                break;
            case "toLong":
                // Parse failures throw NumberFormatException, as "12.5".toInt() would; the integer
                // forms do not trim surrounding spaces.
                expr.rt().ret = Long.parseLong(obj);
                break;
            case "toInt":
                expr.rt().ret = Integer.parseInt(obj);
                break;
            case "toFloat":
                expr.rt().ret = Float.parseFloat(obj);
                break;
            case "getBytes":
                expr.rt().ret = obj.getBytes("utf8");
                break;
            default: {
                var ok = JavaObjDelegate.delegateJava(env, obj, expr);
                if (!ok) {
                    Etc.panic(String.format("unknown string.%s() at %s", expr.name, expr.pos));
                }
            }

        }

    }
}
