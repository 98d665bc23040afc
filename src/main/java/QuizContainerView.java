/*
 * Draws a quiz screen container in one of several layouts picked by a configured style number, and
 * runs small per-frame animations. loadConfig must run first, because it sets the style and scroll
 * speed. layoutItems then measures the children, loads the fonts and images for that style, and
 * writes contentTop and contentBottom into shared static fields of BrainJoggingMidlet. paint reads
 * those shared fields, along with bottomOffset and questionLeft, and writes questionRight and
 * bottomOffset back. animate moves the entry offsets in style 0 or counts frames in style 4, and
 * paint uses that count to blink text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * View for the QuizContainer (question screen).
 */
public class QuizContainerView extends BaseView {

	/**
	 * Layout branch chosen in layoutItems, paint, navigate and animate; set from attribute 98 in
	 * loadConfig.
	 */
	private int style;
	/**
	 * Pixels each offset moves toward zero per animate call; replaced by attribute 99 in
	 * loadConfig.
	 */
	private int scrollSpeed = 10;
	/**
	 * Set by computeOffsets and cleared only by the style 0 branch of animate, so in style 4 it
	 * stays true once the first layout has run.
	 */
	private boolean animating;
	/**
	 * Makes sure offsets are built only on the first layout.
	 */
	private boolean initialized;
	/**
	 * One slide-in offset per child, sized to the child count at the first layout and never
	 * resized afterwards.
	 */
	private int[] offsets;
	
	/**
	 * Fixed logical screen size used for clipping and positions instead of the canvas size.
	 */
	public int screenHeight = 220;
	public int screenWidth = 176;
	
	/**
	 * Filled per style in layoutItems; style 1 loads no fonts and style 4 loads only selectedFont.
	 */
	public BitmapFont normalFont = null;
	public BitmapFont selectedFont = null;
    public BitmapFont resultFont = null;

	/**
	 * Label most recently built by drawText or the style 4 branch of paint; each call replaces it.
	 */
	public TextLabel currentText = null;

	private int textX = 137;
	private int textY = 158;
	
	
	/**
	 * Incremented by animate in style 4 and reset by layoutItems; paint draws the style 4 text
	 * only when it is not a multiple of 4.
	 */
	private int frameCounter = 0;

	private Image selectedButtonImage = null;
	private Image menuBarImage = null;

	private int iconSpacing = 33;
	
	private int labelY = 139;
	
	private int labelX = 13;
	
	/**
	 * Y position of statistics icon
	 */
	private int statisticsY = 144;
	
	/**
	 * Subtracted from the height of the background image.
	 */
	private int layoutOffset = 0;
	
	/**
	 * Added to contentBottom when the content bounds are computed in layoutItems.
	 */
	private int bottomMargin = 9;

	/**
	 * Vertical shift that places the question item and the answer field below contentTop.
	 */
	private int lineOffset = 10;

	/**
	 * Tile repeated over the screen in styles 1, 2 and 3.
	 */
	private Image fogImage = null;

	/**
	 * Height of the middle background image minus layoutOffset; also published as contentTop.
	 */
	public int backgroundHeight;

