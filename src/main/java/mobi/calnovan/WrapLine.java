package mobi.calnovan;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;

/**
 * The lines of a text that fit a width in a font. A line ends after a '\n', after the last space
 * that fits, or mid-word when no space fits; the lines joined give the text back unchanged.
 */
public class WrapLine implements Enumeration {

	private Font font;
	private String text;
	private int width;
	private int position = 0;

	public WrapLine(Font font, String text, int width) {
		this.font = font;
		this.text = text;
		this.width = width;
	}

	public boolean hasMoreElements() {
		return position < text.length();
	}

	public Object nextElement() {
		int start = position;
		int lineWidth = 0;
		int lastSpace = -1;
		int k = start;
		while (k < text.length()) {
			char c = text.charAt(k);
			if (c == '\n') {
				position = k + 1;
				return text.substring(start, position);
			}
			lineWidth += font.charWidth(c);
			if (lineWidth > width && k > start) {
				position = (lastSpace > start) ? lastSpace + 1 : k;
				return text.substring(start, position);
			}
			if (c == ' ')
				lastSpace = k;
			k++;
		}
		position = k;
		return text.substring(start, position);
	}

	/**
	 * The offset in the text just past the line last returned, as a decimal string.
	 */
	public String getEndPosition() {
		return Integer.toString(position);
	}
}
