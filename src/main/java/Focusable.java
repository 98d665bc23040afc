import javax.microedition.lcdui.Image;

/**
 * A form: a screen whose items are appended to its root container.
 */
public class Focusable extends Screen {
	public Focusable(String title, Attributes style) {
		super(title, new Container(null, null), style);
	}

	public void append(Widget w) {
		root.add(w);
	}

	/** Appends the widget with the given style; a missing widget is left out. */
	public void append(Widget w, Attributes style) {
		if (w != null) {
			w.applyStyle(style);
			root.add(w);
		}
	}

	public void clear() {
		root.clear();
	}

	/** Appends the image (a result's stamp) as the last item. */
	public void setImage(Image image) {
		root.add(new IconItem(null, image, null));
	}

	public void setFocus(Widget w) {
		root.focusWidget(w);
	}
}
