import static org.junit.Assert.*;

import org.junit.Test;

public class MentalAgeTest {
	static int intField(String name) throws Exception {
		return ((Integer) Game.field(Game.midlet(), name)).intValue();
	}

	/** The body text of the popup shown. */
	static String popupText() throws Exception {
		// A popup's body text is the "title" field of the screen's first child.
		return (String) Game.field(((Screen) Game.current()).root.getChildren()[0], "title");
	}

	/** Main menu → intro popup → the first question. */
	static void startTest() throws Exception {
		Game.waitFor(2);
		Game.press(Game.FIRE);
		// Screen 14 is the intro popup; RIGHT starts the first question on screen 3.
		Game.waitFor(14);
		Game.press(Game.RIGHT);
		Game.waitFor(3);
	}

	@Test
	public void tenRightAnswersGiveTheYoungestBrain() throws Exception {
		Game.start();
		Game.register("Ann", "30");
		startTest();
		for (int answered = 0; answered < 10;) {
			assertEquals((answered + 1) + "/10", BrainJoggingMidlet.questionCounter + "/10");
			// A chain of pages counts as one question, on its last page (variant -1).
			if (Game.answer(true).variant == -1) {
				answered++;
				Game.waitFor(30);
				assertEquals("Correct!", popupText());
			}
			// After the tenth answer the result popup 22 follows.
			Game.waitFor(answered < 10 ? 3 : 22);
		}
		// Ten right answers at age 30 give a brain age of 20.
		assertEquals("Ann, well done! Your brain is 20 years old - 10 years younger than you!", popupText());
		Game.press(Game.LEFT); // skip keeps the result, counted once
		Game.waitFor(22);
		Game.press(Game.RIGHT);
		Game.waitFor(46);
		// One dated history entry, then the best result.
		assertTrue(Game.texts(), Game.texts().matches("20 years \\d+/\\d+/\\d\\d\\|20 years\\|")); // one test in the history, and the best
		Game.press(Game.RIGHT);
		Game.waitFor(2);
	}
}
