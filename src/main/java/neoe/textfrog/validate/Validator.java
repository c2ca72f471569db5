package neoe.textfrog.validate;

import java.util.List;

import neoe.textfrog.parse.EFunc;

/**
 * Hook for checks over the parsed functions; validate currently leaves the list unchanged.
 */
public class Validator {
	public void validate(List<EFunc> fnlist) {
		//TODO: for-break should in body, stacked func call may cause java stack overflow,see deepstack test.
		//final: do not create new objects to assign , override , these are invalid operations.
		//final we should know which func modifies the value
	}
}
