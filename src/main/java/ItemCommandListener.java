import javax.microedition.lcdui.Command;

/**
 * Implementers receive a Command paired with the Widget passed alongside it.
 */
public interface ItemCommandListener
{
	public void handleCommand(Command command,Widget item);
}
