import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The toolkit's rules that every screen rests on: wrapping a text and a popup's timeout. */
public class WidgetTest {
	@Test(timeout = 20000)
	public void aWordWiderThanTheLineIsBrokenCharacterByCharacter() throws Exception {
		Game.start();
		Font font = BitmapFont.load("/menufont-normal.bmf").font;
		// At 1 px per line every line still takes one character, so the wrap ends.
		assertArrayEquals(new String[] { "W", "W", "W" }, TextWrap.wrap("WWW", font, 1, 1));
		int w = font.charWidth('W');
		assertArrayEquals(new String[] { "W", "W", "W", "W" }, TextWrap.wrap("WWWW", font, 3 * w, 1)); // the first line breaks before the previous character
	}

	@Test
	public void aTimedPopupSendsItsCommandOnceThoughLaidOutAgain() throws Exception {
		Game.start();
		final int[] sent = new int[1];
		Command timeout = new Command("", Command.BACK, 10);
		// The popup sends its command after 500 ms.
		InfoItem item = new InfoItem(null, "Correct!", "/bgPopup2.png", "Your answer", "Quit", " ", 500, new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				sent[0]++;
			}
		}, timeout, timeout, ImageLoader.stylePopupInfo);
		Focusable popup = new Focusable("Popup", ImageLoader.stylePopup);
		popup.append(item);
		Navigator.setCurrent(Display.getDisplay(Game.midlet()), popup);
		// Waits, up to 5 s, until the display shows the popup.
		for (int i = 0; i < 200 && Display.getDisplay(Game.midlet()).getCurrent() != popup; i++) {
			Thread.sleep(25);
		}
		Game.paint();
		// Invalidating and repainting lay the item out a second time; the command must still come
		// only once.
		item.invalidate();
		popup.repaint();
		Game.paint();
		// 1.5 s is three times the timeout, enough for a second send to show.
		Thread.sleep(1500);
		assertEquals(1, sent[0]);
	}
}
