import javax.microedition.lcdui.Graphics;

/**
 * Border painted over a widget.
 */
public abstract class Decoration {
	public int borderWidth;

	public abstract void paint(int x, int y, int width, int height, Graphics g);
}
