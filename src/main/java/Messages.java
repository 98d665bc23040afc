import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Text table of the current language, read from /<locale>.loc: one text per
 * line, the line number is the index, '¶' stands for a line break.
 */
public class Messages {
	private static String[] texts;

	public static String getText(int index) {
		if (texts == null) {
			// Loaded on first use from the locale code. load adds ".loc".
			load("/" + BrainJoggingMidlet.getLocaleCode());
		}
		// An out-of-range index gives "" rather than throwing.
		return index >= 0 && index < texts.length ? texts[index] : "";
	}

	public static void load(String path) {
		if (!path.endsWith(".loc")) {
			path += ".loc";
		}
		try {
			texts = readLines(path);
			for (int i = 0; i < texts.length; i++) {
				texts[i] = texts[i].replace('¶', '\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After any failure the table is empty, so every text is "" and the file is not read
			// again.
			texts = new String[0];
		}
	}

	/** The lines of a UTF-8 text resource. */
	static String[] readLines(String path) throws IOException {
		// UTF-8 is named explicitly, so '¶' and other non-ASCII characters decode the same on
		// every platform.
		InputStreamReader reader = new InputStreamReader(Messages.class.getResourceAsStream(path), "UTF-8");
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = reader.read()) != -1) {
			sb.append((char) c);
		}
		reader.close();
		return TextWrap.split(sb.toString(), '\n');
	}
}
