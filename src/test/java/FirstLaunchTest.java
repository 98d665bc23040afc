import static org.junit.Assert.*;

import org.junit.Test;

public class FirstLaunchTest {
	@Test
	public void firstLaunchAsksNameAndAgeThenShowsMenu() throws Exception {
		Game.start();
		assertEquals("Press any key|", Game.texts());
		Thread.sleep(400);
		Game.shot("start");
		Game.press('x');
		Game.waitFor(5);
		Game.shot("name");
		System.out.println("TEXTS " + Game.texts());
		Game.type("Ann");
		Game.shot("name2");
		Game.press(Game.LEFT);
		Game.waitFor(6);
		Game.shot("age");
		System.out.println("TEXTS " + Game.texts());
		Game.type("4a2");
		Game.press(Game.LEFT);
		Game.waitFor(2);
		Game.press(Game.DOWN, Game.DOWN);
		Game.shot("menu");
		assertEquals(2, ((CommandConstants) Game.current()).getSelectedIndex());
	}
}
