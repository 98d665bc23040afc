import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {
	// ------------------------------------------------------------ data members


	public int styleFlags;
	public ItemCommandListener commandListener;
	public Command command; // default command

	public int prefWidth; // preferred width
	public int prefHeight; // preferred height

	public int spacingTop;
	public int spacingBottom;

	public boolean needsLayout; // whether the item has previously been laid out
	public Drawable backdrop; // the background of the item
	public Decoration foreground; // painted over the content

	public Attributes style;

	public int contentWidth; // total width requested by the item
	public int contentHeight; // total height requested by the item

	public int padLeft;
	public int padTop;
	public int padRight;
	public int padBottom;

	public int borderTop;
	public int borderLeft;

	public int insetLeft;
	public int insetTop;
	public int insetRight;
	public int insetBottom;

	public int extraWidth;
	public int contentOffsetY;
	public int iconGap; // border width of the foreground or the backdrop

	public int innerWidth;
	public int innerHeight;

	private Image icon;
	private int iconX, iconY;

	public int state;

	public Screen screen;
	public String title;

	public boolean initialized;

	public Widget parent; // reference to parent if this is an item

	public CommandSet commands;
	public boolean centered;
	public boolean fullWidth;
	public boolean rightAligned;

	public int areaLeft; // exact coordinates of the area
	public int areaTop;
	public int areaRight;
	public int areaBottom;

	public int contentX;
	public int contentY;

	public int noValue = -9999;

	public int tag;
	public int scrollOffset;
	public int selectionIndex;

	public boolean attached;
	public Attributes defaultStyle = ImageLoader.defaultLabelStyle;
	public FormItem label;
	private boolean labelOnLeft;

	// style used while attached
	public Attributes altStyle;

	// ------------------------------------------------------------ constructors

	public Widget() {
		this( null, 0, 0, null );
	}

	public Widget( Attributes style ) {
		this( null, 0, 0, style );
	}

	public Widget(String text, int styleFlags, int state, Attributes style) {
		this.style = style;
		this.styleFlags = styleFlags;
		this.state = state;

		if (text != null && text.length() != 0) {
			setText(text);
		}

		if (style == null) {
			this.styleFlags = styleFlags;
		} else {
			this.style = style;
			initialized = false;
		}
	}

	// ------------------------------------------------------------ methods

	/**
	 * Sets the label text, creating the label on first use.
	 */
	public void setText(String newVal) {
		if (label == null) {
			label = new FormItem( null, newVal, defaultStyle);
			label.parent = this;
		} else {
			label.setString(newVal);
		}
		if (needsLayout == true) {
			needsLayout = false;
			invalidate();
		}
	}

	public void setState(int newState) {
		state = newState;
	}

	/**
	 * Applies the given style and copies its alignment, spacing, decorations
	 * and icon into this widget.
	 */
	public void applyStyle(Attributes newStyle) {
		needsLayout = false;
		initialized = true;

		style = newStyle;

		if (newStyle != ImageLoader.neutralStyle)
			styleFlags = newStyle.flags;

		if ((styleFlags & C_ALIGN) == C_ALIGN) {
			centered = true;
			rightAligned = false;
		} else {
			centered = false;
			if ((styleFlags & C_RIGHT_AL) == C_RIGHT_AL) {
				rightAligned = true;
			} else {
				rightAligned = false;
			}
		}

		if ((styleFlags & C_FULL_WIDTH) == C_FULL_WIDTH) {
			fullWidth = true;
		} else {
			fullWidth = false;
		}

		backdrop = newStyle.backdrop;
		foreground = newStyle.foreground;

		if (foreground != null) {
			iconGap = foreground.borderWidth;
		} else if (backdrop != null) {
			iconGap = (((Drawable) backdrop).borderWidth);
		} else {
			iconGap = 0;
		}

		padLeft = newStyle.padLeft;
		padRight = newStyle.padRight;
		padTop = newStyle.padTop;
		padBottom = newStyle.padBottom;
		borderTop = newStyle.borderTop;
		borderLeft = newStyle.borderLeft;
		insetLeft = newStyle.insetLeft;
		insetRight = newStyle.insetRight;
		insetTop = newStyle.insetTop;
		insetBottom = newStyle.insetBottom;

		{
			Attributes labelStyle = (Attributes) newStyle.getObject(3);
			if (labelStyle != null) {
				defaultStyle = labelStyle;
			} else {
				defaultStyle = ImageLoader.defaultLabelStyle;
			}

			if (label != null) {
				label.applyStyle(defaultStyle);
			}

		}

		Attributes altStyle = (Attributes) newStyle.getObject(1);
		if (altStyle != null) {
			this.altStyle = altStyle;
		}

		// optional icon and its offsets
		String iconName = newStyle.getString(52);
		if (iconName == null) {
			icon = null;
		} else {
			try {
				icon = ImageLoader.loadImage(iconName, null, true);
				Integer offset = newStyle.getInteger(53);
				if (offset != null) {
					iconX = (offset).intValue();
				}
				offset = newStyle.getInteger(54);
				if (offset != null) {
					iconY = (offset).intValue();
				}
			} catch (IOException ioe) {
				icon = null;
				ioe.printStackTrace();
			}
		}
	}

	public int measureWidth(int howMuchX, int minHeight) {
		if (needsLayout == false) {
			layout(howMuchX, minHeight);
		}
		return contentWidth;
	}

	public int measureHeight(int howMuchY, int minHeight) {
		if (needsLayout == false) {
			layout(howMuchY, minHeight);
		}

		return contentHeight;
	}

	/**
	 * Add a command to this item's commandset
	 */
	public void addCommand(Command newCommand) {
		if (commands == null) {
			commands = new CommandSet();
		}

		if (commands.contains(newCommand) == false) {
			commands.add(newCommand);
			if (state == 0) {
				state = 1;
			}

			if (needsLayout == true) {
				invalidate();
			}

		}
	}

	/**
	 * Marks the parent container for relayout and refreshes the current screen
	 * if this widget is on it.
	 */
	public void invalidate() {
		if (parent instanceof Container) {
			((Container) parent).needsLayout = false;
		}

		Screen currentScreen = getScreen();
		if (currentScreen != null && currentScreen == ImageLoader.currentScreen) {
			Navigator.refresh(currentScreen);
		}
	}

	/**
	 * invalidate parents of an element.
	 */
	public void invalidateTree() {
		Widget e = parent;
		while (e != null) {
			e.needsLayout = false;
			e = e.parent;
		}

		if (needsLayout == true) {
			needsLayout = false;
			invalidate();
		}
	}

	/**
	 * Returns the screen of this widget, or the screen of its topmost parent.
	 */
	public Screen getScreen() {
		if (screen != null) {
			return screen;
		} else if (parent != null) {
			Widget p = parent;
			while (p.parent != null) {
				p = p.parent;
			}

			return p.screen;
		}
		return null;
	}

	public int getPrefWidth() {
		return prefWidth;
	}

	public int getPrefHeight() {
		return prefHeight;
	}

	public void focus() {
		Screen currentScreen = getScreen();

		if ((currentScreen instanceof Focusable) == false || currentScreen == null) {
			throw new IllegalStateException();
		}

		((Focusable) currentScreen).setFocus(this);
	}

	/**
	 * Lays the widget out if needed, then paints the label, the backdrop, the
	 * content, the foreground and the icon.
	 */
	public void paintArea(int canvasAreaLeft, int canvasAreaTop, int canvasAreaWidth, int canvasAreaHeight, Graphics g) {
		int areaWidth = canvasAreaHeight - canvasAreaWidth;
		int offx, offy;

		if (!needsLayout) {
			layout(canvasAreaHeight - canvasAreaLeft, areaWidth);
		}

		areaLeft = canvasAreaWidth;
		areaTop = canvasAreaTop;
		areaRight = canvasAreaHeight;
		areaBottom = canvasAreaTop + contentHeight;

		// first paint the label
		if (label != null)
		{
			if (labelOnLeft) {
				label.paintArea(canvasAreaLeft, canvasAreaTop, canvasAreaWidth, canvasAreaHeight - contentWidth, g);
				offx = canvasAreaLeft + ((FormItem) label).contentWidth;
				offy = canvasAreaTop;
				canvasAreaWidth += (((FormItem) label).contentWidth);
			} else {
				// paint top
				label.paintArea(canvasAreaLeft, canvasAreaTop, canvasAreaWidth, canvasAreaHeight, g);
				offx = canvasAreaLeft;
				offy = canvasAreaTop + (((FormItem) label).contentHeight);
			}
		} else {
			offx = canvasAreaLeft;
			offy = canvasAreaTop;
		}

		canvasAreaWidth += insetLeft + iconGap + padLeft;
		canvasAreaHeight -= insetRight + iconGap + padRight;

		if (centered && areaWidth > contentWidth)
		{
			offx += (areaWidth - contentWidth) / 2;
		} else if (rightAligned && areaWidth > contentWidth) {
			offx += (areaWidth - contentWidth);
		}

		final int narrow = offx + insetLeft;
		final int low = offy + insetTop;

		// then the backdrop
		if (backdrop != null) {
			backdrop.paint(narrow, low, innerWidth, innerHeight, g);
		}

		// the content
		contentX = narrow + iconGap + padLeft;
		contentY = low + iconGap + padTop;
		paintContent(contentX, contentY, canvasAreaWidth, canvasAreaHeight, g);

		// then the foreground
		if (foreground != null) {
			foreground.paint(narrow, low, innerWidth, innerHeight, g);
		}

		if (icon != null) {
			g.drawImage(icon, narrow + iconX, low + iconY, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Lays out the label and the content and computes the item's sizes.
	 */
	public void layout(int totalWidth, int totalHeight) {
		// in case the item is created without a style, initialize it
		if ((style != null) && (initialized == false)) {
			applyStyle(style);
		} else if (style == null) {
			init();
		}

		// 1. layout the label if there is one
		int labelWidth = 0;
		int labelHeight = 0;
		if (label != null) {
			if (((FormItem) label).needsLayout == false) {
				label.layout(totalWidth, totalHeight);
			}

			labelWidth = ((FormItem) label).contentWidth;
			labelHeight = ((FormItem) label).contentHeight;
		}

		int totalPadWidth = insetLeft + iconGap + padLeft + padRight + iconGap + insetRight;

		// then the content, without the padding
		layoutContent(totalWidth - totalPadWidth, totalHeight - totalPadWidth);

		contentWidth = totalPadWidth + extraWidth;
		int allheight = contentOffsetY;
		totalPadWidth = insetTop + iconGap + padTop + padBottom + iconGap + insetBottom;

		if (contentWidth + labelWidth <= totalHeight) {
			// the label will be on the left and we have to add its width to
			// everything
			contentWidth += labelWidth;
			labelOnLeft = true;

			if (label != null && ((((FormItem) label).styleFlags & F_ON_THE_RIGHT) == F_ON_THE_RIGHT)) {
				labelOnLeft = false;
				allheight += labelHeight;
			}

			if (allheight + totalPadWidth < labelHeight) {
				allheight = labelHeight - totalPadWidth;
			}
		} else {
			// else we put the label on top of everything
			labelOnLeft = false;
			allheight += labelHeight;
		}

		if (fullWidth)
		{
			contentWidth = totalHeight;
		} else if (contentWidth > totalHeight) {
			contentWidth = totalHeight;
		}

		contentHeight = allheight + totalPadWidth;

		// innerWidth and innerHeight exclude the insets and the label
		if (labelOnLeft) {
			innerWidth = contentWidth - insetLeft - insetRight - labelWidth;
			innerHeight = allheight + totalPadWidth - insetTop - insetBottom;
		} else {
			innerWidth = contentWidth - insetLeft - insetRight;
			innerHeight = allheight + totalPadWidth - insetTop - insetBottom - labelHeight;
		}

		prefWidth = contentWidth;
		prefHeight = contentHeight;
		needsLayout = true;

	}

	public void init() {
		if (screen == null) {
			if (parent != null) {
				screen = getScreen();
			} else {
				screen = ImageLoader.currentScreen;
			}
		}

		// without a style, look one up for this widget
		if (style == null) {
			title = getLabelText();
			applyStyle(ImageLoader.getStyle(this));
		} else {
			title = style.name;
		}

		initialized = true;
	}

	public abstract void layoutContent(int totalWidth, int totalHeight);

	public abstract void paintContent(int offx, int offY, int totalWidth, int totalHeight, Graphics g);

	public abstract String getLabelText();

	public boolean handleKey(int which, int dir) {
		if (dir == 8 && command != null && commandListener != null) {
			commandListener.handleCommand(command, this);
			return true;
		}
		return false;

	}

	// ------------------------------------------------------------ interfaces

	public boolean isSelectable() {
		if (backdrop != null) {
			return (backdrop.isSelectable());
		} else {
			return false;
		}
	}

	/**
	 * Applies the alternate style if one is set, otherwise the given style, and
	 * returns the previous style.
	 */
	public Attributes swapStyle(Attributes style) {
		Attributes _style = this.style;
		if (altStyle != null)
			style = altStyle;
		applyStyle(style);
		attached = true;

		if (commands != null) {
			Screen currentScreen = getScreen();
			if (currentScreen != null)
				currentScreen.showCommands(this);
		}

		if (areaTop != areaBottom) {
			int growth = 5;
			areaBottom += growth;
			contentHeight += growth;
		}

		return _style;
	}

	public void setStyle(Attributes style) {
		if (style != null) {
			applyStyle(style);
		} else {
			backdrop = null;
			foreground = null;
			this.style = null;
		}
		attached = false;

		if (commands != null) {
			Screen currentScreen = getScreen();
			if (currentScreen != null)
				currentScreen.hideCommands(this);
		}
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onShow() {

	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onHide() {

	}

	// ------------------------------------------------------------ constants

	public static final int C_ALIGN = 3;
	public static final int C_RIGHT_AL = 2;

	public static final int C_FULL_WIDTH = 2048;

	public static final int F_ON_THE_RIGHT = 512;

}
