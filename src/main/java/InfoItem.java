/*
 * Paints a fixed-size info panel: a background image, or, when none loads, a baseSize square
 * filled with a vertical gradient, holding a multi-line title plus optional subtitle, caption and
 * footnote labels drawn with bitmap fonts. applyStyle runs once, reading line spacing, alignment,
 * font names and four sidebar images from the attributes. paintItem then calls computeLayout
 * whenever sizeValid is false, and invalidate clears that flag. A title taller than the text area
 * becomes scrollable when sidebar images exist: handleKey moves scrollOffset and paintSidebar
 * draws a proportional slider. When timeoutMillis is positive, the first completed layout starts a
 * thread that later sends timeoutCommand to listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class InfoItem
    extends BaseItem {
	private String subtitle;

	private String caption;

	private String footnote;

	/**
	 * Margins are percentages of baseSize. With 2, 15 and 140 from the constructor, the text area
	 * loses 5 pixels of width (140*2*2/100) and 42 of height (140*2*15/100), and the title starts
	 * 21 pixels from the top.
	 */
	private int marginX;

	private int marginY;

	private int baseSize;

	private int timeoutMillis;

	private CommandListener listener;

	private Command timeoutCommand;

  private Command actionCommand;
  
  /**
   * Caption and footnote areas, offset by the current translation, recorded each time they are
   * painted over a background image.
   */
  private int labelAnchorX;
  
  private int labelAnchorY;
  
  private int labelHalfWidth;
  
  private int labelHeight;
  
  private int footerAnchorX;
  
  private int footerAnchorY;
  
  private int footerHalfWidth;
  
  private int footerHeight;

  /**
   * Extra pixels between title lines, read from the attributes; handleKey also adds it to each
   * scroll step.
   */
  private int lineSpacing;

  private int alignment;

  private TextLabel titleLabel;

  private TextLabel subtitleLabel;

  private TextLabel captionLabel;
  
  private TextLabel footnoteLabel;

  /**
   * Pixels the title is shifted up; handleKey keeps it between 0 and the title height minus
   * textHeight.
   */
  private int scrollOffset;

  private String title;

  private Attributes attributes;

  private boolean initialized;

  private Image topImage;

  private Image bottomImage;

  private Image tileImage;

  private Image barImage;

  private int width;

  private int height;

  private int textWidth;

  private int textHeight;

  private int gradientStart;

  private int gradientEnd;

  private int borderColor;

  private Image background;

  /**
   * Widest of the four sidebar images; zero means no sidebar, so an overlong title is not made
   * scrollable.
   */
  private int imageWidth;

  private boolean scrollable;

  /**
   * Cleared by invalidate and set by computeLayout, so the layout is redone lazily on the next
   * paint.
   */
  private boolean sizeValid;

  private boolean timeoutStarted;

  public InfoItem(String textStyle,
      String title,
      String backgroundImage,
      String subtitle,
      String caption,
      String footnote,
	  int timeoutMillis,
      CommandListener listener,
      Command timeoutCommand,
      Command actionCommand,
      Attributes attributes) {
    super(textStyle, attributes);

    this.marginX = 2;
    this.marginY = 15;
    this.baseSize = 140;
    this.alignment = Graphics.HCENTER;

    initialized = false;

    this.labelAnchorX = 0;
    this.labelAnchorY = 0;
    this.labelHalfWidth = 0;
    this.labelHeight = 0;
    this.footerAnchorX = 0;
    this.footerAnchorY = 0;
    this.footerHalfWidth = 0;
    this.footerHeight = 0;

    this.captionLabel = null;
    this.footnoteLabel = null;

    this.title = title;
    this.attributes = attributes;

    this.actionCommand = actionCommand;

    // A failed load leaves background null, which switches sizing and painting to the baseSize
    // gradient square.
    try {
      this.background = BrainJoggingMidlet.loadImage(backgroundImage);
    } catch (IOException e) {
      e.printStackTrace();
    }

    this.subtitle = subtitle;
    this.caption = caption;
    this.footnote = footnote;

    this.timeoutMillis = timeoutMillis;
    this.timeoutCommand = timeoutCommand;
    this.listener = listener;
  }

  public void applyStyle(Attributes a) {

    // Only the first call takes effect. Settings are read from the attributes given to the
    // constructor, while a is only passed to the superclass.
    if (!initialized) {
      super.applyStyle(a);

      String lineSpacingStr = attributes.getString(92);
      if (lineSpacingStr != null) {
        this.lineSpacing = Integer.parseInt(lineSpacingStr);
      }

      // text alignment from the layout flags
      if ((attributes.layoutFlags & LAYOUT_CENTER) == LAYOUT_CENTER) {
        alignment = Graphics.HCENTER;
      } else if ((attributes.layoutFlags & LAYOUT_RIGHT) == LAYOUT_RIGHT) {
        alignment = Graphics.RIGHT;
      } else {
        alignment = Graphics.LEFT;
      }

      String titleFontName = attributes.getString(93);
      if (titleFontName != null) {
          // Font names become resources named /name.bmf; each label is built once here and laid
          // out later in computeLayout.
          titleLabel = BitmapFont.load("/" + titleFontName + ".bmf").createLabel(title);
      }

      String subtitleFontName = attributes.getString(94);
      if (subtitleFontName != null) {
          subtitleLabel = BitmapFont.load("/" + subtitleFontName + ".bmf").createLabel(subtitle);
      }

      String captionFontName = attributes.getString(95);
      if (captionFontName != null) {
        // Caption and footnote share one font, and each label is created only when its text is
        // non-null.
        BitmapFont bitmapFont =
        	  BitmapFont.load("/" + captionFontName + ".bmf");

        if (caption != null) {
        	captionLabel = bitmapFont.createLabel(caption);
        }
        if (footnote != null) {
        	footnoteLabel = bitmapFont.createLabel(footnote);
        }
      }

      this.imageWidth = 0;

      // Each sidebar image that loads raises imageWidth to the widest image so far; a failed or
      // absent image leaves the others unaffected.
      String topImageName = attributes.getString(88);
      if (topImageName != null) {
        try {
          topImage = ImageLoader.loadImage(topImageName, this, false);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (topImage != null) {
          imageWidth = Math.max(imageWidth, topImage.getWidth());
        }
      }

      String bottomImageName = attributes.getString(89);
      if (bottomImageName != null) {
        try {
          bottomImage = ImageLoader.loadImage(bottomImageName, this, false);
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (bottomImage != null) {
          imageWidth = Math.max(imageWidth, bottomImage.getWidth());
        }
      }

      String tileImageName = attributes.getString(90);
      if (tileImageName != null) {
        try {
          tileImage = ImageLoader.loadImage(tileImageName, this, false);
        } catch (IOException e) {
          e.printStackTrace();
        }

        if (tileImage != null) {
          imageWidth = Math.max(imageWidth, tileImage.getWidth());
        }
      }

      String barImageName = attributes.getString(91);
      if (barImageName != null) {
        try {
          barImage = ImageLoader.loadImage(barImageName, this, false);
        } catch (IOException e) {
          e.printStackTrace();
        }

        if (barImage != null) {
          imageWidth = Math.max(imageWidth, barImage.getWidth());
        }
      }

      initialized = true;
    }
  }

  private void computeLayout() {
    try {
      if (background != null) {
        width = background.getWidth();
        height = background.getHeight();
      } else {
        width = baseSize;
        height = baseSize;
      }

      // With no background, width 140 gives textWidth 135 and height 140 gives textHeight 98.
      textWidth = width - ((baseSize * 2 * marginX / 100));
      textHeight = height;
      textHeight -= ((baseSize * 2 * marginY / 100));

      if (titleLabel != null) {
        titleLabel.layout(textWidth, textWidth, lineSpacing, alignment);

        // The sidebar's width is taken from the text width and the title is laid out again,
        // narrower, which can make it taller still.
        if (titleLabel.getHeight() > textHeight && imageWidth > 0) {
          scrollable = true;
          textWidth -= imageWidth;

          titleLabel.layout(textWidth, textWidth, lineSpacing, alignment);
        }
      }

      if (subtitleLabel != null) {
        if (background != null) {
        	subtitleLabel.layout(background.getWidth(), background.getWidth(), 1, Graphics.TOP | Graphics.LEFT);
        } else {
        	subtitleLabel.layout(width, width, 1, Graphics.TOP | Graphics.LEFT);
        }
      }
      
      if (footnoteLabel != null) {
      	footnoteLabel.layout(100, 100, 1, Graphics.RIGHT);
      }
        
      if (captionLabel != null) {
    	captionLabel.layout(100, 100, 1, Graphics.LEFT);
      }

      // An exception above skips this, so layout is retried on the next paint.
      sizeValid = true;

      if (timeoutMillis > 0 && !timeoutStarted) {
        timeoutStarted = true;
        startTimeout();
      }
    } catch (Exception e) {
      System.out.println("init infoitem error:" + e);
    }
  }

  private void startTimeout() {
    // The thread polls the clock every 100 milliseconds until timeoutMillis have passed, then
    // calls listener.commandAction with a null displayable from this background thread.
    new Thread(new Runnable() {
      public void run() {
        long startTime = System.currentTimeMillis();

        while (startTime + timeoutMillis > System.currentTimeMillis()) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        listener.commandAction(timeoutCommand, null);
      }
    }).start();
  }

  private void paintSidebar(Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    int translateX = g.getTranslateX();
    int translateY = g.getTranslateY();

    // Height of the sidebar track between the top and bottom margins: 140 - 42 = 98 for a
    // 140-pixel panel.
    int virtualHeight = height - 2 * marginY * baseSize / 100;

    int topHeight = 0;
    int bottomHeight = 0;

    // Drawing moves to a strip imageWidth wide at the right edge, the space computeLayout took
    // from the title.
    g.translate(width - imageWidth, 0);
    g.clipRect(0, 0, imageWidth, height);

    if (tileImage != null) {
      for (int j = marginY * baseSize / 100; j < height
          - tileImage.getHeight() - marginY * baseSize / 100; j +=
          tileImage.getHeight()) {
        g.drawImage(tileImage, imageWidth / 2, j, Graphics.HCENTER | Graphics.TOP);
      }
    }

    if (topImage != null) {
      g.drawImage(topImage, imageWidth / 2, marginY * baseSize / 100,
          Graphics.HCENTER | Graphics.TOP);
      topHeight = topImage.getHeight();
    }

    if (bottomImage != null) {
      g.drawImage(bottomImage, imageWidth / 2, height - marginY * baseSize
          / 100, Graphics.HCENTER | Graphics.BOTTOM);
      bottomHeight = bottomImage.getHeight();
    }

    // slider length and position proportional to the visible part of the text
    int sliderHeight =
        (virtualHeight - topHeight - bottomHeight) * textHeight
            / titleLabel.getHeight();

    // titleLabel is non-null here because scrollable is set only inside computeLayout's title
    // branch. Example: a 98-pixel track with 10-pixel end images leaves 78; with a 150-pixel title
    // and textHeight 98 the slider is 78*98/150 = 50 pixels, and at scrollOffset 52 it starts at
    // 10 + 21 + 78*52/150 = 58.
    int sliderY =
      topHeight
          + marginY * baseSize / 100
          + (virtualHeight - topHeight - bottomHeight)
          * scrollOffset / titleLabel.getHeight();

    if (barImage != null) {
      g.clipRect(0, sliderY, imageWidth, sliderHeight);
      for (int j = sliderY; j <= sliderY + sliderHeight; j += barImage.getHeight()) {
        g.drawImage(barImage, imageWidth / 2, j, Graphics.HCENTER | Graphics.TOP);
      }
    }

    // translate is relative, so subtracting the current translation returns to the one saved on
    // entry; then the saved clip is restored.
    g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public void handleKey(int keyCode) {
    super.handleKey(keyCode);
    int direction = getGameAction(keyCode);

    // Game action 1 scrolls back and 6 forward by one line plus lineSpacing. Example: a 150-pixel
    // title, textHeight 98, line height 12 and spacing 2 give offsets 0, 14, 28, 42, then the
    // clamp at 52.
    if (scrollable && titleLabel != null) {
      if (direction == 1) {
        scrollOffset =
            Math.max(scrollOffset - (titleLabel.getLineHeight() + lineSpacing), 0);
        requestRepaint();
      } else if (direction == 6) {
        scrollOffset =
            Math.min(scrollOffset + (titleLabel.getLineHeight() + lineSpacing),
                titleLabel.getHeight() - textHeight);
        requestRepaint();
      }
    }
  }

  public void invalidate() {
    super.invalidate();
    sizeValid = false;
  }

  public String getType() {
    return "info-screen";
  }

  /**
   * Both widths ignore maxWidth and report the background image width, or baseSize when there is
   * none.
   */
  public int getMinContentWidth(int maxWidth) {
    if (background != null) {
      return background.getWidth();
    } else {
      return baseSize;
    }
  }

  public int getPreferredWidth(int maxWidth) {
    if (background != null) {
      return background.getWidth();
    } else {
      return baseSize;
    }
  }

  public void paintItem(Graphics g, int w, int h) {
    try {

      int translateX = g.getTranslateX();
      int translateY = g.getTranslateY();

      if (!sizeValid) {
        computeLayout();
      }

      int gr = (0xFF & (gradientStart >>> 16));
      int gg = (0xFF & (gradientStart >>> 8));
      int gb = (0xFF & gradientStart);

      int ger = (0xFF & (gradientEnd >>> 16));
      int geg = (0xFF & (gradientEnd >>> 8));
      int geb = (0xFF & gradientEnd);

      if (background != null) {
        g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
      } else {
        g.setColor(gradientStart);

        // Each row from 0 to baseSize - 2 gets one blended line from start to end color, then a
        // square-cornered border is drawn around the panel.
        for (int j = 0; j < baseSize - 1; j++) {
          g.setColor(interpolate(gr, ger, j, baseSize - 1), interpolate(gg,
              geg, j, baseSize - 1), interpolate(gb, geb, j, baseSize - 1));

          g.drawLine(0, j, baseSize - 1, j);
        }

        g.setColor(borderColor);
        g.drawRoundRect(0, 0, baseSize - 1, baseSize - 1, 0, 0);
      }

      if (subtitleLabel != null) {
        // Over a background the subtitle sits near the top-left at 1/55 of the image size. Without
        // one it gets its own gradient band of baseSize/55 + lineHeight + 1 rows, which is 2 +
        // lineHeight + 1 for baseSize 140, closed by a border line.
        if (background != null) {
          subtitleLabel.paint(background.getWidth() / 55, background.getHeight() / 55, g);
        } else {
          g.setColor(gradientStart);

          int labelHeight = baseSize / 55
              + subtitleLabel.getLineHeight() + 1;

          for (int j = 0; j < labelHeight; j++) {
            g.setColor(interpolate(gr, ger, j, labelHeight), interpolate(gg,
                geg, j, labelHeight), interpolate(gb, geb, j, labelHeight));

            g.drawLine(0, j, baseSize - 1, j);
          }

          g.setColor(borderColor);
          g.drawRoundRect(0, 0, baseSize - 1, baseSize - 1, 0, 0);
          subtitleLabel.paint(baseSize / 55, baseSize / 55, g);

          g.drawLine(0, baseSize / 55 + subtitleLabel.getLineHeight() + 1, baseSize, baseSize / 55
              + subtitleLabel.getLineHeight() + 1);
        }
      }

      if (captionLabel != null && caption.length() > 0) {
        if (background != null) {
          captionLabel.paint(background.getWidth() / 50,
              background.getHeight()
              - background.getHeight() / 50 - captionLabel.getHeight(), g);

          labelAnchorX = translateX;
          labelAnchorY = translateY + background.getHeight()
              - background.getHeight() / 30
              - captionLabel.getHeight();

          labelHalfWidth = background.getWidth() / 2;
          labelHeight = background.getHeight() / 30 + (captionLabel.getHeight() * 6 / 5);
        } else { // no background image
          g.setColor(gradientStart);

          // Without a background the caption gets a gradient band as tall as its label, ending
          // just above the bottom border row.
          int labelHeight = captionLabel.getHeight();
          for (int i = 0; i < labelHeight; i++) {
            g.setColor(
            	interpolate(gr, ger, i, labelHeight),
            	interpolate(gg, geg, i, labelHeight),
            	interpolate(gb, geb, i, labelHeight)
            );

            g.drawLine(
                /* x1 */ 1,
                /* y1 */ baseSize - 2 - labelHeight + i,
                /* x2 */ baseSize - 2,
                /* y2 */ baseSize - 2 - labelHeight + i
            );
          }

          captionLabel.paint(baseSize / 50, baseSize
              - baseSize / 50 - captionLabel.getHeight(), g);

          g.setColor(borderColor);
          g.drawLine(0, baseSize - captionLabel.getLineHeight() - 2, baseSize,
              baseSize - captionLabel.getLineHeight() - 2);
        }
      }

      if (footnoteLabel != null && footnote.length() > 0) {
        if (background != null) {
          footnoteLabel.paint(background.getWidth()
                  - background.getWidth() / 50,
              background.getHeight()
                  - background.getHeight() / 50
                  - footnoteLabel.getHeight(), g);

          footerAnchorX = translateX + background.getWidth() / 2;
          footerAnchorY = translateY + background.getHeight()
              - background.getHeight() / 30
              - footnoteLabel.getHeight();

          footerHalfWidth = background.getWidth() / 2;
          footerHeight = background.getHeight() / 30 + (footnoteLabel.getHeight() * 6 / 5);
        } else { // no background image

          // The footnote draws its own band only when there is no caption; otherwise the caption's
          // band stays underneath it.
          if (captionLabel == null) {
            g.setColor(gradientStart);
    
            int footerHeight = footnoteLabel.getHeight();
            for (int i = 0; i < footerHeight; i++) {
              g.setColor(interpolate(gr, ger, i, footerHeight), interpolate(gg,
                  geg, i, footerHeight), interpolate(gb, geb, i, footerHeight));
    
              g.drawLine(1, baseSize - 2 - footerHeight + i, baseSize - 2,
                  baseSize - 2 - footerHeight + i);
            }
          }

          footnoteLabel.paint(baseSize - baseSize / 50,
              baseSize - baseSize / 50 - footnoteLabel.getHeight(), g);

          g.setColor(borderColor);
          g.drawLine(0, baseSize - footnoteLabel.getLineHeight() - 2, baseSize, baseSize
              - footnoteLabel.getLineHeight() - 2);
        }
      }

      if (scrollable) {
        paintSidebar(g);
      }

      if (titleLabel != null) {
        // Graphics.clipRect intersects with the current clip, confining the title to the text area
        // below the top margin.
        g.clipRect(0, baseSize * marginY / 100, textWidth + marginX, textHeight);
        
        // Shifts the origin by half or all of textWidth to suit the centred or right alignment the
        // title was laid out with.
        if (alignment == Graphics.HCENTER) {
          g.translate(textWidth / 2, 0);
        } else if (alignment == Graphics.RIGHT) {
          g.translate(textWidth, 0);
        }

        // A title that fits, or one too tall without a sidebar, is centred vertically: a 60-pixel
        // title in a 98-pixel area moves down 19 pixels.
        if (!scrollable) {
          g.translate(0, (textHeight - titleLabel.getHeight()) / 2);
        }

        titleLabel.paint(marginX * baseSize / 100, -scrollOffset + baseSize
            * marginY / 100, g);
      }

      g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
    } catch (Exception e) {
      System.out.print("Exception in InfoCustomItem: ");
      e.printStackTrace();
      System.out.println('\n');
    }
  }

  /**
   * Blends one channel linearly from start at i = 0 toward end at i = range, truncating toward
   * start; e.g. 0 to 255 at row 69 of 139 gives 255*69/139 = 126.
   */
  private int interpolate(int start, int end, int i, int range) {
    if (start == end) {
      return start;
    } else if (start < end) {
      return start + ((end - start) * i / range);
    } else {
      return start - ((start - end) * i / range);
    }
  }
}
