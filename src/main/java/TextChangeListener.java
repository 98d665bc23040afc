/**
 * Notified when the text of an input item changes or a key reaches a screen unhandled.
 */
public interface TextChangeListener {
	public void onTextChanged(Widget w);
}
