/*
 * Draws the results screens: animated percentage bars, a text list of entries and a rating line,
 * with the layout chosen by the state read in loadConfig. layoutItems measures the children, finds
 * the highest score among the result children, loads the rectangle, bar and line images and, on
 * the first layout outside state 2, calls assignOffsets to work out how many steps a full bar
 * needs. animate advances currentStep on each call until it passes stepCount, and paint uses
 * currentStep to draw partly filled bars and counting numbers. The values shown come from the
 * children's text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple container view used in the results screen
 */
public class ResultContainerView extends BaseView
{

	/**
	 * Read from attribute 101 in loadConfig.
	 */
	private int levelCount = 10;
	// Whether layout has been called yet
	private boolean positionsSet;
	/**
	 * True from assignOffsets until animate moves currentStep past stepCount.
	 */
	private boolean animating;
	// Current offsets
	private int[] offsets;
	/**
	 * Selects the screen: 0 draws bars labelled with level names, 1 and 3 draw bars under a
	 * category and level header, 2 draws a text list with no animation. Set from attribute 100.
	 */
	private int state;
	public BitmapFont resultFont = BitmapFont.load("/result-font.bmf");
	public BitmapFont menuFont = BitmapFont.load("/menufont-normal.bmf");
   /**
    * Scratch label reused for measuring and drawing; it holds whichever label was created last.
    */
   public TextLabel currentLabel = null;
   public Image rectangleImage;
   public Image barImage;
   public Image lineImage;
   private int maxScore = 0;
 //Define how many steps are needed to draw a full horizontal bar
   private int stepCount = 0;
   //The current drawing step
   private int currentStep = 1;
 
