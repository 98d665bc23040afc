/*
 * Wraps a single ChoiceGroup as the screen's root; appended entries go into that group, and a
 * select command is set on it and also added to the screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A list screen: a ChoiceGroup whose select command reaches the screen's
 * command listener.
 */
public class CommandConstants extends Screen {
	public static final Command SELECT_COMMAND = List.SELECT_COMMAND;
	private final ChoiceGroup group;

	public CommandConstants(String title, int listType, Attributes style) {
		super(title, new ChoiceGroup(null, listType, new ChoiceElement[0], style, true), style);
		// The cast holds because the constructor passes the new ChoiceGroup to super as root.
		group = (ChoiceGroup) root;
	}

	public int append(String text, Image image, Attributes style) {
		return group.append(new ChoiceElement(text, image, 3, style), style);
	}

	public int getSelectedIndex() {
		return group.getSelectedIndex();
	}

	public void setSelectCommand(Command c) {
		group.setSelectCommand(c);
		addCommand(c);
	}
}
