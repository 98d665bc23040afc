/*
 * From the options menu, edits the profile by changing the name and replacing the age, and checks
 * that both are stored. It then opens the next two entries and checks that each returns to the
 * options screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
	private static String field() {
		return ((Item) ((Screen) Game.current()).root.getChildren()[1]).getText();
	}

	@Test
	public void profileHelpAndAboutReturnToTheOptions() throws Exception {
		Game.start();
		Game.register("Ann", "30");
		Game.press(Game.UP, Game.UP, Game.FIRE);
		Game.waitFor(13);
		Game.press(Game.FIRE);
		Game.waitFor(5);
		assertEquals("Ann", field());
		Game.press(Game.RIGHT);
		Game.waitFor(13);
		Game.press(Game.FIRE);
		Game.waitFor(5);
		Game.press(Game.FIRE); // a key on the filled field brings OK and Delete
		// The two Deletes remove the last two letters of the three-letter name, and typing lex
		// after the remaining first letter gives Alex.
		Game.press(Game.RIGHT, Game.RIGHT);
		Game.type("lex");
		Game.press(Game.LEFT);
		Game.waitFor(6);
		assertEquals("Hello Alex, how old are you?|30|", Game.texts());
		Game.press(Game.FIRE, Game.RIGHT, Game.RIGHT); // Delete empties the field
		Game.type("41");
		Game.press(Game.LEFT);
		Game.waitFor(13);
		assertEquals("Alex", BrainJoggingMidlet.userName);
		assertEquals(new Integer(41), Game.field(Game.midlet(), "age"));

		Game.press(Game.DOWN, Game.FIRE);
		Game.waitFor(11);
		assertTrue(MentalAgeTest.popupText().startsWith("Answer each question"));
		Game.press(Game.RIGHT);
		Game.waitFor(13);
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		Game.waitFor(12);
		Game.press(Game.RIGHT);
		Game.waitFor(13);
		Game.press(Game.RIGHT);
		Game.waitFor(2);
	}
}
