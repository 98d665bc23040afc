/*
 * Plays the mental age test with only multi-page questions left and checks the points. A fast
 * right answer adds points*10 to both totalPoints and mentalPoints. A slow right answer adds
 * points*10 to the total but only points*5 to the mental score, and a wrong answer adds to the
 * total alone. Quitting and starting again resets the counter and totalPoints.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** The scoring rules of BrainJoggingMidlet for the answers to a question. */
public class ScoringTest {
	private static int intField(String name) throws Exception {
		return MentalAgeTest.intField(name);
	}

	@Test
	public void scoresFastSlowAndWrongAnswersAndCountsATwoScreenQuestionOnce() throws Exception {
		Game.start();
		Game.register("Bob", "50");
		new QuestionGenerator(0);
		Field f = QuestionGenerator.class.getDeclaredField("pools");
		f.setAccessible(true);
		Vector[] pools = (Vector[]) f.get(null);
		for (int i = 0; i < pools.length; i++) { // keep the two-screen questions only
			for (int j = pools[i].size() - 1; j >= 0; j--) {
				// One-element arrays are single-page questions, so removing them leaves only
				// chains of two or more pages.
				if (((Question[]) pools[i].elementAt(j)).length == 1) {
					pools[i].removeElementAt(j);
				}
			}
		}
		MentalAgeTest.startTest();
		assertEquals("none", BrainJoggingMidlet.currentQuestion.inputType);
		// Sleeping past the page's time limit, plus 1.5 s of slack, lets the first page move on by
		// itself. The counter still reads 1 and the page now shown is the chain's last.
		Thread.sleep(Math.abs(BrainJoggingMidlet.currentQuestion.timeLimit) * 1000 + 1500); // the first page's time runs out
		assertEquals(-1, BrainJoggingMidlet.currentQuestion.variant);
		assertEquals(1, BrainJoggingMidlet.questionCounter);
		Question fast = Game.answer(true);
		Game.waitFor(30);
		assertEquals(2, BrainJoggingMidlet.questionCounter);
		assertEquals(fast.points * 10, intField("mentalPoints"));
		assertEquals(fast.points * 10, intField("totalPoints"));

		Game.waitFor(3);
		Object firstPage = Game.field(Game.midlet(), "timer");
		Game.answer(true);
		for (int i = 0; i < 200 && Game.field(Game.midlet(), "timer") == firstPage; i++) {
			Thread.sleep(25); // the second page's counter, made after the question, starts its ticks at 0
		}
		Field ticks = AnimatedCounterItem.class.getDeclaredField("tickCount");
		ticks.setAccessible(true);
		// Setting the static tick count to the full time limit makes the next answer count as
		// slow. With points 3, for example, mentalPoints then grows by 15 instead of 30.
		ticks.set(null, new Integer(Math.abs(BrainJoggingMidlet.currentQuestion.timeLimit)));
		Question slow = Game.answer(true);
		Game.waitFor(30);
		assertEquals((fast.points + slow.points) * 10, intField("totalPoints"));
		assertEquals(fast.points * 10 + slow.points * 5, intField("mentalPoints"));

		Game.waitFor(3);
		Game.answer(true);
		Question wrong = Game.answer(false);
		Game.waitFor(30);
		assertEquals("Wrong!", MentalAgeTest.popupText());
		assertEquals((fast.points + slow.points + wrong.points) * 10, intField("totalPoints"));
		assertEquals(fast.points * 10 + slow.points * 5, intField("mentalPoints"));

		Game.press(Game.LEFT); // Quit
		MentalAgeTest.startTest();
		assertEquals(1, BrainJoggingMidlet.questionCounter);
		assertEquals(0, intField("totalPoints"));
	}
}
