/*
 * Collects formatted text in a StringBuilder: print and println format with String.format, add is
 * println, and clear returns the text so far and empties the buffer.
 */
package neoe.textfrog.interprete.impl;

/**
 * a simple buffer
 * 
 *
 */
@Deprecated
public class TextBuf {

    private StringBuilder sb;

    public TextBuf() {
	sb = new StringBuilder();
    }

    public TextBuf print(String s, Object... v) {
	sb.append(String.format(s, v));
	return this;
    }

    public TextBuf println(String s, Object... v) {
	sb.append(String.format(s, v)).append("\n");
	return this;
    }

    public TextBuf add(String s, Object... v) {
	println(s, v);
	return this;
    }

    public String clear() {
	String s = sb.toString();
	sb.setLength(0);
	return s;
    }

    @Override
    public String toString() {
	return sb.toString();
    }
}
