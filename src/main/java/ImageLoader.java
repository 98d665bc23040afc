import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The style sheet of the program and its image cache.
 */
public class ImageLoader {
	public static Display display;
	public static Screen currentScreen;
	private static Hashtable images = new Hashtable();

	/**
	 * The style of labels.
	 */
	public static Attributes defaultLabelStyle = new Attributes("label", 0);
	public static Attributes neutralStyle = new Attributes(null, 0);

	// screens with a QuizContainerView: key 98 its style, 99 its scroll speed
	public static Attributes styleIntro = screen("QuizContainerView", 0xBFE0F8).set(98, "6").set(99, "10");
	public static Attributes styleStart = screen("QuizContainerView", 0xBFE0F8).set(98, "7").set(99, "10");
	public static Attributes styleLoad = screen("QuizContainerView", 0xBFE0F8).set(98, "4").set(99, "10");
	public static Attributes styleMainStart = screen("QuizContainerView", 0xBFE0F8).set(98, "2").set(99, "10");
	public static Attributes styleMain = screen("QuizContainerView", 0xE8F4FC).set(98, "0").set(99, "10");
	/**
	 * Static fields initialise in textual order, so an alias must come after its target. Both
	 * names share one instance, so changing a field through one changes the other.
	 */
	public static Attributes styleMainScreen1 = styleMain;
	public static Attributes stylePopup = screen("QuizContainerView", 0xE8F4FC).set(98, "1").set(99, "10");

	// screens with a ResultContainerView: key 100 its state, 101 the number of levels
	public static Attributes styleResult = screen("ResultContainerView", 0xE8F4FC).set(100, "0").set(101, "4");
	public static Attributes styleHighscoreTraining = screen("ResultContainerView", 0xE8F4FC).set(100, "3").set(101, "4");
	public static Attributes styleHighscoreMentalAge = screen("ResultContainerView", 0xE8F4FC).set(100, "2").set(101, "4");
	/**
	 * Same instance as styleHighscoreMentalAge.
	 */
	public static Attributes styleHighscoreChallenge = styleHighscoreMentalAge;

	// screens with a NameContainerView: key 96 its variant, 97 its row spacing
	public static Attributes styleUserScreen1 = screen("NameContainerView", 0xE8F4FC).set(96, "0").set(97, "10");
	public static Attributes styleUserScreen2 = screen("NameContainerView", 0xE8F4FC).set(96, "1").set(97, "10");

	// lists and their entries; key 1 is the style of the focused entry
	public static Attributes styleCategoryList = list();
	/**
	 * Menu, choice and category list share one instance.
	 */
	public static Attributes styleMenu = styleCategoryList;
	public static Attributes styleChoice = styleCategoryList;
	/**
	 * The focused entry gets a coloured backdrop, the normal one none. Both have the same padding.
	 */
	public static Attributes styleListItem = listItem(null).set(1, listItem(new AlignedImageItem(0x8CC4EE, null, Graphics.LEFT)));
	public static Attributes styleListItemAlt = styleListItem;

	// the popup's text (92 line spacing, 93-95 fonts) and the scrollbar images (88-91)
	public static Attributes stylePopupInfo = scrollbar(new Attributes("popup", Widget.LAYOUT_CENTER)).set(92, "1")
			.set(93, "menufont-normal").set(94, "result-font").set(95, "quiz-small-font");
	public static Attributes styleIntroInfo = stylePopupInfo;
	public static Attributes styleAnswer = scrollbar(new Attributes("answer", 0));

	// input fields; key 3 is the style of their label, put above the field
	public static Attributes styleInput = new Attributes("input", 0);
	public static Attributes styleInputField = new Attributes("inputfield", 0).set(3, new Attributes("label", Widget.LAYOUT_NEWLINE_AFTER));

	// the soft-key bar, while an input field is empty and while it holds text
	public static Attributes styleHeader = bar(0xD8ECFA);
	public static Attributes styleHeaderAlt = bar(0xFFE8A0);

	private static Attributes screen(String view, int color) {
		// The view name doubles as the style name. The colour fills the backdrop.
		Attributes a = new Attributes(view, 0);
		a.view = view;
		a.backdrop = new AlignedImageItem(color, null, Graphics.LEFT);
		return a;
	}

	private static Attributes list() {
		Attributes a = new Attributes("list", 0);
		a.backdrop = new AlignedImageItem(0xE8F4FC, null, Graphics.LEFT);
		a.padTop = 28;
		return a;
	}

	private static Attributes listItem(Drawable backdrop) {
		Attributes a = new Attributes("listitem", Widget.LAYOUT_EXPAND);
		a.backdrop = backdrop;
		a.padLeft = 8;
		a.padTop = 3;
		a.padBottom = 3;
		return a;
	}

	private static Attributes scrollbar(Attributes a) {
		return a.set(88, "/sbTop.png").set(89, "/sbBottom.png").set(90, "/sbTile.png").set(91, "/sbBar.png");
	}

	private static Attributes bar(int color) {
		Attributes a = new Attributes("header", 0);
		a.backdrop = new AlignedImageItem(color, null, Graphics.LEFT);
		return a;
	}

	/** Loads an image, from the cache if asked to keep it there. */
	public static Image loadImage(String name, Object owner, boolean cache) throws IOException {
		// A null name throws IOException, so callers handle it like a missing image.
		if (name == null) {
			throw new IOException("no image");
		}
		// A cached image is returned even when cache is false. Uncached loads create a new image
		// on every call.
		Image image = (Image) images.get(name);
		if (image == null) {
			image = Image.createImage(name);
			if (cache) {
				images.put(name, image);
			}
		}
		return image;
	}

	public static Image load(String src, Object owner, boolean cache) throws IOException {
		return loadImage(src, owner, cache);
	}

	/** The style of an unstyled widget: the neutral one, which keeps its own layout bits. */
	public static Attributes getStyle(Widget w) {
		// Every unstyled widget gets the same shared instance, so changing it affects them all.
		return neutralStyle;
	}
}
