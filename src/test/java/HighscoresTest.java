/*
 * Walks the highscores menu, opening each of its three entries in turn, the first while no mental
 * age result exists yet. Each path is backed out with the right soft key until the main menu shows
 * again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HighscoresTest {
	/** Main menu → Highscores → the entry at index, FIRE. */
	private static void open(int index) throws Exception {
		Game.waitFor(17);
		// Index 0 presses FIRE at once, index 1 presses DOWN then FIRE, and index 2 presses DOWN,
		// DOWN, FIRE.
		Game.press(index == 0 ? Game.FIRE : Game.DOWN);
		if (index > 0) {
			Game.press(index == 1 ? Game.FIRE : Game.DOWN);
		}
		if (index > 1) {
			Game.press(Game.FIRE);
		}
	}

	@Test
	public void highscoresMenuShowsEachKindOrAsksToPlayFirst() throws Exception {
		Game.start();
		Game.register("Ann", "30");
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		open(0);
		Game.waitFor(29);
		assertEquals("You haven't taken the mental age test yet.", MentalAgeTest.popupText());
		Game.press(Game.RIGHT);
		open(1);
		Game.waitFor(48);
		Game.press(Game.FIRE);
		Game.waitFor(44);
		Game.press(Game.FIRE);
		Game.waitFor(45);
		Game.press(Game.RIGHT);
		Game.waitFor(48);
		Game.press(Game.RIGHT);
		open(2);
		Game.waitFor(28);
		Game.press(Game.RIGHT);
		Game.waitFor(17);
		Game.press(Game.RIGHT);
		Game.waitFor(2);
	}
}
