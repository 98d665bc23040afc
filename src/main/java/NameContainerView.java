/*
 * Lays out and paints a screen that shows a name in a bitmap font above a paper image and an
 * arrow, with an editable child drawn over the paper. loadConfig reads the background variant and
 * a spacing value from the style, so it should run before layoutItems, which measures the
 * container's children and loads the images for that variant. paint needs those images and at
 * least two children. The first child's text becomes the name, and the second child is painted on
 * the paper. When the second child's text changes, paint refocuses the container. It also records
 * where that child was drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
Defines a specific view for the NameContainer
Paints the name, the paper image and an arrow

*/
public class NameContainerView extends BaseView {
	private int rowSpacing = 10;

	/**
	 * Set only by computeOffsets and reported by isReady, so it stays false until the first
	 * layoutItems call.
	 */
	private boolean ready;
	
	/**y offsets */
	private int[] rowOffsets;
	
	/**
	 * Keeps computeOffsets to the first layout; later layouts reuse the same array even if the
	 * number of children changes.
	 */
	private boolean layoutDone;
	
	/**which type of background to draw */
	private int variant;
	
	public BitmapFont resultFont;

	public TextLabel nameLabel;
	public Image paperImage;
	public Image arrowImage;
	public String lastName;

	/**
	 * Screen position and size of the second child from the last paint, with the graphics
	 * translation added back in.
	 */
	private int labelX;
	private int labelY;
	private int labelWidth;
	private int labelHeight;

	public void layoutItems(Container container,int availableWidth,int availableHeight){
    
        Widget[] lCell=container.getChildren();
        int totalHeight=0;
        int maxWidth=0;
        int flags=0;
        
        for(int i=0;i<lCell.length;i++){
            
            Widget cell=lCell[i];
            
            //get the required dimensions for the cell
            int requiredWidth=cell.measureWidth(availableWidth,availableHeight);
            int requiredHeight=cell.measureHeight(availableWidth,availableHeight);
            
            // flags notes whether any child has a nonzero state; it chooses selectionMode 0 (none)
            // or 3 after the loop.
            if(cell.state!=0){
                flags=1;
            }
            
            //select the first selectable cell once
            if(selectFirst && cell.state!=0){
                // Selecting can restyle the cell, so its size is measured again.
                select(i,cell);
                requiredHeight=cell.measureHeight(availableWidth,availableHeight);
                requiredWidth=cell.measureWidth(availableWidth,availableHeight);
                selectFirst = false;
            }
            
            //update max width
            if(requiredWidth > maxWidth) {
                maxWidth=requiredWidth;
            }
            
            //update total height
            if(cell.state!=0){
                totalHeight+= requiredHeight + spacing;
            }
        }

        if(flags==0){
            selectionMode=0;
        }else{
            selectionMode=3;
        }

        // The height is reset to zero while the width becomes the widest child's width.
        height=0;

        //cache results
        this.width=maxWidth;
        
       	//	get row offsets
        if(!layoutDone){
			rowOffsets = new int[lCell.length];
			computeOffsets(lCell, rowOffsets);
        }
    	try{
    	    // Images are reloaded on every layout; a failure is only printed and leaves the
    	    // earlier images in place.
    	    arrowImage  = BrainJoggingMidlet.loadImage("/Arrow.png");
    		// Any variant other than 0 or 1 keeps whatever paperImage already holds.
    		if(variant == 0)
    		{
    		    paperImage  = BrainJoggingMidlet.loadImage("/Paper1.png");
    		}else if(variant == 1)
    		{
    		    paperImage  = BrainJoggingMidlet.loadImage("/Paper2.png");
    		}
    	}catch(Exception ex){
            System.out.println("namecontainer view init exception");
        }
    }
	
	public NameContainerView() {
		this.resultFont = BitmapFont.load("/result-font.bmf");
		
		this.lastName = "";
		this.nameLabel = null;
		this.paperImage = null;
		
		this.labelX = 0;
		this.labelY = 0;
		this.labelWidth = 0;
		this.labelHeight = 0;
	}
	
	
	public Widget getItemAt(int x, int y) {
		return null;
	}

