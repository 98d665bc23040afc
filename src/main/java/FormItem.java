/*
 * Shows a text item. Layout wraps the text into a TextLabel of the shared menu font, and painting
 * draws that label, so nothing is painted before the first layout. Changing the text drops the
 * layout and invalidates the item, and an empty text measures as zero size.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An item showing a text, optionally with a label.
 */
public class FormItem extends Widget {
	/**
	 * BitmapFont.load caches by path and falls back to the default font in black when the file
	 * can't be read.
	 */
	static final BitmapFont font = BitmapFont.load("/menufont-normal.bmf");

	protected String text;
	private TextLabel textLabel;

	public FormItem(String label, String text) {
		this(label, text, 0, null);
	}

	public FormItem(String label, String text, Attributes style) {
		this(label, text, 0, style);
	}

	public FormItem(String label, String text, int mode, Attributes style) {
		super(label, 0, mode, style);
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}

	public void setString(String text) {
		this.text = text == null ? "" : text;
		laidOut = false;
		invalidate();
	}

	/** Sets the layout bits (e.g. 3 = centred) kept by an unstyled item. */
	public void setLayout(int layout) {
		styleFlags = layout;
		laidOut = false;
	}

	/**
	 * Goes through readAttributes, so a subclass overriding that hook still reaches Widget's
	 * applyStyle through its super call.
	 */
	public void applyStyle(Attributes style) {
		readAttributes(style);
	}

	public void readAttributes(Attributes style) {
		super.applyStyle(style);
	}

	public void layoutContent(int firstLineWidth, int lineWidth) {
		layoutItem(firstLineWidth, lineWidth);
	}

	/** Wraps the text and stores its size in contentWidth and contentHeight. */
	public void layoutItem(int firstLineWidth, int lineWidth) {
		// A new label is built on each layout, so paintItem draws the text of the latest layout;
		// an empty text still gets a label but measures 0 by 0.
		textLabel = font.createLabel(text);
		textLabel.layout(firstLineWidth, lineWidth, 0, Graphics.LEFT);
		contentWidth = text.length() == 0 ? 0 : textLabel.getWidth();
		contentHeight = text.length() == 0 ? 0 : textLabel.getHeight();
	}

	public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		paintItem(x, y, leftBorder, rightBorder, g);
	}

	public void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		if (textLabel != null) {
			textLabel.paint(x, y, g);
		}
	}

	public String getType() {
		return "stringitem";
	}
}
