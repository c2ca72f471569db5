package neoe.token;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the outside library neoe.token (class Tokens), written from its callers: a
 * tokenizer reading spaces, line and region comments, quoted strings (kept with their quotes and
 * escapes), identifiers (numbers too: a '.' stays in a number only before a digit, and a '-' just
 * before a digit joins it) and operators (the longest listed, else one character). At the end,
 * next() and nextNoSpaceNoComment() return null, and a peek returns an empty token.
 */
public class Tokens {
	public static final List<String> longOperatersJava = List.of("==", "!=", ">=", "<=", "&&", "||", ">>",
			"<<", "->", "..");
	public static final List<String[]> regionCommentCAndJava = List.<String[]>of(new String[] { "/*", "*/" });

	/** free for the caller's use */
	public Object ext;

	private final String name, s;
	private final List<String> longOperators, lineComments;
	private final List<String[]> regionComments;
	private final Predicate<Character> identifierChar;
	private final Deque<Token> back = new ArrayDeque<>();
	private int i, line = 1, col = 1, lastLine = 1, lastCol = 1;

	private Tokens(String name, String s, List<String> longOperators, List<String> lineComments,
			List<String[]> regionComments, Predicate<Character> identifierChar) {
		this.name = name;
		this.s = s;
		this.longOperators = longOperators;
		this.lineComments = lineComments;
		this.regionComments = regionComments;
		this.identifierChar = identifierChar;
	}

	public static Tokens getOtherTokens(String name, String s, List<String> longOperators,
			List<String> lineComments, List<String[]> regionComments, Predicate<Character> identifierChar) {
		return new Tokens(name, s, longOperators, lineComments, regionComments, identifierChar);
	}

	public static Tokens getCTokens(String s) {
		return new Tokens("c", s, longOperatersJava, List.of("//"), regionCommentCAndJava, Tokens::isIdentifierJava);
	}

	public static boolean isIdentifierJava(char c) {
		return Character.isJavaIdentifierPart(c);
	}

	/** file:line:col of the last token read */
	public String pos() {
		return name + ":" + lastLine + ":" + lastCol;
	}

	public void pushBack(Token t) {
		back.push(t);
	}

	/** the next token, spaces and comments too; null at the end */
	public Token next() {
		Token t = back.isEmpty() ? read() : back.pop();
		if (t != null && t.line > 0) {
			lastLine = t.line;
			lastCol = t.col;
		}
		return t;
	}

	public Token nextNoSpaceNoComment() {
		while (true) {
			Token t = next();
			if (t == null || !t.isSpace() && !t.isComment()) {
				return t;
			}
		}
	}

	public Token next2() {
		return nextNoSpaceNoComment();
	}

	/** the next significant token, not consumed; at the end an empty token that equals no string a caller asks for */
	public Token peekNoSpaceNoComment() {
		Token t = nextNoSpaceNoComment();
		if (t == null) {
			return new Token(TokenType.SPACE, "");
		}
		pushBack(t);
		return t;
	}

	public Token peek2() {
		return peekNoSpaceNoComment();
	}

	/** consumes the next token only when it is s */
	public void ignoreNext(String s) {
		Token t = nextNoSpaceNoComment();
		if (t != null && !t.equalsString(s)) {
			pushBack(t);
		}
	}

	public void confirmNext(String s) {
		Token t = nextNoSpaceNoComment();
		if (t == null || !t.equalsString(s)) {
			U.panic(String.format("expect '%s' but got '%s' at %s", s, t, pos()));
		}
	}

	private Token read() {
		if (i >= s.length()) {
			return null;
		}
		int l = line, c = col, p = i;
		TokenType type = TokenType.OPERATOR;
		char ch = s.charAt(i);
		String[] region = null;
		for (String[] r : regionComments) {
			if (s.startsWith(r[0], i)) {
				region = r;
			}
		}
		if (Character.isWhitespace(ch)) {
			type = TokenType.SPACE;
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				move(1);
			}
		} else if (lineComments.stream().anyMatch(x -> s.startsWith(x, i))) {
			type = TokenType.COMMENT;
			while (i < s.length() && s.charAt(i) != '\n') {
				move(1);
			}
		} else if (region != null) {
			type = TokenType.COMMENT;
			int e = s.indexOf(region[1], i + region[0].length());
			if (e < 0) {
				U.panic("unclosed comment at " + name + ":" + l + ":" + c);
			}
			move(e + region[1].length() - i);
		} else if (ch == '"' || ch == '\'' || ch == '`') {
			type = TokenType.STRING;
			move(1);
			while (i < s.length() && s.charAt(i) != ch) {
				move(s.charAt(i) == '\\' ? 2 : 1);
			}
			if (i >= s.length()) {
				U.panic("unclosed string at " + name + ":" + l + ":" + c);
			}
			move(1);
		} else if (identifierChar.test(ch) || ch == '-' && digitAt(i + 1)) {
			type = TokenType.IDENTIFIER;
			boolean number = ch == '-' || Character.isDigit(ch);
			move(1);
			while (i < s.length() && (identifierChar.test(s.charAt(i)) || number && s.charAt(i) == '.' && digitAt(i + 1))) {
				move(1);
			}
		} else {
			int n = 1;
			for (String op : longOperators) {
				if (op.length() > n && s.startsWith(op, i)) {
					n = op.length();
				}
			}
			move(n);
		}
		Token t = new Token(type, s.substring(p, i));
		t.line = l;
		t.col = c;
		return t;
	}

	private boolean digitAt(int k) {
		return k < s.length() && Character.isDigit(s.charAt(k));
	}

	private void move(int n) {
		for (int k = 0; k < n && i < s.length(); k++) {
			if (s.charAt(i++) == '\n') {
				line++;
				col = 1;
			} else {
				col++;
			}
		}
	}
}
