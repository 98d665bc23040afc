/*
 * Exercises QuestionGenerator without an emulator. Each pick is followed through its chain of
 * pages until variant -1, checking that no pick repeats and that earlier pages take no input and
 * share the subtype. Training must keep to the chosen category and level, and a challenge must
 * spread twenty picks five to each of its four levels. It also checks how a hint's text is filled
 * in.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The generator's picks and the question data; runs without an emulator. */
public class QuestionGeneratorTest {
	/** Takes n chains of the mode (0 mental age, 1 training, 2 challenge), all different; returns their last pages. */
	private static Question[] chains(QuestionGenerator g, int mode, int n) {
		Set<Question> seen = new HashSet<Question>();
		Question[] lasts = new Question[n];
		for (int i = 0; i < n; i++) {
			Question q = mode == 0 ? g.nextMentalAgeQuestion() : mode == 1 ? g.nextTrainingQuestion() : g.nextChallengeQuestion();
			assertTrue("repeated question", seen.add(q));
			while (q.variant != -1) {
				assertEquals("none", q.inputType);
				Question next = g.nextVariant();
				assertEquals(q.subtype, next.subtype);
				q = next;
			}
			assertTrue(q.points >= 1);
			// These fields are compared with ==, so all three must hold the very same String
			// instance, not just equal text.
			assertTrue(q.inputType == q.answerType && q.inputType == q.mode);
			lasts[i] = q;
		}
		return lasts;
	}

	@Test
	public void trainingPicksSixOfTheCategoryAndLevel() {
		for (int category = 0; category <= 1; category++) {
			for (int level = 1; level <= 4; level++) {
				QuestionGenerator g = new QuestionGenerator(1);
				g.setLevel(category, level);
				Question[] picked = chains(g, 1, 6);
				for (int i = 0; i < picked.length; i++) {
					// Categories 0 and 1 come back as question types 2 and 3.
					assertEquals(category + 2, picked[i].type);
					assertEquals(level, picked[i].subtype);
				}
			}
		}
	}

	@Test
	public void challengeGivesFivePerLevelAndMentalAgeTen() {
		QuestionGenerator g = new QuestionGenerator(2);
		g.prepareWithCategory();
		int[] perLevel = new int[5];
		Question[] picked = chains(g, 2, 20);
		for (int i = 0; i < picked.length; i++) {
			perLevel[picked[i].categoryIndex]++;
		}
		assertArrayEquals(new int[] { 0, 5, 5, 5, 5 }, perLevel);
		g = new QuestionGenerator(0);
		g.prepare();
		chains(g, 0, 10);
	}

	@Test
	public void hintTextPutsInTheNameAndLineBreaks() {
		Question q = new Question("0|1|-1|numeric|-30|1|0|12|\u00B7, 7 + 5?||Hi \u00B7!\u00B6Count on.");
		// The middle dot is replaced by the name and the pilcrow by a line break.
		assertEquals("Hi Ann!\nCount on.", q.getHintText("Ann"));
	}
}
