import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A font face read from a .bmf file (int colour, int style, int size of
 * javax.microedition.lcdui.Font); the default font in black when the file is
 * missing.
 */
public class BitmapFont {
	private static Hashtable cache = new Hashtable();

	public final Font font;
	public final int color;

	private BitmapFont(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	public static BitmapFont load(String path) {
		// One instance per path. A failed load is cached too, so the file is not read again.
		BitmapFont f = (BitmapFont) cache.get(path);
		if (f == null) {
			try {
				DataInputStream in = new DataInputStream(BitmapFont.class.getResourceAsStream(path));
				int color = in.readInt();
				int style = in.readInt();
				int size = in.readInt();
				in.close();
				// The face is always proportional. Only style and size come from the file.
				f = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, style, size), color);
			} catch (Exception e) {
				// Any exception, including a missing or short file, gives the default font in
				// colour 0.
				f = new BitmapFont(Font.getDefaultFont(), 0);
			}
			cache.put(path, f);
		}
		return f;
	}

	public TextLabel createLabel(String text) {
		return new TextLabel(this, text == null ? "" : text);
	}
}
