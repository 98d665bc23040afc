/*
 * An icon item that carries a selection flag, which setSelected overwrites and toggleSelected
 * flips.
 */
import javax.microedition.lcdui.Image;

/**
 * One entry of a ChoiceGroup.
 */
public class ChoiceElement extends IconItem {
	public boolean selected;

	public ChoiceElement(String text, Image image, int choiceType, Attributes style) {
		super(text, image, style);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void toggleSelected() {
		selected = !selected;
	}
}
