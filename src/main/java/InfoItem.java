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

	private int marginX;

	private int marginY;

	private int baseSize;

	private int timeoutMillis;

	private CommandListener listener;

	private Command timeoutCommand;

  private Command actionCommand;
  
  private int labelAnchorX;
  
  private int labelAnchorY;
  
  private int labelHalfWidth;
  
  private int labelHeight;
  
  private int footerAnchorX;
  
  private int footerAnchorY;
  
  private int footerHalfWidth;
  
  private int footerHeight;

  private int lineSpacing;

  private int alignment;

  private TextLabel headerFont;

  private TextLabel textFont;

  private TextLabel tagFont;
  
  private TextLabel footerFont;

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

  private int imageWidth;

  private boolean scrollable;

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
    this.alignment = 1;

    initialized = false;

    this.labelAnchorX = 0;
    this.labelAnchorY = 0;
    this.labelHalfWidth = 0;
    this.labelHeight = 0;
    this.footerAnchorX = 0;
    this.footerAnchorY = 0;
    this.footerHalfWidth = 0;
    this.footerHeight = 0;

    this.tagFont = null;
    this.footerFont = null;

    this.title = title;
    this.attributes = attributes;

    this.actionCommand = actionCommand;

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

    if (!initialized) {
      super.applyStyle(a);

      String lineSpacingStr = attributes.getString(92);
      if (lineSpacingStr != null) {
        this.lineSpacing = Integer.parseInt(lineSpacingStr);
      }

      // text alignment from the layout flags
      if ((attributes.layoutFlags & LAYOUT_CENTER) == LAYOUT_CENTER) {
        alignment = 1;
      } else if ((attributes.layoutFlags & LAYOUT_RIGHT) == LAYOUT_RIGHT) {
        alignment = 8;
      } else {
        alignment = 4;
      }

      String headerFontString = attributes.getString(93);
      if (headerFontString != null) {
          headerFont = BitmapFont.load("/" + headerFontString + ".bmf").createLabel(title);
      }

      String textFontString = attributes.getString(94);
      if (textFontString != null) {
          textFont = BitmapFont.load("/" + textFontString + ".bmf").createLabel(subtitle);
      }

      String tagFontString = attributes.getString(95);
      if (tagFontString != null) {
        BitmapFont bitmapFont =
        	  BitmapFont.load("/" + tagFontString + ".bmf");

        if (caption != null) {
        	tagFont = bitmapFont.createLabel(caption);
        }
        if (footnote != null) {
        	footerFont = bitmapFont.createLabel(footnote);
        }
      }

      this.imageWidth = 0;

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

      textWidth = width - ((baseSize * 2 * marginX / 100));
      textHeight = height;
      textHeight -= ((baseSize * 2 * marginY / 100));

      if (headerFont != null) {
        headerFont.layout(textWidth, textWidth, lineSpacing, alignment);

        if (headerFont.getHeight() > textHeight && imageWidth > 0) {
          scrollable = true;
          textWidth -= imageWidth;

          headerFont.layout(textWidth, textWidth, lineSpacing, alignment);
        }
      }

      if (textFont != null) {
        if (background != null) {
        	textFont.layout(background.getWidth(), background.getWidth(), 1, 20);
        } else {
        	textFont.layout(width, width, 1, 20);
        }
      }
      
      if (footerFont != null) {
      	footerFont.layout(100, 100, 1, 8);
      }
        
      if (tagFont != null) {
    	tagFont.layout(100, 100, 1, 4);
      }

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

    int sbx = g.getTranslateX();
    int sby = g.getTranslateY();

    int virtualHeight = height - 2 * marginY * baseSize / 100;

    int topHeight = 0;
    int bottomHeight = 0;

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
    int slh =
        (virtualHeight - topHeight - bottomHeight) * textHeight
            / headerFont.getHeight();

    int sly =
      topHeight
          + marginY * baseSize / 100
          + (virtualHeight - topHeight - bottomHeight)
          * scrollOffset / headerFont.getHeight();

    if (barImage != null) {
      g.clipRect(0, sly, imageWidth, slh);
      for (int j = sly; j <= sly + slh; j += barImage.getHeight()) {
        g.drawImage(barImage, imageWidth / 2, j, Graphics.HCENTER | Graphics.TOP);
      }
    }

    g.translate(sbx - g.getTranslateX(), sby - g.getTranslateY());
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public void handleKey(int keyCode) {
    super.handleKey(keyCode);
    int direction = getGameAction(keyCode);

    if (scrollable && headerFont != null) {
      if (direction == 1) {
        scrollOffset =
            Math.max(scrollOffset - (headerFont.getLineHeight() + lineSpacing), 0);
        requestRepaint();
      } else if (direction == 6) {
        scrollOffset =
            Math.min(scrollOffset + (headerFont.getLineHeight() + lineSpacing),
                headerFont.getHeight() - textHeight);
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

      int greset = g.getTranslateX();
      int breset = g.getTranslateY();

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

        for (int j = 0; j < baseSize - 1; j++) {
          g.setColor(interpolate(gr, ger, j, baseSize - 1), interpolate(gg,
              geg, j, baseSize - 1), interpolate(gb, geb, j, baseSize - 1));

          g.drawLine(0, j, baseSize - 1, j);
        }

        g.setColor(borderColor);
        g.drawRoundRect(0, 0, baseSize - 1, baseSize - 1, 0, 0);
      }

      if (textFont != null) {
        if (background != null) {
          textFont.paint(background.getWidth() / 55, background.getHeight() / 55, g);
        } else {
          g.setColor(gradientStart);

          int labelHeight = baseSize / 55
              + textFont.getLineHeight() + 1;

          for (int j = 0; j < labelHeight; j++) {
            g.setColor(interpolate(gr, ger, j, labelHeight), interpolate(gg,
                geg, j, labelHeight), interpolate(gb, geb, j, labelHeight));

            g.drawLine(0, j, baseSize - 1, j);
          }

          g.setColor(borderColor);
          g.drawRoundRect(0, 0, baseSize - 1, baseSize - 1, 0, 0);
          textFont.paint(baseSize / 55, baseSize / 55, g);

          g.drawLine(0, baseSize / 55 + textFont.getLineHeight() + 1, baseSize, baseSize / 55
              + textFont.getLineHeight() + 1);
        }
      }

      if (tagFont != null && caption.length() > 0) {
        if (background != null) {
          tagFont.paint(background.getWidth() / 50,
              background.getHeight()
              - background.getHeight() / 50 - tagFont.getHeight(), g);

          labelAnchorX = greset;
          labelAnchorY = breset + background.getHeight()
              - background.getHeight() / 30
              - tagFont.getHeight();

          labelHalfWidth = background.getWidth() / 2;
          labelHeight = background.getHeight() / 30 + (tagFont.getHeight() * 6 / 5);
        } else { // no background image
          g.setColor(gradientStart);

          int labelHeight = tagFont.getHeight();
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

          tagFont.paint(baseSize / 50, baseSize
              - baseSize / 50 - tagFont.getHeight(), g);

          g.setColor(borderColor);
          g.drawLine(0, baseSize - tagFont.getLineHeight() - 2, baseSize,
              baseSize - tagFont.getLineHeight() - 2);
        }
      }

      if (footerFont != null && footnote.length() > 0) {
        if (background != null) {
          footerFont.paint(background.getWidth()
                  - background.getWidth() / 50,
              background.getHeight()
                  - background.getHeight() / 50
                  - footerFont.getHeight(), g);

          footerAnchorX = greset + background.getWidth() / 2;
          footerAnchorY = breset + background.getHeight()
              - background.getHeight() / 30
              - footerFont.getHeight();

          footerHalfWidth = background.getWidth() / 2;
          footerHeight = background.getHeight() / 30 + (footerFont.getHeight() * 6 / 5);
        } else { // no background image

          if (tagFont == null) {
            g.setColor(gradientStart);
    
            int footerHeight = footerFont.getHeight();
            for (int i = 0; i < footerHeight; i++) {
              g.setColor(interpolate(gr, ger, i, footerHeight), interpolate(gg,
                  geg, i, footerHeight), interpolate(gb, geb, i, footerHeight));
    
              g.drawLine(1, baseSize - 2 - footerHeight + i, baseSize - 2,
                  baseSize - 2 - footerHeight + i);
            }
          }

          footerFont.paint(baseSize - baseSize / 50,
              baseSize - baseSize / 50 - footerFont.getHeight(), g);

          g.setColor(borderColor);
          g.drawLine(0, baseSize - footerFont.getLineHeight() - 2, baseSize, baseSize
              - footerFont.getLineHeight() - 2);
        }
      }

      if (scrollable) {
        paintSidebar(g);
      }

      if (headerFont != null) {
        g.clipRect(0, baseSize * marginY / 100, textWidth + marginX, textHeight);
        
        if (alignment == Graphics.HCENTER) {
          g.translate(textWidth / 2, 0);
        } else if (alignment == Graphics.RIGHT) {
          g.translate(textWidth, 0);
        }

        if (!scrollable) {
          g.translate(0, (textHeight - headerFont.getHeight()) / 2);
        }

        headerFont.paint(marginX * baseSize / 100, -scrollOffset + baseSize
            * marginY / 100, g);
      }

      g.translate(greset - g.getTranslateX(), breset - g.getTranslateY());
    } catch (Exception e) {
      System.out.print("Exception in InfoCustomItem: ");
      e.printStackTrace();
      System.out.println('\n');
    }
  }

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
