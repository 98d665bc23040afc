import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A custom-painted item: subclasses give their size and paint themselves at
 * the origin; keys reach them through handleKey(int).
 */
public abstract class BaseItem extends Widget {
	public int drawX, drawY;
	public int containerWidth; // the width the item paints in

	public BaseItem(String label) {
		this(label, null);
	}

	public BaseItem(String label, Attributes style) {
		super(label, 0, 1, style);
	}

	public abstract int getPreferredWidth(int maxWidth);

	/** Square unless the subclass says otherwise. */
	public int getPreferredHeight(int maxHeight) {
		// Passes the height bound as the width bound, so a subclass giving only getPreferredWidth
		// is laid out square.
		return getPreferredWidth(maxHeight);
	}

	public abstract void paintItem(Graphics g, int width, int height);

	/** Hook for the style's attributes. */
	public void readAttributes(Attributes style) {
	}

	public void applyStyle(Attributes style) {
		super.applyStyle(style);
		readAttributes(style);
	}

	/** Hook for a key press. */
	public void handleKey(int keyCode) {
	}

	/** Up and down are left to the container, to scroll or move the focus. */
	public boolean handleKey(int keyCode, int gameAction) {
		handleKey(keyCode);
		// handleKey(int) always sees the key first. Returning false for up and down lets the
		// container move the focus.
		return gameAction != Canvas.UP && gameAction != Canvas.DOWN;
	}

	public int getGameAction(int keyCode) {
		Screen screen = getScreen();
		try {
			// getGameAction may throw for a key with no game action. That key, and an item on no
			// screen, both give 0.
			return screen == null ? 0 : screen.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/** Fires the item's default command. */
	public void activate() {
		if (command != null && commandListener != null) {
			commandListener.handleCommand(command, this);
		}
	}

	public void requestRepaint() {
		Screen screen = getScreen();
		if (screen != null) {
			screen.repaint();
		}
	}

	/** Forgets the layout, so that the next paint lays the item out again. */
	public void reset() {
		laidOut = false;
	}

	public void setAlignment(int alignment) {
		styleFlags = alignment;
		laidOut = false;
	}

	public void layoutContent(int firstLineWidth, int lineWidth) {
		contentWidth = getPreferredWidth(lineWidth);
		contentHeight = getPreferredHeight(lineWidth);
		// The paint width follows the preferred width, not the line width.
		containerWidth = contentWidth;
	}

	/** Paints the item at its content origin and restores the translation and clip. */
	public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		int tx = g.getTranslateX(), ty = g.getTranslateY();
		g.translate(x, y);
		paintItem(g, contentWidth, contentHeight);
		// Translating by the difference returns to the saved origin, even if paintItem translated
		// further itself.
		g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
		// Restores any clip that paintItem narrowed, so later siblings are not cut off.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public String getType() {
		return "customitem";
	}
}
