import javax.microedition.lcdui.Graphics;

/**
 * A block of text in a BitmapFont, broken into lines at '\n' and, once laid
 * out, wrapped to the given widths.
 */
public class TextLabel {
	private final BitmapFont font;
	private final String text;
	private String[] lines;
	private int lineSpacing;
	private int anchor = Graphics.LEFT;

	public TextLabel(BitmapFont font, String text) {
		this.font = font;
		this.text = text;
		// Until layout is called the lines are split only at '\n', unwrapped, and lineSpacing is
		// 0.
		this.lines = TextWrap.split(text, '\n');
	}

	public void layout(int firstLineWidth, int lineWidth, int lineSpacing, int anchor) {
		this.lines = TextWrap.wrap(text, font.font, firstLineWidth, lineWidth);
		this.lineSpacing = lineSpacing;
		this.anchor = anchor;
	}

	/** Draws the lines with the top of the first at y; x is the centre or the right edge for HCENTER or RIGHT. */
	public void paint(int x, int y, Graphics g) {
		// Any other anchor draws left-aligned. TOP is always added, so y is the top of each line.
		int align = anchor == Graphics.HCENTER || anchor == Graphics.RIGHT ? anchor : Graphics.LEFT;
		g.setFont(font.font);
		g.setColor(font.color);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, y, Graphics.TOP | align);
			y += getLineHeight() + lineSpacing;
		}
	}

	public int getWidth() {
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, font.font.stringWidth(lines[i]));
		}
		return width;
	}

	public int getHeight() {
		// Spacing goes only between lines: 3 lines of height 10 with spacing 2 give 3*10 + 2*2 =
		// 34.
		return lines.length * getLineHeight() + (lines.length - 1) * lineSpacing;
	}

	public int getLineHeight() {
		return font.font.getHeight();
	}

	public int getLineCount() {
		return lines.length;
	}
}
