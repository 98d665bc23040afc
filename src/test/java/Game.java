import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet headless in this JVM (one per test class) and plays it
 * through its keys.
 */
public class Game {
	/**
	 * Key codes as passed to keyPressed: LEFT and RIGHT are the soft keys.
	 */
	public static final int LEFT = -6, RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2;

	public static MIDlet start() throws Exception {
		return start("memory");
	}

	/** Starts the MIDlet with the record store in memory or in files (kept across starts in target/home). */
	public static MIDlet start(String rms) throws Exception {
		// File record stores land under target/home, where wipeRecordStore deletes them.
		System.setProperty("user.home", new java.io.File("target/home").getAbsolutePath());
		MIDlet previous = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, "BrainJoggingMidlet" });
		// Waits up to 5 s for a BrainJoggingMidlet other than the one already current, since a
		// test class may start it more than once.
		for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == previous || !(MIDletBridge.getCurrentMIDlet() instanceof BrainJoggingMidlet)); i++) {
			Thread.sleep(50);
		}
		// Screen 1 is the first screen; it is painted so its items are laid out before keys
		// arrive.
		waitFor(1);
		paint();
		return MIDletBridge.getCurrentMIDlet();
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public static void wipeRecordStore() {
		new java.io.File("target/home/.microemulator/suite-null/drbrain.rs").delete();
	}

	public static Displayable current() {
		return Navigator.getCurrent(Display.getDisplay(MIDletBridge.getCurrentMIDlet()));
	}

	/** Presses the keys one by one, waiting a little after each. */
	public static void press(int... keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			// Each key goes through the display as a device key; the sleep lets the event thread
			// handle it.
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(keys[i]);
			Thread.sleep(60);
		}
	}

	/** Waits until the display has painted the current screen (which lays it out and focuses its item). */
	public static void paint() {
		((Screen) current()).serviceRepaints();
	}

	public static void type(String text) throws Exception {
		for (int i = 0; i < text.length(); i++) {
			// Each character is sent with its char value as the key code.
			press(text.charAt(i));
		}
	}

	/** Plays the first launch with this name and age, up to the main menu. */
	public static void register(String name, String age) throws Exception {
		press('x');
		waitFor(5);
		type(name);
		press(LEFT);
		waitFor(6);
		type(age);
		press(LEFT);
		waitFor(2);
	}

	/** Answers the question shown, rightly or wrongly, and submits it: '#' after a key, else Next. */
	public static Question answer(boolean right) throws Exception {
		Question q = BrainJoggingMidlet.currentQuestion;
		if (q.inputType.equals("key")) {
			// A wrong key is answer % 2 + 1, which never equals the answer: 1 presses '2', 2 and 3
			// press '1' and '2'.
			press('0' + (right ? Integer.parseInt(q.answer) : Integer.parseInt(q.answer) % 2 + 1), '#');
		} else {
			// A wrong text answer gets a '0' appended; "none" pages only confirm and always take
			// the answer.
			type(q.inputType.equals("none") || right ? q.answer : q.answer + "0");
			press(RIGHT);
		}
		// Only "none" pages wait, up to 5 s, for the next page to replace currentQuestion.
		for (int i = 0; i < 200 && q.inputType.equals("none") && BrainJoggingMidlet.currentQuestion == q; i++) {
			Thread.sleep(25);
		}
		return q;
	}

	/** Waits until the screen with this id is shown, and the display shows it. */
	public static void waitFor(int screenId) throws Exception {
		// Both the id and the displayed screen must match; after 5 s the id alone decides whether
		// to throw.
		for (int i = 0; i < 200 && (screenId() != screenId || Display.getDisplay(midlet()).getCurrent() != current()); i++) {
			Thread.sleep(25);
		}
		paint();
		if (screenId() != screenId) {
			throw new AssertionError("screen " + screenId + " expected, is " + screenId());
		}
	}

	public static int screenId() throws Exception {
		// screenId is a private byte field of the MIDlet, read by reflection.
		return ((Byte) field(MIDletBridge.getCurrentMIDlet(), "screenId")).intValue();
	}

	public static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The texts of the current screen's items. */
	public static String texts() {
		Widget[] items = ((Screen) current()).root.getChildren();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			// Only FormItems count, each text followed by '|', so an empty text still leaves "|".
			if (items[i] instanceof FormItem) {
				sb.append(((FormItem) items[i]).getText()).append('|');
			}
		}
		return sb.toString();
	}
}
