/*
 * Kinds of EExpr node, choosing which EExpr fields carry the node's parts.
 */
package neoe.textfrog.parse;

public enum EExprType {
	keyword,
	keyBlock,
	keyCall,

	dotCall,
	funcCall,
	string,
	data,
	identifier,
	not,

	sub,
	op,
	at,
	lambda,
	dotField, _switch,
}
