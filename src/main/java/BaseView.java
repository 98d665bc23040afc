import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out, paints and navigates the children of the container whose style
 * names it. A fresh view is made each time that style is applied.
 */
public abstract class BaseView {
	public Container container;
	public int spacing, rowSpacing;
	public int padding, gapY, selectionMode;
	public int contentWidth, contentHeight, width, height, measuredWidth, offsetY;
	// focus the first selectable child once
	public boolean selectFirst = true, layoutPending = true, pendingInit = true;

	public abstract void layoutItems(Container container, int firstLineWidth, int lineWidth);

	public abstract void paint(int x, int y, int leftBorder, int rightBorder, Graphics g);

	/** Hook for the style's attributes. */
	public void loadConfig(Attributes style) {
	}

	/** One animation step; true while the view wants to be repainted. */
	public boolean animate() {
		return false;
	}

	/** The widget to focus after a key press: the next or previous selectable one for down or up. */
	public Widget navigate(int keyCode, int gameAction) {
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			// One step with wrap-around: down from the last selectable child reaches the first.
			return findWidget(container.getChildren(), gameAction == Canvas.DOWN, 1, true);
		}
		return null;
	}

	public void select(int index, Widget w) {
		container.focusChild(index, w);
	}

	/** The selectable widget steps places from the focused one, forward or back, or null. */
	public Widget findWidget(Widget[] items, boolean forward, int steps, boolean wrap) {
		return findWidget(items, container.focusIndex, forward, steps, wrap);
	}

	static Widget findWidget(Widget[] items, int from, boolean forward, int steps, boolean wrap) {
		int n = items.length;
		// With no focus (from < 0), the start sits just outside the array. The first step forward
		// reaches index 0, and the first step back reaches n-1.
		int i = from < 0 ? (forward ? -1 : n) : from;
		for (int k = 0; k < steps; k++) {
			int j = i;
			for (int tries = 0; ; tries++) {
				// After n tries every slot has been checked without a selectable one (state != 0).
				// Returning null stops an endless loop.
				if (tries == n) {
					return null;
				}
				j += forward ? 1 : -1;
				if (j < 0 || j >= n) {
					if (!wrap) {
						return null;
					}
					// For example, with n = 5, j = -1 becomes 4 and j = 5 becomes 0.
					j = (j + n) % n;
				}
				if (items[j].state != 0) {
					break;
				}
			}
			i = j;
		}
		// With steps 0 and no focus, i stays out of range and null is returned.
		return i >= 0 && i < n ? items[i] : null;
	}

	/** The screen the view paints on. */
	public Canvas getViewport() {
		return container.getScreen();
	}

	public Font getFont() {
		return Font.getDefaultFont();
	}
}
