import javax.microedition.lcdui.Graphics;

/**
 * Background painted behind a widget.
 */
public abstract class Drawable {
	public int borderWidth;

	/** A background does not make its widget selectable. */
	public boolean isSelectable() {
		return false;
	}

	public abstract void paint(int x, int y, int width, int height, Graphics g);
}
