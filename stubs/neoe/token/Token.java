package neoe.token;

/**
 * Stand-in for the outside library neoe.token (class Token), written from its callers: one token
 * with its text and type; line and col tell where it starts (0 for a token made by hand).
 */
public class Token {
	public String token;
	public TokenType type;
	int line, col;

	public Token(TokenType type, String token) {
		this.type = type;
		this.token = token;
	}

	public boolean equalsString(String s) {
		return token.equals(s);
	}

	public boolean es(String s) {
		return equalsString(s);
	}

	public boolean isSpace() {
		return type == TokenType.SPACE;
	}

	public boolean isComment() {
		return type == TokenType.COMMENT;
	}

	public boolean isString() {
		return type == TokenType.STRING;
	}

	public boolean isIdentifier() {
		return type == TokenType.IDENTIFIER;
	}

	public boolean isOPERATOR() {
		return type == TokenType.OPERATOR;
	}

	@Override
	public String toString() {
		return token;
	}
}
