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

	public void paint(Command left, Command right, int width, int height, Graphics g) {
		String leftLabel = left == null ? "" : left.getLabel();
		String rightLabel = right == null ? "" : right.getLabel();
		if (leftLabel.length() == 0 && rightLabel.length() == 0) {
			return;
		}
		int barHeight = font.font.getHeight() + 4;
		if (style.backdrop != null) {
			style.backdrop.paint(0, height - barHeight, width, barHeight, g);
		}
		g.setFont(font.font);
		g.setColor(font.color);
		g.drawString(leftLabel, 3, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(rightLabel, width - 3, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
