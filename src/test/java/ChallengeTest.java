/*
 * Plays a whole challenge of twenty answered questions, getting every third one wrong. It checks
 * that each of the four levels got five questions. It then checks that the result screen shows
 * each level's percentage of its possible points, followed by the total.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChallengeTest {
	@Test
	public void twentyQuestionsFillEachLevelsBarAndTheTotal() throws Exception {
		Game.start();
		Game.register("Ann", "30");
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		Game.waitFor(25);
		int[] won = new int[4], possible = new int[4], perLevel = new int[4];
		int answered = 0;
		while (answered < 20) {
			assertEquals(answered + 1, BrainJoggingMidlet.questionCounter);
			// With answered counted from zero, answers 1, 4, 7 and so on are wrong, so both right
			// and wrong scoring are exercised.
			boolean right = answered % 3 != 1;
			Question q = Game.answer(right);
			possible[q.categoryIndex - 1] += q.points * 10;
			if (q.variant == -1) {
				won[q.categoryIndex - 1] += right ? q.points * 10 : 0;
				perLevel[q.categoryIndex - 1]++;
				answered++;
				Game.waitFor(32);
			}
			Game.waitFor(answered < 20 ? 25 : 4);
		}
		assertArrayEquals(new int[] { 5, 5, 5, 5 }, perLevel);
		int total = won[0] + won[1] + won[2] + won[3];
		StringBuffer expected = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			// Integer percentage of the level's possible points, so 30 won of 50 possible gives
			// 60.
			expected.append(won[i] * 100 / possible[i]).append('|');
		}
		assertEquals(expected + "Score: " + total + "||", Game.texts()); // then the stamp
		Game.press(Game.RIGHT);
		Game.waitFor(47);
		assertEquals(total + " points|" + total + " points|", Game.texts());
	}
}
