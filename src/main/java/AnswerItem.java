/*
 * Draws one question screen: the question text with the user's name spliced in, an optional image
 * and hint, an answer prompt near the bottom, a scroll arrow and, when the content is taller than
 * the visible area, a themed scrollbar. handleKey turns digit keys into a multiple-choice
 * selection limited by the question's option count, sends the bound command on the pound key and
 * requests a repaint. paintItem recomputes questionHeight and viewHeight on every call, and
 * scrollUp, scrollDown and paintScrollBar read them, so scrolling has no effect until a paint has
 * run. scrollOffset, changed by the scroll methods, shifts the y of every piece of question
 * content.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnswerItem extends BaseItem
{

    /**
     * Zero means no option chosen yet; handleKey sets it to 1–9, and paintItem shows a "?"
     * placeholder while it is zero.
     */
    public int selectedKey = 0;
    public BitmapFont normalFont = BitmapFont.load("/menufont-normal.bmf");
    public BitmapFont answerFont = BitmapFont.load("/answer-font.bmf");

    /**
     * Scratch label reused for whatever was laid out last; the separator line in paintItem reads
     * its height after the answer branch has run.
     */
    public TextLabel currentItem = null;

    /**
     * Flipped by each successful toggleArrow call; it hides both the scroll arrow and the "?"
     * placeholder.
     */
    private boolean arrowVisible = true;
    private Question question;
    private CommandListener listener;
    private Command command;

    /**
     * answerY is one label height below the prompt's top edge, i.e. the bottom of the prompt line.
     */
    public int answerX, answerY; //Used to remember the position of the current answer

    /**
     * Always zero or negative: scrollUp clamps it at 0 and scrollDown at viewHeight -
     * questionHeight.
     */
    public int scrollOffset = 0;   //Used to store a vertical offset, when scrolling over a question

    /*
     * The scrollbar is composed of multiple images.
     * 1. The top of the scrollbar
     * 2. The bottom of the scrollbar
     * 3. The background of the scrollbar
     * 4. The top of the thumb of the scrollbar
     * 5. The tiled body of the thumb of the scrollbar
     * 6. The bottom of the thumb of the scrollbar
     */
    private Image topImage, bottomImage, backgroundImage, thumbTopImage, thumbBodyImage, thumbImage;
    /**
     * Width of the widest loaded scrollbar image; paintScrollBar uses it as the width of the bar
     * column at the right edge.
     */
    private int maxImageWidth;

    /**
     * Guards readAttributes so the images, and the superclass attributes, are read only on the
     * first call.
     */
    private boolean imagesLoaded = false;

    /**
     * Total height of text, image and hint, rebuilt from zero on every paint.
     */
    private int questionHeight = 0;

    private int margin = 10;

    /**
     * Height of the scrollable area above the two answer lines, set in paintItem.
     */
    private int viewHeight;


    //Constructor
    public AnswerItem(String title, Question question, CommandListener listener, Command command, Attributes theme)
    {
        super(title);
        // The question drives everything paintItem draws; listener and command are kept for
        // fireCommand.
        this.question = question;
        this.listener = listener;
        this.command = command;
    }

    /*
     * Loads the scrollbar images once; the widest of them sets the width of the scrollbar.
     */
    public void readAttributes(Attributes theme)
    {
        // Later calls with another theme change nothing, since the whole body, including
        // super.readAttributes, is skipped.
        if (!imagesLoaded)
        {
            super.readAttributes(theme);

            maxImageWidth = 0;


            // Each theme name is optional; a missing name or a failed load leaves the image null,
            // and paintScrollBar then skips that part.
            String imageName = theme.getString(88);
            if (imageName != null)
            {
                try
                {
                    topImage = BrainJoggingMidlet.loadImage(imageName);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (topImage != null)
                {
                    // maxImageWidth only grows, so it ends as the widest of the images that
                    // loaded.
                    maxImageWidth = Math.max(maxImageWidth, topImage.getWidth());
                }
            }

            imageName = theme.getString(89);
            if (imageName != null)
            {
                try
                {
                    bottomImage = BrainJoggingMidlet.loadImage(imageName);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (bottomImage != null)
                {
                    maxImageWidth = Math.max(maxImageWidth, bottomImage.getWidth());
                }
            }

            imageName = theme.getString(90);
            if (imageName != null)
            {
                try
                {
                    backgroundImage = BrainJoggingMidlet.loadImage(imageName);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (backgroundImage != null)
                {
                    maxImageWidth = Math.max(maxImageWidth, backgroundImage.getWidth());
                }
            }

            imageName = theme.getString(91);
            if (imageName != null)
            {
                try
                {
                    thumbBodyImage = BrainJoggingMidlet.loadImage(imageName);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (thumbBodyImage != null)
                {
                    maxImageWidth = Math.max(maxImageWidth, thumbBodyImage.getWidth());
                }
            }

            imagesLoaded = true;
        }
    }

    public void fireCommand()
    {
        // The Displayable argument is passed as null, so the listener must rely on the command
        // alone.
        listener.commandAction(command, null);
    }


    public void paintItem(Graphics g, int width, int height)
    {
        // Reset so the heights of text, image and hint add up afresh on each paint.
        questionHeight = 0;

        // screenWidth is fixed at 176, so the first branch applies: a question area 160 wide gives
        // 160 / 10 - 1 = 15.
        int screenWidth = 176;

        int borderOffset = 0;
        if (screenWidth < 177)
        {
            borderOffset = (BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft) / 10 - 1;
        }
        else if (screenWidth < 208)
        {
            borderOffset = (BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft) / 10 - 2;
        }
        else
        {
            borderOffset = (BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft) / 10;
        }

        // Wrap widths below subtract questionLeft from this again to get the label width.
        int labelWidth = BrainJoggingMidlet.questionRight - borderOffset;

        try
        {
            // The answer area is drawn only when an answer type is set and is neither "none" nor
            // "time".
            if (question.answerType != null && question.answerType.compareTo("none") != 0 && question.answerType.compareTo("time") != 0)
            {
                if (question.answerType.compareTo("key") == 0)
                {
                    //MCQ
                    System.out.println("Answer:" + selectedKey);
                    // The multiple-choice prompt sits one pixel further left than the text prompt.
                    borderOffset -= 1;

                    if (selectedKey != 0)
                    {
                        currentItem = normalFont.createLabel(Messages.getText(99));
                        currentItem.layout(labelWidth - BrainJoggingMidlet.questionLeft, labelWidth - BrainJoggingMidlet.questionLeft, 0, 6);
                        // With base = contentBottom - bottomOffset - contentTop - margin, the
                        // prompt's top is two label heights above base: base 200 and height 14 put
                        // it at 172 and answerY at 186.
                        currentItem.paint(borderOffset, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * currentItem.getHeight(), g);
                        // The chosen digit, in answerFont, starts right after the prompt's width
                        // on the same line.
                        int newX = borderOffset + currentItem.getWidth();
                        currentItem = answerFont.createLabel("" + selectedKey);
                        currentItem.layout(labelWidth - BrainJoggingMidlet.questionLeft, labelWidth - BrainJoggingMidlet.questionLeft, 0, 6);
                        currentItem.paint(newX, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * currentItem.getHeight(), g);
                        answerX = borderOffset;
                        answerY = BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - currentItem.getHeight();
                    }
                    else if (arrowVisible)
                    {
                        currentItem = normalFont.createLabel(Messages.getText(99));
                        currentItem.layout(labelWidth - BrainJoggingMidlet.questionLeft, labelWidth - BrainJoggingMidlet.questionLeft, 0, 6);
                        currentItem.paint(borderOffset, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * currentItem.getHeight(), g);
                        answerX = borderOffset;
                        answerY = BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - currentItem.getHeight();
                        int newX = borderOffset + currentItem.getWidth();
                        currentItem = answerFont.createLabel("?");
                        currentItem.layout(labelWidth - BrainJoggingMidlet.questionLeft, labelWidth - BrainJoggingMidlet.questionLeft, 0, 6);
                        currentItem.paint(newX, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * currentItem.getHeight(), g);
                    }
                    else
                    {
                        currentItem = normalFont.createLabel(Messages.getText(99));
                        currentItem.layout(labelWidth - BrainJoggingMidlet.questionLeft, labelWidth - BrainJoggingMidlet.questionLeft, 0, 6);
                        currentItem.paint(borderOffset, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * currentItem.getHeight(), g);
                        answerX = borderOffset;
                        answerY = BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - currentItem.getHeight();
                    }
                }
                else if (question.answerType.compareTo("text") == 0 || question.answerType.compareTo("numeric") == 0)
                {
                    // Text and numeric answers show only the prompt, wrapped borderOffset narrower
                    // than in the key case.
                    currentItem = normalFont.createLabel(Messages.getText(99));
                    currentItem.layout(labelWidth - BrainJoggingMidlet.questionLeft - borderOffset, labelWidth - BrainJoggingMidlet.questionLeft - borderOffset, 0, 6);
                    currentItem.paint(borderOffset, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * currentItem.getHeight(), g);
                    answerX = borderOffset;
                    answerY = BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - currentItem.getHeight();
                }
                g.setColor(30, 135, 210); //Set solid color
                // The separator runs along the prompt's top edge from borderOffset to nine tenths
                // of the question width.
                g.drawLine(borderOffset, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - 2 * currentItem.getHeight() - BrainJoggingMidlet.contentTop - margin, (BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft) * 9 / 10, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - 2 * currentItem.getHeight() - BrainJoggingMidlet.contentTop - margin);
            }
            if (question.scrollMode != -1 && arrowVisible)
            {
                // The arrow's left edge is at half the question width and its bottom rests on the
                // base line.
                g.drawImage(BrainJoggingMidlet.loadImage("/Arrow.png"), ((BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft) / 2), BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - BrainJoggingMidlet.loadImage("/Arrow.png").getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            // Question content is clipped to the area above two normalFont lines, so scrolled text
            // never covers the answer prompt.
            g.setClip(0, 0, BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft, BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * normalFont.createLabel("X").getLineHeight());

            //Draw the question text (if supplied)
            if (question.questionText != null)
            {
                // '¶' becomes a newline; the pieces TextWrap.split returns are rejoined with
                // userName between each pair.
                String[] words = TextWrap.split(question.questionText.replace('¶', '\n'), '·');
                String text = words[0];
                for (int i = 1; i < words.length; i++)
                {
                    text += BrainJoggingMidlet.userName + words[i];
                }
                currentItem = normalFont.createLabel(text);
                // The text is narrowed by the scrollbar's top image width so it does not run under
                // the bar.
                int scrollBarWidth = 0;
                if (topImage != null) scrollBarWidth = topImage.getWidth();
                currentItem.layout(labelWidth - BrainJoggingMidlet.questionLeft - scrollBarWidth, labelWidth - BrainJoggingMidlet.questionLeft - scrollBarWidth, 0, 6);
                // scrollOffset applies to every content y, so a negative offset moves the text,
                // image and hint up together.
                currentItem.paint(0, scrollOffset + 0, g);

                questionHeight += currentItem.getHeight();
            }


            //Draw the image (if appropriate)
            if (question.imagePath != null)
            {
                // The image goes directly below the text, and its height pushes the hint further
                // down.
                Image quImg = BrainJoggingMidlet.loadImage(question.imagePath);
                g.drawImage(quImg, 0, scrollOffset + questionHeight, Graphics.TOP | Graphics.LEFT);
                questionHeight += quImg.getHeight();
            }

            //Draw the question hint (if supplied)
            if (question.hint != null)
            {
                currentItem = answerFont.createLabel(question.hint.replace('¶', '\n'));
                // The hint wraps to 19/20 of the question width minus borderOffset.
                currentItem.layout((BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft) * 19 / 20 - borderOffset, (BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft) * 19 / 20 - borderOffset, 0, 6);
                currentItem.paint(borderOffset, scrollOffset + questionHeight, g);
                questionHeight += currentItem.getHeight();
            }

            viewHeight = BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.bottomOffset - BrainJoggingMidlet.contentTop - margin - 2 * answerFont.createLabel("X").getLineHeight();

            // A scrollbar is drawn only when the content is taller than the visible area.
            if (questionHeight > viewHeight)
            {
                //Paint a scrollbar
                paintScrollBar(g);
            }
        }
        catch (Exception e)
        {
            // Any failure ends the paint early, so pieces after the failing step are not drawn on
            // that frame.
            System.out.print("Exception in AnswerItem: ");
            e.printStackTrace();
            System.out.println('\n');
        }
    }

    public int getPreferredWidth(int maxWidth)
    {
        return BrainJoggingMidlet.questionRight - BrainJoggingMidlet.questionLeft;
    }

    public int getPreferredHeight(int maxHeight)
    {
        // bottomOffset is reserved only once the midlet flags it as set.
        if (BrainJoggingMidlet.bottomOffsetSet)
            return BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.contentTop - margin - BrainJoggingMidlet.bottomOffset;
        else
            return BrainJoggingMidlet.contentBottom - BrainJoggingMidlet.contentTop - margin;
    }


    public void handleKey(int key)
    {
        // The superclass handles the key first; then FIRE activates the item and pound sends the
        // command.
        super.handleKey(key);
        if (getGameAction(key) == Canvas.FIRE)
        {
            activate();
        }
        if (key == Canvas.KEY_POUND)
        {
            fireCommand();
        }

        // Keys 1 and 2 are always accepted; 3–9 need optionCount above digit - 1. With optionCount
        // 4, key 5 leaves the current choice unchanged.
        if (question.answerType != null && question.answerType.compareTo("key") == 0)
        {
            switch (key)
            {
                case Canvas.KEY_NUM1:
                    selectedKey = 1;
                    break;
                case Canvas.KEY_NUM2:
                    selectedKey = 2;
                    break;
                case Canvas.KEY_NUM3:
                    if (question.optionCount > 2)
                        selectedKey = 3;
                    break;
                case Canvas.KEY_NUM4:
                    if (question.optionCount > 3)
                        selectedKey = 4;
                    break;
                case Canvas.KEY_NUM5:
                    if (question.optionCount > 4)
                        selectedKey = 5;
                    break;
                case Canvas.KEY_NUM6:
                    if (question.optionCount > 5)
                        selectedKey = 6;
                    break;
                case Canvas.KEY_NUM7:
                    if (question.optionCount > 6)
                        selectedKey = 7;
                    break;
                case Canvas.KEY_NUM8:
                    if (question.optionCount > 7)
                        selectedKey = 8;
                    break;
                case Canvas.KEY_NUM9:
                    if (question.optionCount > 8)
                        selectedKey = 9;
                    break;
            }
        }
        // Repaints after every key, even ones that changed nothing.
        requestRepaint();
    }

    //Scroll up, moving the question text down the screen.
    public void scrollUp()
    {
        // Scrolls only when content overflows, by one answerFont label height per call.
        if (questionHeight > viewHeight)
        {
            scrollOffset += answerFont.createLabel("X").getHeight();
            // Clamped at 0 so the first line cannot move below the top of the view.
            if (scrollOffset > 0)
                scrollOffset = 0;
        }
    }

    //Scroll down, moving the question text up the screen
    public void scrollDown()
    {
        if (questionHeight > viewHeight)
        {
            scrollOffset -= answerFont.createLabel("X").getHeight();
            // Clamped so the last content line stays at the bottom of the view: questionHeight 300
            // and viewHeight 200 give a minimum of -100.
            if (scrollOffset < viewHeight - questionHeight)
                scrollOffset = viewHeight - questionHeight;
        }
    }


    public boolean toggleArrow()
    {
        // Flips only for an unanswered multiple-choice question or a question with a scroll mode;
        // the return value says whether it flipped.
        if ((selectedKey == 0 && question.answerType != null && question.answerType.compareTo("key") == 0) || question.scrollMode != -1)
        {
            arrowVisible = !arrowVisible;
            return true;
        }
        return false;
    }


    private void paintScrollBar(Graphics g)
    {
        // Clip and translation are saved so the bar's own translation and clipping can be undone
        // at the end.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        int oldTranslateX = g.getTranslateX();
        int oldTranslateY = g.getTranslateY();

        int scrollBarHeight = viewHeight;
        int scrollBarY = 0;
        int scrollBarThumbHeight = scrollBarHeight;

        int topHeight = 0;
        int bottomHeight = 0;

        // Moves the origin to the right edge of the container, so the bar is drawn at x 0 to
        // maxImageWidth.
        g.translate(containerWidth - maxImageWidth, 0);
        g.clipRect(0, 0, maxImageWidth, scrollBarHeight);

        if (backgroundImage != null)
        {
            // The background is tiled from the top until it reaches the bar height; the clip trims
            // the last tile.
            for (int i = 0; i < scrollBarHeight; i += backgroundImage.getHeight())
            {
                g.drawImage(backgroundImage, maxImageWidth / 2, i, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (topImage != null)
        {
            g.drawImage(topImage, maxImageWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
            topHeight = topImage.getHeight();
        }
        if (bottomImage != null)
        {
            g.drawImage(bottomImage, maxImageWidth / 2, scrollBarHeight, Graphics.BOTTOM | Graphics.HCENTER);
            bottomHeight = bottomImage.getHeight();
        }

        // Thumb length is the track (bar minus top and bottom caps) scaled by view / content: bar
        // 200, caps 10 each and content 400 give 180 * 200 / 400 = 90.
        scrollBarThumbHeight = (scrollBarHeight - topHeight - bottomHeight) * scrollBarHeight / questionHeight;
        scrollBarY = topHeight;
        if (scrollOffset != 0)
        {
            // Offset / (bar - content) runs from 0 to 1 as scrolling goes from top to bottom:
            // offset -100 gives 90 * -100 / -200 = 45, so y = 55; at -200, y = 100 and the thumb
            // ends at 190, just above the bottom cap.
            scrollBarY = scrollBarY + ((scrollBarHeight - scrollBarThumbHeight - topHeight - bottomHeight) * scrollOffset / (-questionHeight + scrollBarHeight));
        }
        int deltaThumb = 0;
        int deltaHalfThumb = 0;
        if (thumbTopImage != null)
        {
            g.drawImage(thumbTopImage, maxImageWidth / 2, scrollBarY, Graphics.TOP | Graphics.HCENTER);
            deltaThumb = thumbTopImage.getHeight();
        }
        if (thumbImage != null)
        {
            g.drawImage(thumbImage, maxImageWidth / 2, scrollBarY + scrollBarThumbHeight - thumbImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            deltaHalfThumb = thumbImage.getHeight();
        }
        if (thumbBodyImage != null)
        {
            // Body tiles are clipped to leave room for the thumb's top piece and the end piece.
            g.clipRect(0, deltaThumb, maxImageWidth, scrollBarHeight - deltaThumb - 2 * deltaHalfThumb);
            // Body tiles run from below the thumb top to the thumb's end, inclusive.
            for (int i = scrollBarY + deltaThumb; i <= scrollBarY + scrollBarThumbHeight; i += thumbBodyImage.getHeight())
            {
                g.drawImage(thumbBodyImage, maxImageWidth / 2, i, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // Translating by the difference returns the origin exactly to where it was on entry.
        g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY - g.getTranslateY());
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }
}
