/*
 * genRunnableHeader appends the return type, the name and a "(List first-param){" opening, so
 * params must not be empty; run returns the Java source that a new BackendJava builds.
 */
package neoe.textfrog.compile.toJava;

import java.util.List;

import neoe.textfrog.interprete.Env;
import neoe.textfrog.parse.EFunc;
import neoe.textfrog.parse.EUnit;

public class JvCompiler {

    public static void genRunnableHeader(EFunc f, List<String> code, String retType, Env root,
                                         List<String> params) {
        code.add(retType);
        code.add(f.name);
        code.add("(List " + params.get(0) + "){\n");
    }

    public String run(EUnit unit) throws Exception {
        return new BackendJava().toJava(unit);
    }
}
