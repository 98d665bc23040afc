/*
 * Paints an image inside the given rectangle, over a solid background fill unless the color is -1.
 * The image is placed by the anchor given at construction. It is loaded lazily on the first paint
 * only.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AlignedImageItem extends Drawable {
	
	private final int color, anchor;
	private final boolean centered;
	
	private String imagePath;
	private Image image;
	private boolean loaded;
	
	public AlignedImageItem(int _color, String _imagePath, int alignment) {
		this.color = _color;
		this.imagePath = _imagePath;
		this.anchor = alignment;
		this.centered = alignment == (Graphics.VCENTER|Graphics.HCENTER);
	}
	public void paint(int x, int y, int w, int h, Graphics g) {
		// The load is tried once: on IOException the image stays null and the path is cleared, so
		// later paints draw only the background.
		if(loaded == false) {
			try {
				this.image = ImageLoader.loadImage(this.imagePath, this, false);
			} catch (IOException e) {}
			this.imagePath = null;
			loaded = true;
		}
		
		if(color != -1) {
			g.setColor(color);
			g.fillRect(x, y, w+1, h+1);
		}
		if(image != null) {
			if(this.centered) {
				// centered
				int realX = x + w/2;
				int realY = y + h/2;
				g.drawImage(image, realX, realY, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				// not centered (horizontal or vertical or both)
				x += (anchor & Graphics.HCENTER) == Graphics.HCENTER ? w / 2 : ((anchor & Graphics.RIGHT) == Graphics.RIGHT ? w : 0);
				y += (anchor & Graphics.VCENTER) == Graphics.VCENTER ? h / 2 : ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM ? h : 0);
				g.drawImage(image, x, y, anchor);
			}
		}
	}
}
