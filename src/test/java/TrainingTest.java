/*
 * Plays two training rounds of six questions at the same category and level, first all right and
 * then all wrong. It checks each result's percentage and stamp image, and that the history screen
 * gains the new result.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrainingTest {
	/** Six questions of the category and level chosen, answered all right or all wrong, up to the result screen. */
	private static void train(boolean right) throws Exception {
		Game.press(Game.FIRE);
		Game.waitFor(23);
		for (int answered = 0; answered < 6;) {
			Question q = Game.answer(right);
			if (q.variant == -1) {
				assertEquals(3, q.type); // logic
				assertEquals(2, q.subtype); // medium
				answered++;
				Game.waitFor(31);
			}
			Game.waitFor(answered < 6 ? 23 : 4);
		}
	}

	private static void assertResult(String percent, String stamp) throws Exception {
		Widget[] items = ((Screen) Game.current()).root.getChildren();
		assertEquals(percent, ((FormItem) items[0]).getText());
		// assertSame requires loadImage to return the same Image object for a path that the result
		// screen holds.
		assertSame(BrainJoggingMidlet.loadImage(stamp), ((IconItem) items[1]).icon);
	}

	@Test
	public void trainingKeepsThePercentageItsHistoryAndTheBest() throws Exception {
		Game.start();
		Game.register("Ann", "30");
		Game.press(Game.DOWN, Game.FIRE);
		Game.waitFor(15);
		Game.press(Game.DOWN, Game.FIRE);
		Game.waitFor(16);
		// DOWN moves off the first level before train presses FIRE, giving the subtype 2 that
		// train checks.
		Game.press(Game.DOWN);
		train(true);
		assertResult("100", "/stamp1_en.png");
		Game.press(Game.RIGHT);
		Game.waitFor(33);
		assertEquals("100|100|", Game.texts());
		Game.press(Game.RIGHT);
		Game.waitFor(16);
		Game.press(Game.DOWN);

		train(false);
		assertResult("0", "/stamp2_en.png");
		Game.press(Game.RIGHT);
		Game.waitFor(33);
		assertEquals("0|100|100|", Game.texts());
	}
}