	/**
	 * Measures container items, computes container content size and loads
	 * the resources of the current style.
	 */
	public void layoutItems(Container container, int hint, int width) {
		// The widest child becomes contentWidth, while contentHeight is always set to 0; children
		// with a nonzero state only affect padding and the space total.
		Widget[] items = container.getChildren();
		int space = 0;
		boolean selectedFlag = false;


		// Compute widest child and summed heights of non-normal children
		int maxSoFar = 0;
		for (int i = 0; i < items.length; i++) {
			int childHint = hint;
			Widget curr = items[i];

			if (items[i] == null) {
				System.out.println(curr.getClass().getName()
						+ " is null");
			}
			int pw = curr.measureWidth(childHint, width);
			int ph = curr.measureHeight(childHint, width);
			// If any child has a nonzero state, padding becomes 3 instead of 0.
			if (curr.state != 0) {
				selectedFlag = true;
			}
			// A pending layout measures the first non-normal child again and clears the flag, so
			// each pending layout causes at most one re-measure.
			if (layoutPending && curr.state != 0) {
				ph = items[i].measureHeight(hint, width);
				pw = items[i].measureWidth(hint, width);
				layoutPending = false;
			}
			if (pw > maxSoFar) {
				maxSoFar = pw;
			}
			if (curr.state != 0) {
				space += ph + this.spacing;
			}

		}

		if (!selectedFlag) {
			this.padding = 0;
		} else {
			this.padding = 3;
		}

		this.contentHeight = 0;
		this.contentWidth = maxSoFar;

		// Lazy initialization of scrolling info
		if (!initialized) {
			offsets = new int[items.length];
			computeOffsets(items, offsets);
		}

		if (style == 0) {

			normalFont = BitmapFont.load("/quiz-small-font.bmf");
			selectedFont = BitmapFont.load("/quiz-info-small-font.bmf");
            resultFont = BitmapFont.load("/result-font.bmf");
									

		}

		// Styles 2 and 3 load the same font pair; style 4 stores the normal menu font file in
		// selectedFont.
		try {
			if (style == 1 ) {
				                menuBarImage = BrainJoggingMidlet
                                                .loadImage("/bgMenuBar.png");
				fogImage = BrainJoggingMidlet.loadImage("/fog.png");
			}
			if (style == 2) {

				normalFont = BitmapFont
						.load("/menufont-normal.bmf");
				selectedFont = BitmapFont
						.load("/menufont-selected.bmf");

				fogImage = BrainJoggingMidlet.loadImage("/fog.png");
				selectedButtonImage = BrainJoggingMidlet
						.loadImage("/btSelected.png");

			}
			if (style == 3) {

				normalFont = BitmapFont
						.load("/menufont-normal.bmf");
				selectedFont = BitmapFont
						.load("/menufont-selected.bmf");

				menuBarImage = BrainJoggingMidlet
						.loadImage("/bgMenuBar.png");
				fogImage = BrainJoggingMidlet.loadImage("/fog.png");
				selectedButtonImage = BrainJoggingMidlet
						.loadImage("/btSelected.png");

			}
			if (style == 4) {

				selectedFont = BitmapFont
						.load("/menufont-normal.bmf");

			}

			// Runs for every style. For example, a 40 px high background with layoutOffset 0 gives
			// contentTop 40 and contentBottom 220 - 40 + 9 = 189. If loading fails, the previous
			// shared bounds stay in place.
			try {
				this.backgroundHeight = BrainJoggingMidlet
						.loadImage("/bgCMiddle.png").getHeight()
						- layoutOffset;
			
				BrainJoggingMidlet.contentBottom = screenHeight - this.backgroundHeight + bottomMargin;
				BrainJoggingMidlet.contentTop = this.backgroundHeight;
				
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Because 0 % 4 == 0, the first style 4 frame after a layout hides the text.
		frameCounter = 0;

	}
	
	
	/**
	 * Renders container content
	 */
	public void paint(int offsetX, int offsetY, int leftBorder, int rightBorder,
			Graphics g) {
		
		
		
		// Last visible row of the current clip, used only for the style 4 bottom offset.
		int screenMaxY = g.getClipHeight() - 1;
		
		// Style 4 publishes how far the clip falls short of screenHeight. For example, a clip
		// height of 220 and offsetY 0 give 220 - 219 + 0 = 1. Every other style ignores the
		// caller's horizontal offset.
		if (style == 4) {
			
			BrainJoggingMidlet.bottomOffsetSet = true;
			BrainJoggingMidlet.bottomOffset =  screenHeight - screenMaxY + offsetY;

		} else {
			
			
			g.setColor(0,0,0);

			
			offsetX = 0;

		}
		
		// Updated before each step and printed by the outer catch, so a log shows how far painting
		// got.
		int errorPos = 0;

		// Styles 6 and 7 only draw the full-screen start background, and style 7 adds the
		// foreground on top; no later branch matches them.
		if ( style == 6 || style == 7) {
			
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(BrainJoggingMidlet.startBackground, 0, 0,
					Graphics.LEFT | Graphics.TOP);
			
			if ( style == 7 ) {

                g.drawImage(BrainJoggingMidlet.foregroundImage, 0, 0,
                                Graphics.LEFT | Graphics.TOP);

            }
		}

		try {
				
			
			// Question screen: a framed statistics panel on the right, the question area on the
			// left and an answer field.
			if (style == 0) {
			
				errorPos = 1;
				
				
				Widget[] items = container.getChildren();
				

				errorPos = 2;
				// width of statistics panel
				
				int iconWidth = BrainJoggingMidlet
						.loadImage("/statistik.png").getWidth();
				if ( iconWidth < items[0].getPrefWidth() ) {
					
					iconWidth = items[0].getPrefWidth();
				}
					
				// Frame thickness: 3 for screens up to 176 px wide, so 3 at the default width,
				// otherwise 5.
				int lineStartOffset = 5;
				
				if (screenWidth < 177)
				lineStartOffset = 3;
				
				g.setColor(209,234,251);
				
				// With arc sizes 0 this fills a plain rectangle as the panel background, from
				// contentTop down to contentBottom minus bottomOffset, inset by the frame
				// thickness.
				g.fillRoundRect(screenWidth - iconWidth - lineStartOffset - 1,
						BrainJoggingMidlet.contentTop + lineStartOffset - 1, iconWidth + 2,
						BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset
								- BrainJoggingMidlet.contentTop + 1 - 2 * lineStartOffset, 0, 0);
				
				
				
				g.setColor(52,143,207);
				// Nested rectangles, each one pixel larger on every side, build a frame that is
				// lineStartOffset pixels thick. With a thickness of 3 and a panel 30 px wide, x
				// runs 143, 142, 141 and the width runs 30, 32, 34.
				for (int i = 0; i < lineStartOffset; i++) {
					g.drawRect(screenWidth - iconWidth - i - lineStartOffset,
							BrainJoggingMidlet.contentTop + lineStartOffset - i, iconWidth + 2
									* i, BrainJoggingMidlet.contentBottom
									- BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - 1 - 2
									* (lineStartOffset - i));
				}
				
				g.setColor(209,234,251);
				
				// A light outline around the frame, spanning the full content height.
				g.drawRect(screenWidth - iconWidth - 2*lineStartOffset,
						BrainJoggingMidlet.contentTop , iconWidth + 3*lineStartOffset, BrainJoggingMidlet.contentBottom
								- BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - 1);

				// Left edge of the statistics items
				errorPos = 2000003;
				// Left edge of the panel contents; questionRight is published so the question area
				// ends just left of the frame.
				int leftMargin = screenWidth - iconWidth - lineStartOffset;
				
			    BrainJoggingMidlet.questionRight =  leftMargin - lineStartOffset +1;
			    
				errorPos = 2000004;
				
				// Empty text with a TOP|LEFT anchor only tiles the info strip image across the
				// panel width as a header bar.
				drawText("", this.normalFont, leftMargin+1,
						+ BrainJoggingMidlet.contentTop + lineStartOffset + 1, screenWidth - leftMargin,
						BrainJoggingMidlet.loadImage("/info-text.png"), g, Graphics.TOP
								| Graphics.LEFT, iconWidth);

				
				// Mode 1 shows a caption under the header strip and then the counter against
				// maxQuestionsA, two caption-font lines lower.
				if (BrainJoggingMidlet.modeIndex == 1) {
					
					       int sep = 2;
					       
					errorPos = 2000001;
					drawText(Messages.getText(34),
							selectedFont, leftMargin, + BrainJoggingMidlet.contentTop
									+ lineStartOffset
									+ BrainJoggingMidlet.loadImage(
											"/info-text.png").getHeight(),
							screenWidth - leftMargin, null, g);

					errorPos = 2000002;
					drawText(BrainJoggingMidlet.questionCounter
							+ "/" + BrainJoggingMidlet.maxQuestionsA,
							resultFont, leftMargin, + BrainJoggingMidlet.contentTop
									+ lineStartOffset
									+ BrainJoggingMidlet.loadImage(
											"/info-text.png").getHeight()
									+ sep
									* selectedFont.createLabel(
											"title.mentalage").getHeight(),
							screenWidth - leftMargin, null, g);
					
					
					
					errorPos = 3;
				}

				else if (BrainJoggingMidlet.modeIndex >= 2) {

					errorPos = 4;
					if (BrainJoggingMidlet.currentQuestion.type == 2) {
						
						drawText(Messages.getText(107)
								, normalFont,leftMargin+1,
								BrainJoggingMidlet.contentTop + lineStartOffset+1,
								screenWidth - leftMargin,
								BrainJoggingMidlet.loadImage("/info-text.png"), g, Graphics.TOP
										| Graphics.LEFT, iconWidth);


					} else if (BrainJoggingMidlet.currentQuestion.type == 3) {

						drawText(Messages.getText(103),
								normalFont, leftMargin+1,
								BrainJoggingMidlet.contentTop + lineStartOffset+1,
								screenWidth - leftMargin,
								BrainJoggingMidlet.loadImage("/info-text.png"), g, Graphics.TOP
										| Graphics.LEFT, iconWidth);



					}
					

							switch (BrainJoggingMidlet.currentQuestion.subtype) {
							case 1:
							
							drawText(
									Messages.getText(96),
									selectedFont, leftMargin, + BrainJoggingMidlet.contentTop
											+ lineStartOffset
											+ BrainJoggingMidlet.loadImage(
													"/info-text.png")
													.getHeight(),
									screenWidth - leftMargin, null, g);

							break;

						case 2:

							drawText(
									Messages.getText(111),
									selectedFont, leftMargin, + BrainJoggingMidlet.contentTop
											+ lineStartOffset
											+ BrainJoggingMidlet.loadImage(
													"/info-text.png")
													.getHeight(),
									screenWidth - leftMargin, null, g);

							break;
						
						case 3:
							
							drawText(
									Messages.getText(48),
									selectedFont, leftMargin, + BrainJoggingMidlet.contentTop
											+ lineStartOffset
											+ BrainJoggingMidlet.loadImage(
													"/info-text.png")
													.getHeight(),
									screenWidth - leftMargin, null, g);

							break;
                    case 4:
							
							drawText(
									Messages.getText(6),
									selectedFont, leftMargin, + BrainJoggingMidlet.contentTop
											+ lineStartOffset
											+ BrainJoggingMidlet.loadImage(
													"/info-text.png")
													.getHeight(),
									screenWidth - leftMargin, null, g);

							break;

							}
					// The counter limit is maxQuestionsB in mode 2 and maxQuestionsC in mode 3;
					// higher modes show no counter.
					errorPos = 5;
					if (BrainJoggingMidlet.modeIndex == 2) {

						errorPos = 6;
						drawText(BrainJoggingMidlet.questionCounter
								+ "/" + BrainJoggingMidlet.maxQuestionsB,
								resultFont, leftMargin, + BrainJoggingMidlet.contentTop
										+ lineStartOffset
										+ BrainJoggingMidlet.loadImage(
												"/info-text.png").getHeight()
										+ 2
										* selectedFont.createLabel("X")
												.getHeight(),
								screenWidth - leftMargin, null, g);

					} else if (BrainJoggingMidlet.modeIndex == 3) {

						errorPos = 7;
						drawText(BrainJoggingMidlet.questionCounter
								+ "/" + BrainJoggingMidlet.maxQuestionsC,
								resultFont, leftMargin, + BrainJoggingMidlet.contentTop
										+ lineStartOffset
										+ BrainJoggingMidlet.loadImage(
												"/info-text.png").getHeight()
										+ 2
										* selectedFont.createLabel("X")
												.getHeight(),
								screenWidth - leftMargin, null, g);

					}

				}

				// Render statistics icon
				errorPos = 8;

				// Centers the statistics icon within the first child's width, with its bottom edge
				// at statisticsY minus bottomOffset.
				g.drawImage(BrainJoggingMidlet.loadImage("/statistik.png"),
						leftMargin
								+ (items[0].getPrefWidth() - BrainJoggingMidlet
										.loadImage("/statistik.png")
										.getWidth()) / 2, + statisticsY
								- BrainJoggingMidlet.bottomOffset
								- BrainJoggingMidlet.loadImage("/statistik.png")
										.getHeight(), Graphics.LEFT
								| Graphics.TOP);


				errorPos = 84;
				// Restores a full-screen clip before the question area is painted.
				g.setClip(0, 0, screenWidth, screenHeight);

				

				errorPos = 87;
				items[1].paintArea(BrainJoggingMidlet.questionLeft,
						BrainJoggingMidlet.contentTop + lineOffset - 1, 0, 0, g);


				errorPos = 88;
				

				   // Second header strip, placed just above the first child at the bottom of the
				   // panel.
				   drawText(Messages.getText(9), normalFont,leftMargin+1,
						        BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - lineStartOffset + 1 - items[0].getPrefHeight() - BrainJoggingMidlet
								.loadImage("/info-text.png").getHeight(),
						        screenWidth - leftMargin,
						        BrainJoggingMidlet.loadImage("/info-text.png"), g, Graphics.VCENTER
						        | Graphics.LEFT, iconWidth);
			
				

				

				// Render first item
				items[0].paintArea(leftMargin, + BrainJoggingMidlet.contentBottom
						- BrainJoggingMidlet.bottomOffset - lineStartOffset
						- items[0].getPrefHeight(), 0, 0, g);

                items[0].setState(0);
                
                errorPos = 888;
                
				// How the answer is entered depends on the question mode. For "text" or "numeric",
				// the answer field items[2] is drawn at the AnswerItem's answerX/answerY inside
				// the question area and then selected. For any other mode items[1] is selected. A
				// missing question or mode selects nothing.
				if ( BrainJoggingMidlet.currentQuestion == null || BrainJoggingMidlet.currentQuestion.mode == null ) {

					
						
				}
				else if ( 
				    BrainJoggingMidlet.currentQuestion.mode.compareTo("text") == 0
				 || BrainJoggingMidlet.currentQuestion.mode.compareTo("numeric") == 0	
				 ) {
                
					errorPos = 9;
					
					
					if (items[2] != null) {



						errorPos = 919;
						items[2].paintArea(BrainJoggingMidlet.questionLeft
								+ ((AnswerItem) items[1]).answerX, BrainJoggingMidlet.contentTop + lineOffset - 1
								+ ((AnswerItem) items[1]).answerY, 0, 0, g);

						errorPos = 929;
						select(2, items[2]);
						errorPos = 939;
					}
			
				}
				else {

					errorPos = 898;
					
					select(1, items[1]);
					
				}
					

				errorPos = 10;

			}

			else if (style == 1) {
				errorPos = 11;
				int h = g.getClipHeight();

				g.setClip(0, 0, screenWidth * 2, screenHeight);
				errorPos = 12;

				for (int i = 0; i <= (g.getClipWidth()) * 2; i += fogImage
						.getWidth()) {

					for (int j = 0; j <= screenHeight; j += fogImage
							.getHeight()) {

						g.drawImage(fogImage, i, j, Graphics.LEFT
								| Graphics.TOP);

					}

				}

				errorPos = 13;
				// Each child is centered vertically in the clip height less offsetY. For example,
				// h 220, offsetY 0 and a child 20 px high give y = 100.
				int offset = h - offsetY;

				Widget[] items = container.getChildren();
				for (int i = 0; i < items.length; i++) {

					System.out.println(-offsetX
							+ ((screenWidth - items[i].getPrefWidth()) / 2)
							+ " " + (offsetY
							+ (offset - items[i].getPrefHeight() / 2)));

					items[i].paintArea(-offsetX
							+ ((screenWidth - items[i].getPrefWidth()) / 2),
							offsetY
									+ (offset - items[i].getPrefHeight()) / 2,
							0, 0, g);

				}

				errorPos = 14;

			} else if (style == 2) {

			
				errorPos = 141;
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(BrainJoggingMidlet.startBackground, 0, 0,
						Graphics.LEFT | Graphics.TOP);

			

				errorPos = 15;
				int w = g.getClipWidth();
				int h = g.getClipHeight();

				g.setClip(0, 0, (g.getClipWidth()) * 2, screenHeight);
				errorPos = 16;

				for (int i = 0; i <= (g.getClipWidth()) * 2; i += fogImage
						.getWidth()) {

					for (int j = 0; j <= screenHeight; j += fogImage
							.getHeight()) {

						g.drawImage(fogImage, i, j, Graphics.LEFT
								| Graphics.TOP);

					}

				}

				Widget[] items = container.getChildren();

				items[0].paintArea((w - items[0].getPrefWidth()) / 2,
						(screenHeight - items[0].getPrefHeight()) / 2, 0, 0,
						g);

				
				errorPos = 17;
				if (container.focusIndex == 1) {

					errorPos = 18;

					// The focused option gets normalFont with the button image beside it, and the
					// other gets selectedFont. Both start at (w - 4/5 of the panel width) / 2; for
					// example, w 176 and a panel 150 px wide give x = 28. A focusIndex other than
					// 1 or 2 draws no options.
					drawText(((FormItem) items[1]).getText(), normalFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 2 / 5,
							100, selectedButtonImage, g);

					drawText(((FormItem) items[2]).getText(), selectedFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 3 / 5,
							100, null, g);

					errorPos = 19;

				}

				else if (container.focusIndex == 2) {

				
					errorPos = 20;


					drawText(((FormItem) items[1]).getText(), selectedFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 2 / 5,
							100, null, g);

					drawText(((FormItem) items[2]).getText(), normalFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 3 / 5,
							100, selectedButtonImage, g);

					errorPos = 21;

				}

			}

			else if (style == 3) {
				errorPos = 22;
				int w = g.getClipWidth();
				int h = g.getClipHeight();

				g.setClip(0, 0, (g.getClipWidth()) * 2, screenHeight);

				g.drawImage(menuBarImage, 0, screenHeight,
						Graphics.LEFT | Graphics.BOTTOM);

				for (int i = 0; i <= (g.getClipWidth()) * 2; i += fogImage
						.getWidth()) {

					for (int j = 0; j <= screenHeight; j += fogImage
							.getHeight()) {

						g.drawImage(fogImage, i, j, Graphics.LEFT
								| Graphics.TOP);

					}

				}

				errorPos = 23;
				Widget[] items = container.getChildren();

				items[0].paintArea((w - items[0].getPrefWidth()) / 2,
						(screenHeight - items[0].getPrefHeight()) / 2, 0, 0,
						g);
				
				
				errorPos = 24;

				if (container.focusIndex == 1) {

					errorPos = 25;

					drawText(((FormItem) items[1]).getText(), normalFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 2 / 5,
							100, selectedButtonImage, g);

					drawText(((FormItem) items[2]).getText(), selectedFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 3 / 5,
							100, null, g);

					errorPos = 26;

				}

				else if (container.focusIndex == 2) {

					errorPos = 27;

					drawText(((FormItem) items[1]).getText(), selectedFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 2 / 5,
							100, null, g);

					drawText(((FormItem) items[2]).getText(), normalFont, (w
							- items[0].getPrefWidth() * 4 / 5)
							/ 2,
							(screenHeight - items[0].getPrefHeight()) / 2
									+ items[0].getPrefHeight() * 3 / 5,
							100, selectedButtonImage, g);

					errorPos = 28;

				}

			}
				
			else if (style == 4) {
				
				
				// The clip height is read before the clip is reset, so the text positions below
				// follow the clip at entry.
				errorPos = 280;
				int h = g.getClipHeight();
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(BrainJoggingMidlet.startBackground,
						(g.getClipWidth() - BrainJoggingMidlet.startBackground
								.getWidth()) / 2,
						(g.getClipHeight() - BrainJoggingMidlet.startBackground
								.getHeight()) / 2, Graphics.TOP
								| Graphics.LEFT);	

		
				g.drawImage(BrainJoggingMidlet.foregroundImage, 0, 0,
                        Graphics.LEFT | Graphics.TOP);
			
				// Skips the text every fourth animate count, which makes it blink.
				if ((frameCounter % 4 != 0)) {


					
					errorPos = 29;

					Widget[] items = container.getChildren();
					

                 
					try {
                        
                        currentText = selectedFont.createLabel(
                                ((FormItem) items[0])
                                        .getText());
                        currentText.layout(g.getClipWidth(), g.getClipWidth(), 0,
                                Graphics.LEFT | Graphics.VCENTER);
                    
						// One-line text sits at 9/10 of the clip height; wrapped text is aligned
						// to the clip bottom. In both cases a label wider than the clip is pinned
						// to x = 0.
						if (selectedFont.createLabel(
										((FormItem) items[0]).getText())
										.getLineCount() == 1) {

						
							int pos = (g.getClipWidth() - currentText.getWidth()) / 2;
							if ( pos < 0 ) {
								
								pos = 0;
							}

							drawText(((FormItem) items[0]).getText(), selectedFont, pos,
                                    (h * 9 / 10) ,  g.getClipWidth(),
                                    null, g);

				
						
						} else {

							int pos = (g.getClipWidth() - currentText.getWidth()) / 2;
							if ( pos < 0 ) {
								
								pos = 0;
							}
							
							drawText(((FormItem) items[0]).getText(), selectedFont, pos, h - currentText.getHeight(),
									g.getClipWidth(), null, g);

						}

					} catch (Exception e) {

						e.printStackTrace();
					}
					
					errorPos = 30;

				}

				
				
				
			}
			

		} catch (Exception e) {
			// Any exception stops the rest of the painting for this frame and logs the style, the
			// start background and errorPos.
			System.out.println("QuizContainerView unable to paint screen ("
							+ this.getClass().getName() + "):" + e
							+ " Style type: " + style+ " BrainJoggingMidlet.bgStart Image : "
							+ (BrainJoggingMidlet.startBackground == null ? "null " : BrainJoggingMidlet.startBackground.toString()) + "error" + errorPos);
		}

	}
	
	/**
	 * Lays the text out to the given width and paints it at posX, posY. An optional image is drawn
	 * just right of the text and vertically centered on it. Errors are printed and leave
	 * currentText as it stood when the error happened.
	 */
	private void drawText(String text, BitmapFont font, int posX, int posY, int width, Image image, Graphics g ) {
		
		try {


		currentText = null;
		currentText = font.createLabel(text);
		currentText.layout(width, width, 0,
                Graphics.LEFT | Graphics.VCENTER);

		currentText.paint(posX, posY, g);
		if (image != null)
		g.drawImage(image, posX
				+ currentText.getWidth(),
				posY + currentText.getHeight() / 2,
				Graphics.LEFT | Graphics.VCENTER);


		
		
		} catch (Exception e) {
			
            e.printStackTrace();
		}
		
	}
	
	/**
	 * Tiles the image first and paints the text last, so the text lies over the tiles. The anchor
	 * picks the tiling. HCENTER|VCENTER draws 2k+1 copies centered on the text, where k =
	 * iconWidth / (2 × image width). LEFT|VCENTER and TOP|LEFT draw iconWidth / image width copies
	 * from posX; a 30 px width with an 8 px image gives 3 copies. Any other anchor draws no image.
	 */
	private void drawText(String text, BitmapFont font, int posX, int posY, int width, Image image, Graphics g, int verticalAlign, int iconWidth) {
		
		try {

		currentText = null;
		currentText = font.createLabel(text);
		
		currentText.layout(width, width, 0,
                Graphics.TOP | Graphics.LEFT);
        
		

		if (image != null) {
			if (verticalAlign == (Graphics.HCENTER | Graphics.VCENTER)) {

				for (int i = -iconWidth
						/ (2 * image.getWidth()); i <= iconWidth
						/ (2 * image.getWidth()); i++)
					g
							.drawImage(image, posX
									+ currentText.getWidth()
									/ 2 + i * image.getWidth(),
									posY
											+ currentText.getHeight()
											/ 2, verticalAlign);

			} else if (verticalAlign == (Graphics.LEFT | Graphics.VCENTER)) {

				for (int i = 0; i < iconWidth
						/ image.getWidth(); i++) 
					g.drawImage(image, posX + i
							* image.getWidth(), posY
							+ image.getHeight()
							/ 2, verticalAlign);

			} else if (verticalAlign == (Graphics.TOP | Graphics.LEFT)) {

				for (int i = 0; i < iconWidth
						/ image.getWidth(); i++) 
					g.drawImage(image, posX + i
							* image.getWidth(), posY,
							verticalAlign);

			}

		}

		} catch (Exception e) {
            e.printStackTrace();
		}
		
		currentText.paint(posX, posY, g);

	}
	
	
	
	/**
	 * Finds nearest navigation target.
	 */
	public Widget navigate(int hint, int direction) {
		
		
		
		// In style 0, direction 1 scrolls the answer item up and 6 scrolls it down, and no new
		// focus target is returned.
		if ( style == 0) {
			
			
		Widget[] items = container.getChildren();
		
		if ( direction == 1 ) {
			
			
			((AnswerItem) items[1]).scrollUp();
			
		}
			
		else if ( direction == 6 ) {

		
		
			((AnswerItem) items[1]).scrollDown();
			
		}
		
		
		
		}
		
		// Style 4 focuses the container and then also falls through to the findWidget search
		// below.
		if ( style == 4) {
						
			container.focus();
			
		}
		
		
		
        // Directions 6 and 5 search with true and directions 1 and 2 with false; any other
        // direction gives null.
        if ( style != 0) {
        	
		if (direction == 6)
			return findWidget(container.getChildren(), true, 1, true); 
		else if (direction == 1)
			return findWidget(container.getChildren(), false, 1, true); 
		else if (direction == 5)
			return findWidget(container.getChildren(), true, 1, true);
		else if (direction == 2)
			return findWidget(container.getChildren(), false, 1, true);
        }	
        else
        	
        	return (null);	
		return null;
	}
	
	/**
	 * Must run before layoutItems. Parses style and scroll speed from attributes 98 and 99; text
	 * that is not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	public void loadConfig(Attributes atts) {
		super.loadConfig(atts);
		
		
		style = Integer.parseInt(atts.getString(98));
		scrollSpeed = Integer.parseInt(atts.getString(99));
		
		if ( style == 0) {
			

		}
		
		
		
	}
	
	
	/**
	 * Distributes initial offsets for item presentation.
	 */
	private void computeOffsets(Widget[] items, int[] offsets) {
		
		
		
		// Alternates the sign of half the viewport height, so children enter from opposite sides;
		// a 200 px viewport gives 100, -100, 100 and so on.
		int dir = 1;

		for (int i = 0; i < offsets.length; i++) {

			offsets[i] = dir * (getViewport().getHeight() / 2);
			dir *= -1;

		}
		
		animating = true;
		initialized = true;
	}
	
	/**
	 * Performs simple scrolling animation.
	 */
	public boolean animate() {

		// Moves each offset toward zero by scrollSpeed and clamps it at zero. Only offsets already
		// at zero before the step are counted, so animating clears one call after the last one
		// arrives. For example, 15 with speed 10 goes to 5, then 0, and is counted on the third
		// call.
		if (style == 0 && animating) {
		
			int sum = 0;
			for (int i = 0; i < offsets.length; i++) {
				int offset = offsets[i];

				if (offset < 0) {
					offset += scrollSpeed;
					if (offset > 0) {
						offset = 0;
					}

				} else if (offset > 0) {
					offset -= scrollSpeed;
					if (offset < 0) {
						offset = 0;
					}
				} else {
					sum++;
				}

				offsets[i] = offset;
			}

			animating = sum < offsets.length;

			return true;
		}
		
		else if (style == 4 && animating) {
			
			frameCounter++;
			return true;
			
		}
		
		else

		return false;
	}

}
