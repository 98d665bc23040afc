import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for items. layout computes the item sizes once, and laidOut caches them until
 * invalidate or applyStyle clears it.
 */
public abstract class Widget {
	// ------------------------------------------------------------ data members


	public int styleFlags;
	public ItemCommandListener commandListener;
	public Command command; // default command

	public int prefWidth; // preferred width
	public int prefHeight; // preferred height

	public int spacingTop;
	public int spacingBottom;

	public boolean laidOut; // whether the item has been laid out since it last changed
	public Drawable backdrop; // the background of the item
	public Decoration foreground; // painted over the content

	public Attributes style;

	public int itemWidth; // total width requested by the item, label and padding included
	public int itemHeight; // total height requested by the item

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

	public int contentWidth; // size of the content alone, set by layoutContent
	public int contentHeight;
	public int borderWidth; // border width of the foreground or the backdrop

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

	public boolean focused;
	public Attributes defaultStyle = ImageLoader.defaultLabelStyle;
	public FormItem label;
	private boolean labelOnLeft;

	// style used while focused
	public Attributes focusedStyle;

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

		// Null or empty text creates no label.
		if (text != null && text.length() != 0) {
			setLabel(text);
		}

		// A given style is applied on the first layout because initialized is false; without a
		// style, init looks one up then.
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
	public void setLabel(String newVal) {
		if (label == null) {
			label = new FormItem( null, newVal, defaultStyle);
			label.parent = this;
		} else {
			label.setString(newVal);
		}
		if (laidOut == true) {
			laidOut = false;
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
		laidOut = false;
		initialized = true;

		style = newStyle;

		// The neutral style keeps the widget's current layout flags.
		if (newStyle != ImageLoader.neutralStyle)
			styleFlags = newStyle.layoutFlags;

		// LAYOUT_CENTER (3) contains the bit of LAYOUT_RIGHT (2), so centering must be tested
		// first, or centered items would count as right-aligned.
		if ((styleFlags & LAYOUT_CENTER) == LAYOUT_CENTER) {
			centered = true;
			rightAligned = false;
		} else {
			centered = false;
			if ((styleFlags & LAYOUT_RIGHT) == LAYOUT_RIGHT) {
				rightAligned = true;
			} else {
				rightAligned = false;
			}
		}

		if ((styleFlags & LAYOUT_EXPAND) == LAYOUT_EXPAND) {
			fullWidth = true;
		} else {
			fullWidth = false;
		}

		backdrop = newStyle.backdrop;
		foreground = newStyle.foreground;

		// The foreground's border width takes precedence over the backdrop's.
		if (foreground != null) {
			borderWidth = foreground.borderWidth;
		} else if (backdrop != null) {
			borderWidth = backdrop.borderWidth;
		} else {
			borderWidth = 0;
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

		Attributes focusedStyle = (Attributes) newStyle.getObject(1);
		// When the style has no focused style, the one set earlier is kept.
		if (focusedStyle != null) {
			this.focusedStyle = focusedStyle;
		}

		// optional icon and its offsets
		String iconName = newStyle.getString(52);
		if (iconName == null) {
			icon = null;
		} else {
			try {
				icon = ImageLoader.loadImage(iconName, null, true);
				Integer offset = newStyle.getInteger(53);
				// A missing offset keeps the previous value, which starts at 0.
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

	/**
	 * Layout runs only when laidOut is false; otherwise the arguments are ignored and the cached
	 * size is returned.
	 */
	public int measureWidth(int firstLineWidth, int lineWidth) {
		if (laidOut == false) {
			layout(firstLineWidth, lineWidth);
		}
		return itemWidth;
	}

	public int measureHeight(int firstLineWidth, int lineWidth) {
		if (laidOut == false) {
			layout(firstLineWidth, lineWidth);
		}

		return itemHeight;
	}

	/**
	 * Add a command to this item's commandset
	 */
	public void addCommand(Command newCommand) {
		if (commands == null) {
			commands = new CommandSet();
		}

		// Duplicate commands are ignored. The first command added makes a state-0 item state 1.
		if (commands.contains(newCommand) == false) {
			commands.add(newCommand);
			if (state == 0) {
				state = 1;
			}

			if (laidOut == true) {
				invalidate();
			}

		}
	}

	/**
	 * Marks the parent container for relayout and refreshes the current screen
	 * if this widget is on it.
	 */
	public void invalidate() {
		// Only the direct parent is marked, and the screen is refreshed only while it is the
		// current one.
		if (parent instanceof Container) {
			((Container) parent).laidOut = false;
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
		// Marks every ancestor up to the root for relayout.
		Widget e = parent;
		while (e != null) {
			e.laidOut = false;
			e = e.parent;
		}

		if (laidOut == true) {
			laidOut = false;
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
			// Only the root's screen is consulted, and it may be null.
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

		// A null screen also fails the instanceof test, so both cases throw IllegalStateException.
		if ((currentScreen instanceof Focusable) == false || currentScreen == null) {
			throw new IllegalStateException();
		}

		((Focusable) currentScreen).setFocus(this);
	}

	/**
	 * Lays the widget out if needed, then paints the label, the backdrop, the
	 * content, the foreground and the icon.
	 */
	public void paintArea(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		int availableWidth = rightBorder - leftBorder;
		int offx, offy;

		if (!laidOut) {
			// The first line of layout runs from x to the right border.
			layout(rightBorder - x, availableWidth);
		}

		areaLeft = leftBorder;
		areaTop = y;
		areaRight = rightBorder;
		areaBottom = y + itemHeight;

		// first paint the label
		if (label != null)
		{
			// With the label on the left, the content starts after the label's width; otherwise it
			// starts below the label.
			if (labelOnLeft) {
				label.paintArea(x, y, leftBorder, rightBorder - itemWidth, g);
				offx = x + label.itemWidth;
				offy = y;
				leftBorder += label.itemWidth;
			} else {
				// paint top
				label.paintArea(x, y, leftBorder, rightBorder, g);
				offx = x;
				offy = y + label.itemHeight;
			}
		} else {
			offx = x;
			offy = y;
		}

		leftBorder += insetLeft + borderWidth + padLeft;
		rightBorder -= insetRight + borderWidth + padRight;

		// Alignment uses the width from before the insets are removed; with an available width of
		// 200 and an item width of 120, centering shifts offx by 40.
		if (centered && availableWidth > itemWidth)
		{
			offx += (availableWidth - itemWidth) / 2;
		} else if (rightAligned && availableWidth > itemWidth) {
			offx += (availableWidth - itemWidth);
		}

		// The box starts inside the insets. The backdrop and foreground cover the border, padding
		// and content, and the content lies further in by the border and padding.
		final int boxX = offx + insetLeft;
		final int boxY = offy + insetTop;

		// then the backdrop
		if (backdrop != null) {
			backdrop.paint(boxX, boxY, innerWidth, innerHeight, g);
		}

		// the content
		contentX = boxX + borderWidth + padLeft;
		contentY = boxY + borderWidth + padTop;
		// The content is painted after the backdrop and before the foreground and icon, so these
		// two are drawn over it.
		paintContent(contentX, contentY, leftBorder, rightBorder, g);

		// then the foreground
		if (foreground != null) {
			foreground.paint(boxX, boxY, innerWidth, innerHeight, g);
		}

		if (icon != null) {
			g.drawImage(icon, boxX + iconX, boxY + iconY, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Lays out the label and the content and computes the item's sizes.
	 */
	public void layout(int firstLineWidth, int lineWidth) {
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
			if (label.laidOut == false) {
				label.layout(firstLineWidth, lineWidth);
			}

			labelWidth = label.itemWidth;
			labelHeight = label.itemHeight;
		}

		// Horizontal padding counts the inset, border and padding on both sides; with 2, 1 and 3
		// on each side it is 12, and the content is laid out 12 narrower.
		int padding = insetLeft + borderWidth + padLeft + padRight + borderWidth + insetRight;

		// then the content, without the padding
		layoutContent(firstLineWidth - padding, lineWidth - padding);

		itemWidth = padding + contentWidth;
		int height = contentHeight;
		padding = insetTop + borderWidth + padTop + padBottom + borderWidth + insetBottom;

		// The label goes on the left only when it fits beside the item within lineWidth.
		if (itemWidth + labelWidth <= lineWidth) {
			// the label will be on the left and we have to add its width to
			// everything
			itemWidth += labelWidth;
			labelOnLeft = true;

			if (label != null && ((label.styleFlags & LAYOUT_NEWLINE_AFTER) == LAYOUT_NEWLINE_AFTER)) {
				labelOnLeft = false;
				height += labelHeight;
			}

			// The item is at least as tall as its label; with a label of 30, content of 10 and
			// padding of 8, the height becomes 22.
			if (height + padding < labelHeight) {
				height = labelHeight - padding;
			}
		} else {
			// else we put the label on top of everything
			labelOnLeft = false;
			height += labelHeight;
		}

		// An expanding item fills the line; any other item is clamped to the line width.
		if (fullWidth)
		{
			itemWidth = lineWidth;
		} else if (itemWidth > lineWidth) {
			itemWidth = lineWidth;
		}

		itemHeight = height + padding;

		// innerWidth and innerHeight exclude the insets and the label
		if (labelOnLeft) {
			innerWidth = itemWidth - insetLeft - insetRight - labelWidth;
			innerHeight = height + padding - insetTop - insetBottom;
		} else {
			innerWidth = itemWidth - insetLeft - insetRight;
			innerHeight = height + padding - insetTop - insetBottom - labelHeight;
		}

		prefWidth = itemWidth;
		prefHeight = itemHeight;
		laidOut = true;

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
			title = getType();
			applyStyle(ImageLoader.getStyle(this));
		} else {
			title = style.name;
		}

		initialized = true;
	}

	public abstract void layoutContent(int firstLineWidth, int lineWidth);

	public abstract void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g);

	public abstract String getType();

	public boolean handleKey(int keyCode, int gameAction) {
		// Fire is consumed only when a default command and a listener are both set.
		if (gameAction == Canvas.FIRE && command != null && commandListener != null) {
			commandListener.handleCommand(command, this);
			return true;
		}
		return false;

	}

	// ------------------------------------------------------------ interfaces

	public boolean isSelectable() {
		// Selectability depends only on the backdrop.
		if (backdrop != null) {
			return (backdrop.isSelectable());
		} else {
			return false;
		}
	}

	/**
	 * Gives the widget the focus: applies its focused style if one is set,
	 * otherwise the given style, shows its commands and returns the previous style.
	 */
	public Attributes focus(Attributes style) {
		// The previous style is returned so the caller can pass it to defocus.
		Attributes previous = this.style;
		if (focusedStyle != null)
			style = focusedStyle;
		applyStyle(style);
		focused = true;

		if (commands != null) {
			Screen currentScreen = getScreen();
			if (currentScreen != null)
				currentScreen.showCommands(this);
		}

		// The item grows by 5 pixels only once it has been painted; every call adds 5 more until
		// the next layout recomputes itemHeight.
		if (areaTop != areaBottom) {
			int growth = 5;
			areaBottom += growth;
			itemHeight += growth;
		}

		return previous;
	}

	/**
	 * Takes the focus away: goes back to the given style and hides the commands.
	 */
	public void defocus(Attributes style) {
		if (style != null) {
			applyStyle(style);
		} else {
			// Without a style, the next layout calls init, which looks a style up.
			backdrop = null;
			foreground = null;
			this.style = null;
		}
		focused = false;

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

	public static final int LAYOUT_CENTER = 3;
	public static final int LAYOUT_RIGHT = 2;

	public static final int LAYOUT_EXPAND = 2048;

	public static final int LAYOUT_NEWLINE_AFTER = 512;

}
