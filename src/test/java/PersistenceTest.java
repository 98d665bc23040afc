/*
 * Checks results kept in a file-backed record store. A start without Exit reads the profile back,
 * then a training round of six right answers is played and the game is exited. After one more
 * start, the stored training history still shows the result.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PersistenceTest {
	@Test
	public void resultsSurviveAnExitAndANewStart() throws Exception {
		Game.wipeRecordStore();
		Game.start("file");
		Game.register("Ann", "30");
		BrainJoggingMidlet.userName = null; // static: the new start must read it back
		Game.start("file"); // a start without Exit reads the first launch's record
		Game.press('x');
		Game.waitFor(2);
		assertEquals("Ann", Game.field(Game.midlet(), "userName"));
		Game.press(Game.DOWN, Game.FIRE); // training, maths, easy
		Game.waitFor(15);
		Game.press(Game.FIRE);
		Game.waitFor(16);
		Game.press(Game.FIRE);
		Game.waitFor(23);
		for (int answered = 0; answered < 6;) {
			if (Game.answer(true).variant == -1) {
				answered++;
				Game.waitFor(31);
			}
			Game.waitFor(answered < 6 ? 23 : 4);
		}
		Game.press(Game.RIGHT);
		Game.waitFor(33);
		Game.press(Game.RIGHT);
		Game.waitFor(16);
		Game.press(Game.RIGHT);
		Game.waitFor(15);
		Game.press(Game.RIGHT);
		Game.waitFor(2);
		Game.press(Game.UP, Game.FIRE); // exit

		Game.start("file");
		Game.press('x');
		Game.waitFor(2);
		Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
		Game.waitFor(17);
		Game.press(Game.DOWN, Game.FIRE);
		Game.waitFor(48);
		Game.press(Game.FIRE);
		Game.waitFor(44);
		Game.press(Game.FIRE);
		Game.waitFor(33);
		// The 100 from six right answers out of six is still listed after the restart.
		assertEquals("100|100|", Game.texts());
		Game.press(Game.RIGHT);
		Game.waitFor(48);
	}
}
