import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Sets, reads and repaints the current screen.
 */
public class Navigator {
	/** The screen last set here, which the display shows once it has processed the switch. */
	public static Displayable getCurrent(Display display) {
		return ImageLoader.currentScreen != null ? ImageLoader.currentScreen : display.getCurrent();
	}

	public static void setCurrent(Display display, Displayable screen) {
		if (screen instanceof Screen) {
			ImageLoader.currentScreen = (Screen) screen;
		}
		display.setCurrent(screen);
	}

	public static void refresh(Screen screen) {
		screen.repaint();
	}
}
