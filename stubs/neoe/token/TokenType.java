package neoe.token;

/**
 * Stand-in for the outside library neoe.token (enum TokenType), written from its callers.
 */
public enum TokenType {
	IDENTIFIER, OPERATOR, STRING, SPACE, COMMENT
}