	/** Paints the name, the paper image and the arrow */
	public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
		try{
			int oldX = g.getTranslateX();
			int oldY = g.getTranslateY();
			Widget[] list = container.getChildren();

			if(variant == 0) {
				// Positions are in a 640-unit design grid scaled to the clip, multiplying before
				// dividing: with a clip width of 320, x is 320*50/640 = 25.
				paintName(((FormItem)list[0]).getText(), resultFont, g.getClipWidth() * 50 / 640, g.getClipHeight() * 180 / 640, g);
				
				// The paper sits 50 units right of the arrow at 330, and the child is painted 5
				// units further in at 335.
				int arrowX = 280;
				g.drawImage(paperImage, g.getClipWidth() * (arrowX+50)/640, g.getClipHeight() *  320/640, Graphics.TOP | Graphics.LEFT);	
				g.drawImage(arrowImage, g.getClipWidth() * arrowX/640, g.getClipHeight() *  380/640, Graphics.TOP | Graphics.LEFT);	
				
				list[1].paintArea(g.getClipWidth() * (arrowX+55)/640, g.getClipHeight() *330/640, 0, 0, g);
				labelX = oldX + g.getClipWidth() * (arrowX+55)/640;
				labelY = oldY + g.getClipHeight() *330/640;
				labelWidth = list[1].itemWidth;
				labelHeight = list[1].itemHeight;
				
				// lastName starts empty, so the first paint with non-empty text focuses the
				// container and remembers the text.
				if(((Item)list[1]).getText().compareTo(lastName) != 0){
					container.focus();
					lastName = ((Item)list[1]).getText();
				}
			} else if(variant == 1) {
				paintName(((FormItem)list[0]).getText(), resultFont, g.getClipWidth() * 50 / 640, g.getClipHeight() *180/640, g);
				g.drawImage(paperImage, g.getClipWidth() * 70/640, g.getClipHeight() *  320/640, Graphics.TOP | Graphics.LEFT);
				g.drawImage(arrowImage, g.getClipWidth() * 10/640, g.getClipHeight() *  380/640, Graphics.TOP | Graphics.LEFT);
				
				list[1].paintArea(g.getClipWidth() * 75/640, g.getClipHeight() *330/640, 0, 0, g);
				labelX = oldX + g.getClipWidth() * 75/640;
				labelY = oldY + g.getClipHeight() *330/640;
				labelWidth = list[1].itemWidth;
				labelHeight = list[1].itemHeight;
				
				if(((Item)list[1]).getText().compareTo(lastName) != 0){
					container.focus();
					lastName = ((Item)list[1]).getText();
				}
			}
		} catch (Exception ex){
			// Any failure, including an IllegalStateException from focus, skips the rest of the
			// frame.
			System.out.println("NameContainerView unable to paint screen ("+this.getClass().getName()+"):"+ex);
		}
	}
	
	
	/** Render text according to bitmapfont with specific settings */
	private void paintName(String text, BitmapFont f, int x, int y, Graphics g) {
		nameLabel = null;
		// A new label is built on every paint and laid out to 90% of the clip width.
		nameLabel = f.createLabel(text);
		nameLabel.layout(100, g.getClipWidth() * 90/100, 0, 4);	// 90% of the clip width
		nameLabel.paint(x, y, g);
	}
	

	/** Reads the background variant and the row spacing from the style */
	public void loadConfig(Attributes style) {
		super.loadConfig(style);

		// parseInt throws NumberFormatException if either style value is missing or not numeric.
		variant = Integer.parseInt(style.getString(96));
		rowSpacing = Integer.parseInt(style.getString(97));
	}
	
	
	/** computes the offsets for each row, alternating above and below the center */
	private void computeOffsets(Widget[] items, int[] rowOffsets) {
		//calculate y-offsets starting from the center
		int sign=1;
		for(int i=0; i < rowOffsets.length;i++) {
			// Offsets alternate above and below the center by half the font height: a height of 12
			// gives 6, -6, 6, -6.
			rowOffsets[i] = (getFont().getHeight() / 2) * sign;
			sign *= -1;
		}
		this.ready = true;
		this.layoutDone = true;
	}
	
	public boolean isReady(){
		return ready;
	}
}
