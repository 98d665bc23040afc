/*
 * Edits a one-line text. handleKey inserts a typed character at the caret, and each insert or
 * delete drops the layout, invalidates the item and tells the screen through textChanged. The box
 * is sized from maxSize, not from the text, and the caret is drawn only while the field is
 * focused.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A text input field: typed characters are inserted at the caret, up to its
 * size; a NUMERIC field takes digits only.
 */
public class Item extends FormItem {
	private final int maxSize;
	private final int constraints;
	private int caret;

	public Item(String label, String text, int maxSize, int constraints) {
		this(label, text, maxSize, constraints, null);
	}

	public Item(String label, String text, int maxSize, int constraints, Attributes style) {
		super(label, text, 1, style);
		this.maxSize = maxSize;
		this.constraints = constraints;
		// Runs after the super constructor has turned a null text into "", so the caret starts
		// after the last character.
		resetCaret();
	}

	public int size() {
		return text.length();
	}

	public void delete(int offset, int length) {
		text = text.substring(0, offset) + text.substring(offset + length);
		// Keeps the caret within the shortened text.
		caret = Math.min(caret, text.length());
		changed();
	}

	public void resetCaret() {
		caret = text.length();
	}

	/** Inserts a typed character; '*' inserts nothing but counts as handled. */
	public boolean handleKey(int keyCode, int gameAction) {
		if (keyCode == Canvas.KEY_STAR) {
			return true;
		}
		boolean numeric = (constraints & TextField.CONSTRAINT_MASK) == TextField.NUMERIC;
		// Control codes below 32 and, in a numeric field, non-digits return false, so the
		// container can use the key, for example to move the focus.
		if (keyCode < 32 || (numeric && (keyCode < '0' || keyCode > '9'))) {
			return false;
		}
		// A full field still swallows the key without inserting it.
		if (text.length() < maxSize) {
			text = text.substring(0, caret) + (char) keyCode + text.substring(caret);
			caret++;
			changed();
		}
		return true;
	}

	private void changed() {
		laidOut = false;
		invalidate();
		Screen screen = getScreen();
		if (screen != null) {
			screen.textChanged(this);
		}
	}

	/** The box is wide enough for the field's size, within the line. */
	public void layoutItem(int firstLineWidth, int lineWidth) {
		// For example, with '0' 6 pixels wide and maxSize 10 the box is 64 pixels wide, the extra
		// 4 covering the 2-pixel inset on each side.
		contentWidth = Math.min(lineWidth, font.font.charWidth('0') * maxSize + 4);
		contentHeight = font.font.getHeight() + 4;
	}

	public void paintItem(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, contentWidth, contentHeight);
		g.setColor(focused ? 0xC03000 : 0x2A6EBB);
		g.drawRect(x, y, contentWidth - 1, contentHeight - 1);
		g.setFont(font.font);
		g.setColor(font.color);
		g.drawString(text, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
		if (focused) {
			// The caret line sits after the first caret characters of the text.
			int cx = x + 2 + font.font.substringWidth(text, 0, caret);
			g.drawLine(cx, y + 2, cx, y + contentHeight - 3);
		}
	}

	public String getType() {
		return "textfield";
	}
}
