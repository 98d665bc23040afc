import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A widget holding child widgets, one of them focused. The container view its
 * style names lays out, paints and navigates the children; without one they
 * are stacked vertically. Changes of the children wait for a paint (which
 * holds the root container) to end.
 */
public class Container extends Widget {
	public CommandSet widgets = new CommandSet();
	public int focusIndex = -1;
	public Widget focusedWidget;
	public boolean pendingFocus;
	public int pendingFocusIndex;
	public BaseView view;
	private Attributes unfocusedStyle;

	public Container(String label, Attributes style) {
		super(label, 0, 0, style);
	}

	public synchronized void add(Widget w) {
		// The parent is set before adding, so the child can find its screen through it.
		w.parent = this;
		widgets.add(w);
		laidOut = false;
	}

	public synchronized void clear() {
		widgets = new CommandSet();
		focusIndex = -1;
		// With nothing focused, the next layout focuses the first selectable child again.
		focusedWidget = null;
		laidOut = false;
	}

	public Widget[] getChildren() {
		return (Widget[]) widgets.toArray(new Widget[widgets.size()]);
	}

	/** Makes an image source relative to the resource root absolute. */
	public String resolveSource(String src, Widget item) {
		// For example, "img.png" becomes "/img.png", while "/img.png" stays as it is.
		return src.startsWith("/") ? src : "/" + src;
	}

	/** Applies the style and gives the container a fresh instance of the view it names. */
	public synchronized void applyStyle(Attributes style) {
		super.applyStyle(style);
		// Any earlier view and its layout state are dropped. A style naming no known view gives
		// null, and the children are then stacked.
		view = newView(style.view);
		if (view != null) {
			view.container = this;
			view.loadConfig(style);
		}
	}

	/** A fresh view of the class a style names (no reflection: the MIDlet's class loader can't inflate it). */
	private static BaseView newView(String name) {
		if ("QuizContainerView".equals(name)) {
			return new QuizContainerView();
		} else if ("ResultContainerView".equals(name)) {
			return new ResultContainerView();
		} else if ("NameContainerView".equals(name)) {
			return new NameContainerView();
		}
		// An unknown or null name gives no view.
		return null;
	}

	public void layoutContent(int firstLineWidth, int lineWidth) {
		// Runs while a focus change is pending or nothing is focused. It picks the first
		// selectable child at or after pendingFocusIndex. If none is found, the focus stays as it
		// is.
		if (pendingFocus || focusedWidget == null) {
			pendingFocus = false;
			Widget[] children = getChildren();
			for (int i = pendingFocusIndex; i < children.length; i++) {
				if (children[i].state != 0) {
					focusChild(i, children[i]);
					break;
				}
			}
		}
		// Stays 0 when a view lays the children out, so the content height is then the screen
		// height.
		int height = 0;
		if (view != null) {
			view.layoutItems(this, firstLineWidth, lineWidth);
		} else {
			Widget[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].measureWidth(firstLineWidth, lineWidth);
				height += children[i].measureHeight(firstLineWidth, lineWidth);
			}
		}
		contentWidth = lineWidth;
		// The content is at least as tall as the screen, so the backdrop fills it even with few
		// children. Without a screen, only the children's height counts.
		contentHeight = screen != null ? Math.max(height, screen.getHeight()) : height;
	}

	public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if (view != null) {
			view.paint(x, y, leftBorder, rightBorder, g);
		} else {
			Widget[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].paintArea(x, y, leftBorder, rightBorder, g);
				// Each child starts where the previous one's itemHeight ended.
				y += children[i].itemHeight;
			}
		}
	}

	/** Offers the key to the focused child, then moves the focus. */
	public boolean handleKey(int keyCode, int gameAction) {
		// A key the focused child keeps causes no navigation.
		if (focusedWidget != null && focusedWidget.handleKey(keyCode, gameAction)) {
			return true;
		}
		Widget next;
		if (view != null) {
			next = view.navigate(keyCode, gameAction);
		} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			next = BaseView.findWidget(getChildren(), focusIndex, gameAction == Canvas.DOWN, 1, true);
		} else {
			next = null;
		}
		// Returning false when the focus cannot move lets the screen treat the key as unhandled.
		if (next == null || next == focusedWidget) {
			return false;
		}
		focusWidget(next);
		return true;
	}

	public void focusWidget(Widget w) {
		Widget[] children = getChildren();
		// A widget listed twice keeps its first index, since focusChild ignores a widget that is
		// already focused.
		for (int i = 0; i < children.length; i++) {
			if (children[i] == w) {
				focusChild(i, w);
			}
		}
	}

	/** Gives child index the focus (its focused style and commands) and takes it from the previous one. */
	public synchronized void focusChild(int index, Widget w) {
		// Refocusing the focused widget would overwrite its saved unfocused style with the focused
		// one.
		if (w == focusedWidget) {
			return;
		}
		if (focusedWidget != null) {
			// The previous widget gets back the style it had before it was focused.
			focusedWidget.defocus(unfocusedStyle);
		}
		focusIndex = index;
		focusedWidget = w;
		// focus returns the style that defocus restores later. Unstyled widgets use the shared
		// neutral style.
		unfocusedStyle = w.focus(w.style != null ? w.style : ImageLoader.getStyle(w));
		laidOut = false;
		requestRepaint();
	}

	public void requestRepaint() {
		Screen screen = getScreen();
		if (screen != null) {
			screen.repaint();
		}
	}

	public String getType() {
		return "container";
	}
}
