/*
 * Drives a first launch against a record store kept in files, checking the soft-key labels while a
 * name is typed and corrected. It enters a name and an age, then starts again and checks that both
 * were read back from storage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FirstLaunchTest {
	private static String softKey(boolean left) {
		javax.microedition.lcdui.Command c = ((Screen) Game.current()).softCommand(left);
		return c == null ? null : c.getLabel();
	}

	@Test
	public void firstLaunchStoresProfileAndNextStartGoesToMenu() throws Exception {
		Game.wipeRecordStore();
		Game.start("file");
		assertEquals("Press any key|", Game.texts());
		Game.press('x');
		Game.waitFor(5);
		assertEquals("Exit", softKey(false));
		Game.type("Anx");
		assertEquals("OK", softKey(true));
		assertEquals("Delete", softKey(false));
		// The right soft key now reads Delete and removes the x typed last, leaving the two
		// letters checked next.
		Game.press(Game.RIGHT);
		assertEquals("An", ((Item) ((Screen) Game.current()).root.getChildren()[1]).getText());
		Game.press(Game.RIGHT, Game.RIGHT);
		assertEquals("Exit", softKey(false));
		Game.type("An");
		Game.press(Game.LEFT);
		Game.waitFor(6);
		assertEquals("Hello An, how old are you?||", Game.texts());
		// The letter between the digits is expected to be dropped, since the age read back after
		// the restart is 42.
		Game.type("4a2");
		Game.press(Game.LEFT);
		Game.waitFor(2);
		assertEquals(6, ((Screen) Game.current()).root.getChildren().length);
		Game.press(Game.DOWN, Game.DOWN);
		assertEquals(2, ((CommandConstants) Game.current()).getSelectedIndex());
		Game.press(Game.UP, Game.UP, Game.UP, Game.FIRE); // wraps to Exit
		Game.start("file");
		Game.press('x');
		Game.waitFor(2);
		assertEquals("An", BrainJoggingMidlet.userName);
		assertEquals(new Integer(42), Game.field(Game.midlet(), "age"));
	}
}
