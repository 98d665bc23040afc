/*
 * Counts a displayed number up or down one step at a time on its own thread and draws it with up
 * to three digit images from the midlet's shared digit set. The constructor sets the start value
 * from direction, measures the largest digit image, then starts the thread. Each tick sleeps for
 * delay milliseconds, changes value, adds to the shared tick count and calls invalidate so
 * paintItem redraws. When the count reaches its end without stop having been called, the listener
 * receives the command once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class AnimatedCounterItem extends BaseItem
{
  /**
   * Largest height and width over the ten digit images, set once by measureDigits; one digit slot
   * is maxWidth wide and the item asks for three slots.
   */
  private int maxHeight = 0;
  private int maxWidth = 0;
  /**
   * Positive means count up from 0 to this value, negative means count down from its absolute
   * value to 0, and zero means no counting at all.
   */
  private int direction = 0;
  private String label;
  /**
   * Milliseconds slept before each tick; it is taken from the style argument.
   */
  private int delay;
  private int value = 0;
  private Command command;
  private CommandListener listener;
  /**
   * Pixels by which neighbouring digit slots overlap.
   */
  private int gap = 1;
  /**
   * Static, so it is shared by every instance; each constructor resets it to 0 and every tick of
   * any running counter adds one.
   */
  private static int tickCount = 0;
  /**
   * Volatile so the counting thread sees a stop made from another thread at its next loop check.
   */
  private volatile boolean stopped = false;
  
  public AnimatedCounterItem(String tag, String label, int style, int direction, Command command,
                            CommandListener listener)
  {
    super(tag);
    this.label = label;
    this.delay = style;
    this.direction = direction;
    this.command = command;
    this.listener = listener;

    // Example: direction 25 starts at 0 and ends at 25; direction -25 starts at 25 and ends at 0.
    if (direction >= 0)
    {
      this.value = 0;
    }
    else
    {
      this.value = Math.abs(direction);
    }
    tickCount = 0;
    
    // Measured before the thread starts, so the first repaint it triggers already has slot sizes.
    measureDigits();
    startCounting();
  }

  private void measureDigits()
  {
    for (int i = 0; i < 10; i++)
    {
      if (maxHeight < BrainJoggingMidlet.digitImages[i].getHeight())
      {
        maxHeight = BrainJoggingMidlet.digitImages[i].getHeight();
      }
      if (maxWidth < BrainJoggingMidlet.digitImages[i].getWidth())
      {
        maxWidth = BrainJoggingMidlet.digitImages[i].getWidth();
      }
    }
  }

  public static int getTickCount()
  {
    return tickCount;
  }

  public void readAttributes(Attributes attributes)
  {
  }

  public void paintItem(Graphics g, int w, int h)
  {

	  g.setColor(0,0,0);
	  g.fillRect(0, 0, w, h);
	  g.setColor(35,135,210);
	  g.drawLine(0, 0, w, 0);
	  g.drawLine(0, h-1, w, h-1);
	  g.drawLine(0, 0,  0, h);
	  g.drawLine(w-1, 0, w-1, h);
	  try
	  {
		  drawX = 0;
		  drawY = 0;
		  // Digits are right-aligned in slots at x = 0, maxWidth - gap and 2*(maxWidth - gap); for
		  // value 47 the 4 goes in the middle slot and the 7 in the right one, leaving the left
		  // slot empty.
		  if (value>=100)
		  {
			  g.drawImage(BrainJoggingMidlet.digitImages[value/100], 0, 0, Graphics.TOP|Graphics.LEFT);
			  g.drawImage(BrainJoggingMidlet.digitImages[(value /10) % 10], maxWidth - gap, 0, Graphics.TOP|Graphics.LEFT);
			  g.drawImage(BrainJoggingMidlet.digitImages[value % 10], 2*(maxWidth - gap), 0, Graphics.TOP|Graphics.LEFT);
		  }
		  else if (value >= 10)
		  {
			  g.drawImage(BrainJoggingMidlet.digitImages[value / 10], maxWidth - gap, 0, Graphics.TOP|Graphics.LEFT);
			  g.drawImage(BrainJoggingMidlet.digitImages[value % 10], 2*(maxWidth - gap), 0, Graphics.TOP|Graphics.LEFT);
		  }
		  else if (value >= 0)
		  {
			  // With direction 0 the value stays 0 and only the frame is drawn.
			  if (direction !=0)
			  {
				  g.drawImage(BrainJoggingMidlet.digitImages[value], 2*(maxWidth - gap), 0, Graphics.TOP|Graphics.LEFT);
			  }
		  }
	  }
	  catch (Exception e)
	  {
		  System.out.print("Exception in AnimatedCustomItem: ");
		  e.printStackTrace();
		  System.out.println('\n');
	  }
  }
    
  public void stop()
  {
    this.stopped = true;
  }

  public void handleKey(int keyCode)
  {
    super.handleKey(keyCode);
    // Only the FIRE game action activates the item; other keys get the base handling alone.
    int action = getGameAction(keyCode);
    if (action == Canvas.FIRE)
    {
      activate();
    }
  }

  private void startCounting()
  {

    Thread runner = new Thread(new Runnable()
    {
      public void run()
      {
        if (direction > 0)
        {
          // The stop flag is checked before each sleep, so a stop that arrives during a sleep
          // still lets that one tick change the value and repaint.
          while (value < direction && !stopped)
          {
            try
            {
              Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
            value++;
            tickCount++;
            invalidate();
          }

          // The command fires only when the loop ended by reaching its target, not after stop.
          if (!stopped)
          {
              System.out.println("AnimatedCounterItem send next comand");
            listener.commandAction(command, null);
          }
        }
        else if (direction < 0)
        {
          while (value > 0 && !stopped)
          {
            try
            {
              Thread.sleep(delay);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
            value--;
            tickCount++;
            invalidate();
          }
          if (!stopped)
          {
              System.out.println("AnimatedCounterItem send next comand");
            listener.commandAction(command, null);
          }
        }
      }
    });
    runner.start();

  }

  public void reset()
  {
    super.reset();
  }

  public int getPreferredWidth(int viewWidth)
  {
    return 3 * maxWidth;
  }

  public int getPreferredHeight(int viewHeight)
  {
    return maxHeight;
  }
}
