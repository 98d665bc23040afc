import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.*;

/**
 * A full-screen canvas showing a root container above its soft-key bar. The soft keys (-6 left, -7
 * right) invoke the focused item's or the screen's command of the matching
 * type, other keys go to the root container.
 */
public abstract class Screen extends Canvas {
	private static final BitmapFont titleFont = BitmapFont.load("/result-font.bmf");

	public Container root;
	public Attributes style;
	public Header header;
	private CommandListener listener;
	private TextChangeListener textListener;
	private final CommandSet commands = new CommandSet();
	private Widget commandItem;
	private Timer timer;

	protected Screen(String title, Container root, Attributes style) {
		setFullScreenMode(true);
		setTitle(title);
		this.root = root;
		// Set before the style is applied, so the root's layout and repaint requests reach this
		// screen.
		root.screen = this;
		header = new Header(this, ImageLoader.styleHeader);
		setStyle(style);
	}

	/** Applies the style to the screen's root container, with a fresh view. */
	public void setStyle(Attributes style) {
		this.style = style;
		root.applyStyle(style);
		// A screen already shown is laid out again, and the new view's animation starts.
		if (isShown()) {
			showNotify();
		}
	}

	public void addCommand(Command c) {
		// A command added twice appears once.
		if (!commands.contains(c)) {
			commands.add(c);
		}
		repaint();
	}

	public void removeCommand(Command c) {
		commands.remove(c);
		repaint();
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}

	public void setTextListener(TextChangeListener l) {
		textListener = l;
	}

	public void textChanged(Widget w) {
		if (textListener != null) {
			textListener.onTextChanged(w);
		}
	}

	public void invokeCommand(Command c) {
		if (listener != null) {
			listener.commandAction(c, this);
		}
	}

	public void showCommands(Widget w) {
		commandItem = w;
		repaint();
	}

	public void hideCommands(Widget w) {
		if (commandItem == w) {
			commandItem = null;
		}
		repaint();
	}

	/** The command for a soft key: OK, ITEM or SCREEN on the left, the others on the right. */
	Command softCommand(boolean left) {
		Command found = null;
		// The focused item's commands are searched before the screen's. The first match wins.
		CommandSet[] sets = { commandItem == null ? null : commandItem.commands, commands };
		for (int s = 0; s < sets.length; s++) {
			for (int i = 0; sets[s] != null && i < sets[s].size() && found == null; i++) {
				Command c = (Command) sets[s].get(i);
				int type = c.getCommandType();
				if (left == (type == Command.OK || type == Command.ITEM || type == Command.SCREEN)) {
					found = c;
				}
			}
		}
		return found;
	}

	public void keyPressed(int keyCode) {
		// Soft keys never reach the root container.
		if (keyCode == -6 || keyCode == -7) {
			Command c = softCommand(keyCode == -6);
			if (c != null) {
				invokeCommand(c);
			}
			return;
		}
		int action = 0;
		try {
			// getGameAction may throw for a key with no game action. The action then stays 0.
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// not a game key
		}
		// An unhandled key notifies the text listener with the focused widget, which may be null.
		if (!root.handleKey(keyCode, action)) {
			textChanged(root.focusedWidget);
		}
		repaint();
	}

	/** Lays the screen out afresh and starts the view's animation. */
	public void showNotify() {
		root.laidOut = false;
		// Cancels any earlier timer, so only one animation runs.
		hideNotify();
		timer = new Timer();
		// First step after 150 ms, then every 150 ms.
		timer.schedule(new TimerTask() {
			public void run() {
				BaseView view = root.view;
				if (view != null && view.animate()) {
					repaint();
				} else {
					// Once animate returns false, the task cancels itself. Only the next
					// showNotify starts a new timer.
					cancel();
				}
			}
		}, 150, 150);
		repaint();
	}

	public void hideNotify() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void paint(Graphics g) {
		// The root gets the height above the soft-key bar.
		int w = getWidth(), h = getHeight() - header.getHeight();
		// Holding the root's lock keeps its synchronized changes (add, clear, focus, style) from
		// running during a paint.
		synchronized (root) {
			paint(g, w, h);
		}
	}

	private void paint(Graphics g, int w, int h) {
		try {
			g.setClip(0, 0, w, h);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, w, h);
			root.paintArea(0, 0, 0, w, g);
			// Restores the clip after the root's painting may have narrowed it.
			g.setClip(0, 0, w, h);
			String title = getTitle();
			if (title != null) {
				TextLabel label = titleFont.createLabel(title);
				label.layout(w, w, 0, Graphics.HCENTER);
				label.paint(w / 2, 4, g);
			}
			// Widened to the full height, so the bar below the root area can paint.
			g.setClip(0, 0, w, getHeight());
			header.paint(softCommand(true), softCommand(false), w, getHeight(), g);
		} catch (Exception e) {
			// An exception is printed, not thrown, leaving the frame partly drawn.
			e.printStackTrace();
		}
	}
}