   /**
    * Fixed pixel position of the header text in states 1, 2 and 3.
    */
   private int headerY = 46;
   private int headerX = 4;
	/**
	 * Each call remeasures the children and reloads the images, while the step count is computed
	 * only once.
	 */
	public void layoutItems(Container target, int parentWidth, int parentHeight)
	{
		try
		{
			Widget[] items = target.getChildren();
			int largestWidth = 0;
			int totalHeight = 0;
			int gap = 0;
				for (int i = 0; i < items.length; i++)
				{
					Widget child = items[i];
					int childWidth = child.measureWidth(parentWidth, parentHeight);
					int childHeight = child.measureHeight(parentWidth, parentHeight);
					child.setState(0);
					// gap is set when any child has a nonzero state after setState(0), and it
					// switches gapY from 0 to 3.
					if (child.state != 0)
					{
						gap = 1;
					}
					// While pendingInit is set, the first child with a nonzero state is selected
					// and remeasured, because selection can change its size.
					if (pendingInit && child.state != 0)
					{
						select(i, child);
						childHeight = child.measureHeight(parentWidth, parentHeight);
						childWidth = child.measureWidth(parentWidth, parentHeight);
						pendingInit = false;
					}
					if (childWidth > largestWidth)
					{
						largestWidth = childWidth;
					}
					if (child.state != 0)
					{
						totalHeight += childHeight + rowSpacing;
					}
					if (state!=2)
					{
						// Only the first items.length + 1 - modeIndex children are scores; with 5
						// children and modeIndex 3 that is indices 0 to 2. Their text must parse
						// as an integer, or the outer catch logs and the rest of layout is
						// skipped.
						if (i<(items.length+1-BrainJoggingMidlet.modeIndex))
						{
							if ((maxScore<Integer.parseInt(((FormItem)items[i]).getText())))
								{maxScore = Integer.parseInt(((FormItem)items[i]).getText());}
						}
					}
				}
				if (gap==0)
				{
					gapY = 0;
				}
				else
				{
					gapY = 3;
				}
				offsetY = 0;
				measuredWidth = largestWidth;
			
			try 
			{
				rectangleImage = BrainJoggingMidlet.loadImage("/rectangle.png");
				barImage = BrainJoggingMidlet.loadImage("/bars.png");
				lineImage = BrainJoggingMidlet.loadImage("/foregroundMenuLine.png");
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		
			// positionsSet keeps stepCount and the offsets from being recomputed on later layouts,
			// so the animation is not restarted.
			if (state!=2)
			{
				if (!positionsSet)
			
				{
				offsets = new int[items.length];
				assignOffsets(items, offsets);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("ResultContainerView unable to init (" + getClass().getName() + "):" + e);
		}
	
	}

	public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g)
	{
		try 
		{
			
			Widget[] children = container.getChildren();
			
			// The first loop pulls rectangleX left from 290/640 of the clip width until the widest
			// percent label plus the rectangle fits, and sets resultX one pixel left of the clip
			// width minus the widest label, so the percentages line up at the right edge.
			if (state == 0)
			{
					//Successful
					int rectangleX = g.getClipWidth() * 290 / 640;
					currentLabel = null;
					int resultX = g.getClipWidth();
					
					for (int i=0;i<(children.length+1-BrainJoggingMidlet.modeIndex); i++)
					{
						currentLabel = resultFont.createLabel(((FormItem)children[i]).getText() + "%");
						currentLabel.layout(100, g.getClipWidth(), 0, 4);
						if (rectangleX > g.getClipWidth() -  currentLabel.getWidth() - rectangleImage.getWidth())
							{rectangleX = g.getClipWidth() -  currentLabel.getWidth() - rectangleImage.getWidth();}
						if (resultX > g.getClipWidth() -  currentLabel.getWidth())
							{resultX = g.getClipWidth() -  currentLabel.getWidth() -1;}
					}

					// The four level names, then the second-to-last child's text, can push
					// rectangleX further left so each fits between it and the right edge.
					for (int i=0; i<4; i++)
					{
					String levelVal = "";
					      switch (i) {
					      case 0:
					        levelVal = Messages.getText(40);
					        break;
					      case 1:
					        levelVal = Messages.getText(68);
					        break;
					      case 2:
					        levelVal = Messages.getText(70);
					        break;
					      case 3:
					        levelVal = Messages.getText(65);
					      break;
					      }
						 currentLabel = resultFont.createLabel(levelVal);
						 currentLabel.layout(100, g.getClipWidth(), 0, 4);
							if (rectangleX > g.getClipWidth() -  currentLabel.getWidth())
								{rectangleX = g.getClipWidth() -  currentLabel.getWidth();}

					}
		
					currentLabel = menuFont.createLabel(((FormItem)children[children.length -2]).getText());
					currentLabel.layout(100, g.getClipWidth(), 0, 4);
					if (rectangleX > g.getClipWidth() -  currentLabel.getWidth())
						{rectangleX = g.getClipWidth() -  currentLabel.getWidth();}
					for (int i=0;i<(children.length+1-BrainJoggingMidlet.modeIndex);i++)
					{
					
						// Rows are 100/640 of the clip height apart and offset by one font line;
						// with a 640-pixel clip and i = 1 the name sits at 250 and the rectangle
						// at 300, each plus the font height.
						int text1Y = resultFont.createLabel("X").getHeight() + g.getClipHeight() * (150 + i * 100) / 640;
						int rectangleY = resultFont.createLabel("X").getHeight() + g.getClipHeight()* (200 + i * 100) / 640;
						int text2Y = resultFont.createLabel("X").getHeight()/2 + rectangleImage.getHeight()/2 + g.getClipHeight() * (200 + i * 100) / 640;
						
				
						String levelVal = "";
						// Mode 3 labels each row with its own level in order; other modes repeat
						// the selected level on every row.
						if (BrainJoggingMidlet.modeIndex == 3){
							switch (i) {
				          case 0:
				            levelVal = Messages.getText(40);
				            break;
				          case 1:
				             levelVal = Messages.getText(68);
				             break;
				          case 2:
				            levelVal = Messages.getText(70);
				            break;
				          case 3:
				             levelVal = Messages.getText(65);
				          break;
							}
						}
						else 
						{
						
							switch (BrainJoggingMidlet.selectedLevel) {
								case 0:
								     levelVal = Messages.getText(40);
								     break;
								case 1:
								      levelVal =Messages.getText(68);
								      break;
								case 2:
								      levelVal = Messages.getText(70);
								      break;
								case 3:
								      levelVal = Messages.getText(65);
								  break;
							}
						}
						//Hardness
						drawText(levelVal, resultFont, rectangleX, text1Y, g.getClipWidth(), g);
						//Rectangle
						g.drawImage(rectangleImage, rectangleX, rectangleY, Graphics.TOP|Graphics.LEFT);
						//Value in % in text form
						if ((currentStep!=stepCount)&&(currentStep*maxScore/stepCount<Integer.parseInt(((FormItem)children[i]).getText())))
						{	drawText(((currentStep*maxScore/stepCount)) + "%", resultFont, resultX, text2Y, g.getClipWidth(), g);}
						else
						{drawText(((FormItem)children[i]).getText() + "%", resultFont, resultX, text2Y, g.getClipWidth(), g);}
						//Value in %-bar form
						int maxCountValue;
						// While animating, the text above shows currentStep*maxScore/stepCount
						// percent until that reaches the real value; with maxScore 80 and
						// stepCount 17, step 5 shows 23%. The bar count is value*rectangle
						// width/(100*bar width), capped by currentStep: 50% of a 200-pixel
						// rectangle with 10-pixel bars is 10 bars.
						if (currentStep<Integer.parseInt(((FormItem)children[i]).getText())*rectangleImage.getWidth()/(100*barImage.getWidth()))
						{maxCountValue = currentStep;}
						else
							{maxCountValue = Integer.parseInt(((FormItem)children[i]).getText())*rectangleImage.getWidth()/(100*barImage.getWidth());}
							for (int j=0; j<maxCountValue; j++)
							{
								// Bars start at 101% of rectangleX and are placed end to end.
								g.drawImage(barImage, rectangleX*101/100+ j * barImage.getWidth(), rectangleY, Graphics.TOP|Graphics.LEFT);
							}
					}
					// Mode 3 adds a separator line and the second-to-last child's text near
					// 550/640 of the clip height.
					if (BrainJoggingMidlet.modeIndex == 3)
					{
						g.drawImage(lineImage, 0, -2+resultFont.createLabel("X").getHeight()+g.getClipHeight() * 550 / 640 , Graphics.TOP|Graphics.LEFT);
						drawText(((FormItem)children[children.length -2]).getText(), menuFont, rectangleX, resultFont.createLabel("X").getHeight()+ g.getClipHeight() * 550 / 640, g.getClipWidth()*(640 - rectangleX -  10) / 640, g);
					}
					// The last child is painted as its own widget at 25/640 of the clip width and
					// 150/640 of its height.
					children[children.length - 1].paintArea(g.getClipWidth() * 25/640, g.getClipHeight() * 150 / 640, 0, 0, g);	
			}
			
			else if ((state == 1)||(state==3))
			{
				int rectangleX = g.getClipWidth() * 290 / 640;
				currentLabel = null;
				int resultX = g.getClipWidth();
				
				// Same fitting as in state 0, but over all children including the rating.
				for (int i=0;i<children.length; i++)
				{
					currentLabel = resultFont.createLabel(((FormItem)children[i]).getText() +"%");
					currentLabel.layout(100, g.getClipWidth(), 0, 4);
					if (rectangleX > g.getClipWidth() -  currentLabel.getWidth() - rectangleImage.getWidth())
						{rectangleX = g.getClipWidth() -  currentLabel.getWidth() - rectangleImage.getWidth();}
					if (resultX > g.getClipWidth() -  currentLabel.getWidth())
						{resultX = g.getClipWidth() -  currentLabel.getWidth() -1;}
				}
				currentLabel = menuFont.createLabel(Messages.getText(81) + ": " + ((FormItem)children[children.length -1]).getText() + "%");
				currentLabel.layout(100, g.getClipWidth(), 0, 4);
				if (rectangleX > g.getClipWidth() -  currentLabel.getWidth())
					{rectangleX = g.getClipWidth() -  currentLabel.getWidth();}
				
				for (int i=0;i<children.length;i++)
				{
					if (i < children.length-1)
					{
						// Every child except the last is a bar row; rows start at 250/640 of the
						// clip height and are 50/640 apart.
						int rectangleY = resultFont.createLabel("X").getHeight() + g.getClipHeight() * (250 + i * 50) / 640;
						int text1Y = resultFont.createLabel("X").getHeight()/2 + rectangleImage.getHeight()/2 + g.getClipHeight() * (250 + i * 50) / 640;
						//Rectangle
						g.drawImage(rectangleImage, rectangleX, rectangleY, Graphics.TOP|Graphics.LEFT);
						
						//Value in % in text form
						if ((currentStep!=stepCount)&&(currentStep*maxScore/stepCount<Integer.parseInt(((FormItem)children[i]).getText())))
						{	drawText(((currentStep*maxScore/stepCount)) + "%", resultFont, resultX, text1Y, g.getClipWidth(), g);}
						else
						{drawText(((FormItem)children[i]).getText() + "%", resultFont, resultX, text1Y, g.getClipWidth(), g);}
						//Value in %-bar form 
						int maxCountValue;
						if (currentStep<Integer.parseInt(((FormItem)children[i]).getText())*rectangleImage.getWidth()/(100*barImage.getWidth()))
						{maxCountValue = currentStep;}
						else
							{maxCountValue = Integer.parseInt(((FormItem)children[i]).getText())*rectangleImage.getWidth()/(100*barImage.getWidth());}

						for (int j=0; j<maxCountValue; j++)
						{

							g.drawImage(barImage, rectangleX*101/100+ j * barImage.getWidth(), rectangleY, Graphics.TOP|Graphics.LEFT);
						}
					}
					else
					{
						// The last child is the rating, placed one row lower than its index to
						// leave a gap after the bars.
						int text2Y = resultFont.createLabel("X").getHeight()/2 + rectangleImage.getHeight()/2 + g.getClipHeight() * (250 + (i+1) * 50) / 640;
						//Rating
						g.drawImage(lineImage, 0, text2Y-2, Graphics.TOP|Graphics.LEFT);
						drawText(Messages.getText(81) + ": " + ((FormItem)children[i]).getText() + "%", menuFont, rectangleX, text2Y, g.getClipWidth(), g);
					}
				}
				
				
				String str2 = null;
					
				  switch (BrainJoggingMidlet.selectedLevel) {
				  case 0:
				    str2 = Messages.getText(40);
				    break;
				  case 1:
				    str2 = Messages.getText(68);
				    break;
				  case 2:
				    str2 = Messages.getText(70);
				    break;
				  case 3:
				    str2 = Messages.getText(65);
				   break;
				 }
			
				  
				String text=null;
				switch (BrainJoggingMidlet.selectedCategory){
				  	case (0):
				  		text = Messages.getText(107);
				  	break;
			
				  	case (1):
				  	text =  Messages.getText(103);
				  	break; 
				}
				// The header joins the category name and the level name; states 3 and 1 differ
				// only in the leading message.
				if (state == 3)
				{
					drawText(Messages.getText(27) + " " + text + "/" +str2 , menuFont, headerX, headerY, g.getClipWidth(), g);

				}	
				else if (state == 1)
				{
					drawText(Messages.getText(56) + " " + text + "/" +str2, menuFont, headerX, headerY, g.getClipWidth(), g);
				}
			}
			
			else if (state == 2)
			{
				// State 2 lists the children as plain text with no bars or animation; modes 1 and
				// 3 differ only in the header message.
				if (BrainJoggingMidlet.modeIndex == 1)
				{
					int rectangleX = g.getClipWidth() * 275 / 640;
					currentLabel = null;
					
					for (int i=0;i<children.length; i++)
					{
						currentLabel = resultFont.createLabel((((FormItem)children[i]).getText()));
						currentLabel.layout(100, g.getClipWidth(), 0, 4);
						if (rectangleX > g.getClipWidth() -  currentLabel.getWidth())
						{
							System.out.println("1");
							rectangleX = g.getClipWidth() -  currentLabel.getWidth();}
					}
					
					currentLabel = menuFont.createLabel(Messages.getText(81) + ": " + ((FormItem)children[children.length-1]).getText() );
					currentLabel.layout(100, g.getClipWidth(), 0, 4);
					if (rectangleX > g.getClipWidth() -  currentLabel.getWidth())
						{System.out.println("2");
						rectangleX = g.getClipWidth() -  currentLabel.getWidth();}
					
					for (int i=0;i<children.length;i++)
					{
						if (i < children.length-1)
						{
							int text2Y = resultFont.createLabel("X").getHeight()/2 + rectangleImage.getHeight()/2 + g.getClipHeight() * (250 + i * 50) / 640;
							//Highscore entry
							drawText(((FormItem)children[i]).getText(), resultFont, rectangleX, text2Y, g.getClipWidth(), g);
						}
						else
						{
							int text2Y = resultFont.createLabel("X").getHeight()/2 + rectangleImage.getHeight()/2 + g.getClipHeight() * (250 + (i+1) * 50) / 640;
							//Rating
							g.drawImage(lineImage, 0, text2Y-2, Graphics.TOP|Graphics.LEFT);
							drawText( Messages.getText(81) + ": " + ((FormItem)children[i]).getText(), menuFont, rectangleX, text2Y, g.getClipWidth(), g);

						}
					}
					drawText( Messages.getText(27) + " " + Messages.getText(140) + ":", menuFont, headerX, headerY, g.getClipWidth(), g);
				}
				else if (BrainJoggingMidlet.modeIndex == 3)
				{
					int rectangleX = g.getClipWidth() * 275 / 640;
					currentLabel = null;
					
					for (int i=0;i<children.length; i++)
					{
						currentLabel = resultFont.createLabel((((FormItem)children[i]).getText()));
						currentLabel.layout(100, g.getClipWidth(), 0, 4);
						if (rectangleX > g.getClipWidth() -  currentLabel.getWidth())
							{rectangleX = g.getClipWidth() -  currentLabel.getWidth();}
					}
					
					currentLabel = menuFont.createLabel(Messages.getText(81) + ": " + ((FormItem)children[children.length-1]).getText() );
					currentLabel.layout(100, g.getClipWidth(), 0, 4);
					if (rectangleX > g.getClipWidth() -  currentLabel.getWidth())
						{rectangleX = g.getClipWidth() -  currentLabel.getWidth();}
					
					for (int i=0;i<children.length;i++)
					{
						if (i < children.length-1)
						{
							int text2Y = resultFont.createLabel("X").getHeight()/2 + rectangleImage.getHeight()/2 + g.getClipHeight() * (250 + i * 50) / 640;
							//Highscore entry
							drawText(((FormItem)children[i]).getText(), resultFont, rectangleX, text2Y, g.getClipWidth(), g);
						}
						else
						{
							int text2Y = resultFont.createLabel("X").getHeight()/2 + rectangleImage.getHeight()/2 + g.getClipHeight() * (250 + (i+1) * 50) / 640;
							//Rating
							g.drawImage(lineImage, 0, text2Y-2, Graphics.TOP|Graphics.LEFT);
							drawText(  Messages.getText(81) + ": " + ((FormItem)children[i]).getText(), menuFont, rectangleX, text2Y, g.getClipWidth(), g);

						}
					}
					drawText(Messages.getText(27) + " " + Messages.getText(25) + ":", menuFont, headerX, headerY, g.getClipWidth(), g);
				}
			}
		} 
		
		catch (Exception e) 
		{
			System.out.println("ResultContainerView unable to paint screen (" + getClass().getName() + "):" + e);
		}
	}

	/**
	 * Returns no row for any point, so pointer positions never map to a child.
	 */
	public Widget getRowAt(int x, int y)
	{
		return null;
	}
	
	/**
	 * Each call builds a fresh label, lays it out to the given width and paints it at x, y;
	 * currentLabel ends up holding it.
	 */
	private void drawText(String text, BitmapFont font, int x, int y, int width, Graphics g)
	{
		currentLabel = null;
		currentLabel = font.createLabel(text);
		currentLabel.layout(100, width, 0, 4);	
		currentLabel.paint(x, y, g);
	}

	public void loadConfig(Attributes attributes)
	{
		super.loadConfig(attributes);
		// Both attributes must hold decimal integers, since Integer.parseInt throws on anything
		// else, null included.
		state = Integer.parseInt(attributes.getString(100));
		levelCount = Integer.parseInt(attributes.getString(101));
	}

	private void assignOffsets(Widget[] items, int[] offsets) {
		int sign = 1;
		// Number of bar images that fill maxScore percent of the rectangle, plus one; with
		// maxScore 80, a 200-pixel rectangle and 10-pixel bars it is 16 + 1 = 17.
		stepCount = maxScore*rectangleImage.getWidth()/( 100 * barImage.getWidth())+1;
		for (int i = 0; i < offsets.length; i++) 
		{
			// Offsets alternate between plus and minus half the viewport height.
			offsets[i] = (getViewport().getHeight() / 2) * sign;
			sign = -sign;
		}
	
		
		animating = true;
		positionsSet = true;
	}

	/**
	 * Outside state 2, each call while animating advances one step and returns true. animating
	 * turns false once currentStep exceeds stepCount, so the last call that returns true is the
	 * one that reaches stepCount + 1.
	 */
	public boolean animate() {
		   
		if (animating && state!=2) {
			currentStep++;
			animating = currentStep <= stepCount;
			return true;
		}
		else {
			return false;
		}
	}
}
