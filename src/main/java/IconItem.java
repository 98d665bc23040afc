/*
 * Lays out and paints an image beside, above, below or centered on the text content that FormItem
 * handles. layoutItem measures the icon, lets the superclass lay out the text in the space left
 * over, then grows contentWidth and contentHeight to make room for the icon. paintItem draws the
 * icon and shifts offsetX, offsetY, minX or maxX so the superclass paints the text clear of it.
 * The icon and its placement come from the constructor, the setters or readAttributes, and the
 * setters clear laidOut so layout runs again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Form item that shows an image next to, above or below its content.
 */
public class IconItem extends FormItem 
{
	public Image icon;
	/**
	 * 4 is Graphics.LEFT in MIDP, so the icon sits left of the text unless changed.
	 */
	private int alignment = 4;
	private int iconHeight;
	private int iconWidth;
	/**
	 * How far the text is moved down to line up with a taller side icon.
	 */
	private int verticalOffset;

	public IconItem(String tag, Image image, Attributes attributes)
	{
		super(null, tag, 1, attributes);
		if (image != null)
		{
			setIcon(image);
		}
	}

	public String getType()
	{
		return "icon";
	}

	public void layoutItem(int parentWidth, int parentHeight) 
	{
		if (icon == null)
		{
			super.layoutItem(parentWidth, parentHeight);
		}
		else
		{
			iconWidth = icon.getWidth();
			iconHeight = icon.getHeight();
			if (alignment == Graphics.LEFT || alignment == Graphics.RIGHT)
			{
				// The icon's slot includes the left border as spacing, and the text is laid out
				// only in the width that remains.
				iconWidth += borderLeft;
				int textWidth = parentWidth - iconWidth;
				super.layoutItem(textWidth, parentHeight);
				if (iconHeight > contentHeight)
				{
					// Vertical alignment bits of the style
					int vert = styleFlags & 0x30;
					// Mask 0x30 keeps the Graphics.TOP (16) and BOTTOM (32) bits, and both or
					// neither center the text; e.g. a 30-pixel icon beside 20-pixel text gives
					// offset 5 centered, 10 at the bottom and 0 at the top.
					if (vert == (Graphics.TOP | Graphics.BOTTOM) || vert == 0)
					{
						verticalOffset = (iconHeight - contentHeight) / 2;
					}
					else if (vert == Graphics.BOTTOM)
					{
						verticalOffset = iconHeight - contentHeight;
					}
					else
					{
						verticalOffset = 0;
					}
					contentHeight = iconHeight;
				}
				else
				{
					verticalOffset = 0;
				}
				// A full-width right-aligned item takes the whole text width so the icon lands at
				// the far right edge.
				if (fullWidth && alignment == Graphics.RIGHT)
				{
					contentWidth = textWidth;
				}
				contentWidth += iconWidth;
			}
			else
			{
				// Every alignment other than LEFT or RIGHT, the centered one included, stacks the
				// icon height plus the top border onto the content height.
				iconHeight += borderTop;
				super.layoutItem(parentWidth, parentHeight);
				contentHeight += iconHeight;
				if (iconWidth > contentWidth)
				{
					contentWidth = iconWidth;
				}
			}
		}
	}

	public void paintItem(int offsetX, int offsetY, int minX, int maxX, Graphics g)
	{
		if (icon != null)
		{
			if (alignment == Graphics.LEFT)
			{
				g.drawImage(icon, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
				offsetX += iconWidth;
				minX += iconWidth;
				offsetY += verticalOffset;
			}
			else if (alignment == Graphics.RIGHT)
			{
				// Anchored by its right edge at offsetX + contentWidth; maxX shrinks so the text
				// stops before the icon.
				g.drawImage(icon, offsetX + contentWidth, offsetY, Graphics.TOP|Graphics.RIGHT);
				maxX -= iconWidth;
				offsetY += verticalOffset;
			}
			else if (alignment == Graphics.TOP)
			{
				int hcenter = minX + (maxX - minX) / 2;
				g.drawImage(icon, hcenter, offsetY, Graphics.HCENTER|Graphics.TOP);
				offsetY += iconHeight;
			}
			else if (alignment == Graphics.BOTTOM)
			{
				int hcenter = minX + (maxX - minX) / 2;
				int baseline = offsetY + contentHeight;
				g.drawImage(icon, hcenter, baseline, Graphics.HCENTER|Graphics.BOTTOM);
			}
			else
			{
				// Centered placement draws the icon first, so the text painted by the superclass
				// lies over it.
				int hcenter = minX + (maxX - minX) / 2;
				int vcenter = offsetY + contentHeight / 2;
				g.drawImage(icon, hcenter, vcenter, Graphics.VCENTER|Graphics.HCENTER);
			}
		}
		super.paintItem(offsetX, offsetY, minX, maxX, g);
	}

	public void readAttributes(Attributes attributes)
	{
		super.readAttributes(attributes);
		// Attribute 7 picks the placement by number 0 to 4; any other number keeps the current
		// alignment.
		Integer mode = attributes.getInteger(7);
		if (mode != null)
		{
			switch (mode.intValue())
			{
			case 0:
				alignment = Graphics.LEFT;
				break;
			case 1:
				alignment = Graphics.RIGHT;
				break;
			case 2:
				alignment = Graphics.TOP;
				break;
			case 3:
				alignment = Graphics.BOTTOM;
				break;
			case 4:
				alignment = Graphics.HCENTER|Graphics.VCENTER;
				break;
			}
		}
		String src = attributes.getString(6);
		if (src != null)
		{
			// The source is resolved through a Container parent; an IOException or a null image
			// keeps the previous icon.
			if (parent instanceof Container)
			{
				src = ((Container)parent).resolveSource(src, this);
			}
			try
			{
				Image im = ImageLoader.load(src, this, true);
				if (im != null)
				{
					icon = im;
				}
			}
			catch (IOException e)
			{
				// Intentionally left blank;
			}
		}
	}

	public void setIcon(Image icon)
	{
		laidOut = false;
		this.icon = icon;
	}

	public void setAlignment(int alignment) 
	{
		this.alignment = alignment;
		laidOut = false;
	}
}
