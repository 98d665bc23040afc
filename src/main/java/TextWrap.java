/*
 * Breaks strings into lines. split cuts at a separator character, and wrap fits text into pixel
 * widths measured with an lcdui Font, using a separate width for the first line. wrap handles
 * explicit line feeds itself and passes each source line that is too wide to wrapLine, which
 * appends its pieces to the shared lines collection.
 */
import javax.microedition.lcdui.Font;

public final class TextWrap {
  /**
   * Returns the pieces between separators and keeps empty ones: "a,,b" with ',' gives "a", "",
   * "b", and "a," gives "a", "". A string without the separator comes back as a one-element array.
   */
  public static String[] split(String str, char separator) {
    char[] chars = str.toCharArray();
    int lineStartIndex = 0;
    CommandSet lines = null;
    for (int i = 0; i < chars.length; i++) {
    	if (chars[i] == separator) {
    		if (lines == null) {
    			lines = new CommandSet();
    		}
    		lines.add(new String(chars, lineStartIndex, i - lineStartIndex));
    		lineStartIndex = i + 1;
    	}
    }
    if (lines == null) {
    	return new String[] { str };
    }
    lines.add(new String(chars, lineStartIndex, chars.length - lineStartIndex));
    return (String[]) lines.toArray(new String[lines.size()]);
  }
  
  public static String[] wrap(String textString, Font textFont, int firstLineWidth, int restLinesWidth) {
	// Non-positive widths, a single character, or text without line feeds that already fits all
	// come back unsplit.
	if (firstLineWidth <= 0 || restLinesWidth <= 0) {
	  return new String[] { textString };
	}
    boolean hasLineFeeds = textString.indexOf('\n') != -1;
    int textStringPixelWidth = textFont.stringWidth(textString);
    if ((textStringPixelWidth <= firstLineWidth && !hasLineFeeds) || textString.length() <= 1) {
      return new String[] { textString };
    }
    
    CommandSet lines = new CommandSet();
    
    if (!hasLineFeeds) {
      wrapLine(textString, textFont, textStringPixelWidth, firstLineWidth, restLinesWidth, lines);
    } else {
      char[] textChars = textString.toCharArray();
      String line = null;
      
      int currentLineStartIndex = 0;
      
      for (int i = 0; i < textChars.length; i++) {
    	// A source line ends at a line feed or at the last character. A final line feed adds no
    	// empty trailing line, so "ab\n" yields just "ab".
    	if (textChars[i] == '\n' || i == textChars.length - 1) {
    	  line = null;
    	  if (i == textChars.length - 1 && textChars[i] != '\n') {
    	    line = new String(textChars, currentLineStartIndex, i + 1 - currentLineStartIndex);
    	  } else {
            line = new String(textChars, currentLineStartIndex, i - currentLineStartIndex);
          }
    	  
    	  int lineWidth = textFont.stringWidth(line);
    	  if (lineWidth <= firstLineWidth) {
    		lines.add(line);
    	  } else {
    		wrapLine(line, textFont, lineWidth, firstLineWidth, restLinesWidth, lines);
    	  }
    	  
    	  // After the first source line, every later one, including its first wrapped line, uses
    	  // restLinesWidth.
    	  firstLineWidth = restLinesWidth;
    	  currentLineStartIndex = i + 1;
    	}
      }
    }
    
    return (String[]) lines.toArray(new String[lines.size()]);
  }
  
  public static void wrapLine(String line, Font textFont, int lineWidth, int firstLineWidth, int restLinesWidth, CommandSet lines) {
	// either the whole string is wrapped (without start/end checks), or
	// just a portion of the string is wrapped
	// (newline-separated lines are wrapped one by one)
	char[] chars = line.toCharArray();

	char currentChar = 0;
	int spaceIndex = -1;
	int spaceLineWidth = 0;
	int lastLineStartIndex = 0;
	int currentLineWidth = 0;
    
	for (int i = 0; i < chars.length; i++) {
	  currentChar = chars[i];
	  currentLineWidth += textFont.charWidth(currentChar);
	  if (currentChar == '\n') {
		// newline encountered, wrap
	    lines.add(new String(chars, lastLineStartIndex, i - lastLineStartIndex));
	    spaceIndex = -1;
	    lastLineStartIndex = i + 1;
	    currentLineWidth = 0;
	    i = lastLineStartIndex;
	    firstLineWidth = restLinesWidth;
	  } else if (currentLineWidth >= firstLineWidth && i > lastLineStartIndex) {
		// line too wide - break at the last space;
		// if there is none, break before the previous character, keeping at least one on the line
	    if (spaceIndex == -1) {
	        i = Math.max(i - 1, lastLineStartIndex + 1);
	    	lines.add(new String(chars, lastLineStartIndex, i - lastLineStartIndex));
	    	lastLineStartIndex = i;
	    	currentLineWidth = 0;
	    	--i; // the loop counts the new line from its first character
	    } else {
	    	// Keeps only the width of the characters after the space, which start the new line.
	    	// Example with 6-pixel characters and a limit of 20: in "ab cd" the width reaches 24
	    	// at 'c' and the space was seen at 18, so "ab" is emitted and the count restarts at 6.
	    	currentLineWidth -= spaceLineWidth;
	    	lines.add(new String(chars, lastLineStartIndex, spaceIndex - lastLineStartIndex));
	        lastLineStartIndex = spaceIndex + 1;
	        spaceIndex = -1;
	    }
	    firstLineWidth = restLinesWidth;
	  }
	  else if (currentChar == ' ' || currentChar == '\t') {
        spaceIndex = i;
        spaceLineWidth = currentLineWidth;
      }
	}
	// The remainder after the last break is always added, even when it is empty.
	lines.add(new String(chars, lastLineStartIndex, chars.length - lastLineStartIndex));
  }
}
