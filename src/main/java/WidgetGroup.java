/**
 * A container whose children are chosen among (see ChoiceGroup).
 */
public class WidgetGroup extends Container {
	public WidgetGroup(String label, boolean focusFirst, Attributes style, int width, int height) {
		super(label, style);
		pendingFocus = focusFirst;
	}

	public void scrollToWidget(int index, Widget w) {
		focusChild(index, w);
	}
}
