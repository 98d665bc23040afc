import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar of a screen: its style's background and the labels of the
 * commands on the left and right soft keys.
 */
public class Header {
	private static final BitmapFont font = BitmapFont.load("/quiz-small-font.bmf");
	private final Attributes style;

	public Header(Screen screen, Attributes style) {
		this.style = style;
		screen.repaint();
	}

	public int getHeight() {
		return font.font.getHeight() + 4;
	}

	/** Paints the bar at the bottom of a screen of the given size. */
	public void paint(Command left, Command right, int width, int height, Graphics g) {
		if (style.backdrop != null) {
			style.backdrop.paint(0, height - getHeight(), width, getHeight(), g);
		}
		g.setFont(font.font);
		g.setColor(font.color);
		g.drawString(left == null ? "" : left.getLabel(), 3, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right == null ? "" : right.getLabel(), width - 3, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
