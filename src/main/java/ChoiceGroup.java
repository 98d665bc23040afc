/*
 * Holds ChoiceElement widgets in one of three modes set by choiceType: 1 keeps a single selection
 * in selectedIndex, 2 lets each element carry its own selected flag and adds Mark and Unmark
 * commands, and 3 lets the focus stand for the selection and invokes a select command on the
 * screen. Keys go to WidgetGroup first, and only keys it leaves unhandled trigger the FIRE or
 * digit selection here. The group registers itself as its own command listener, so select, Mark
 * and Unmark change the focused element, while other commands are forwarded to listener when one
 * is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceGroup extends WidgetGroup implements ItemCommandListener {
   private int selectedIndex;
   private boolean multiple;
   private int choiceType;
   private boolean implicit;
   /**
    * Both commands are added only to type 2 groups; handleCommand matches them by identity against
    * these shared instances.
    */
   public static final Command markCommand = new Command("Mark", 8, 9);
   public static final Command unmarkCommand = new Command("Unmark", 8, 10);
   private Command selectCommand;
   private ItemCommandListener listener;

   public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements, Attributes elementAttributes, boolean highlighted) {
      // createItems runs before the delegated constructor, so the element attributes style each
      // new element and also become the group's attributes.
      this(label, choiceType, createItems(stringElements, imageElements, choiceType, elementAttributes), elementAttributes, highlighted);
   }

   public ChoiceGroup(String label, int choiceType, ChoiceElement[] elements, Attributes attributes, boolean select) {
      super(label, false, attributes, -1, -1);
      // Any type other than 1, 2 or 3, or type 3 without select, throws IllegalArgumentException;
      // type 1 needs no extra flag.
      if (choiceType == 1) {
         ;
      } else if (choiceType == 2) {
         multiple = true;
      } else {
         if (choiceType != 3 || !select) {
            throw new IllegalArgumentException();
         }

         implicit = true;
         pendingFocus = true;
      }

      this.choiceType = choiceType;

      int i;
      for(i = 0; i < elements.length; ++i) {
         this.append(elements[i]);
      }

      if (choiceType == 2) {
         this.addCommand(markCommand);
         this.addCommand(unmarkCommand);
      }

      // Registered after the commands are added, so handleCommand receives Mark, Unmark and the
      // select commands.
      super.commandListener = this;
   }

   private static ChoiceElement[] createItems(String[] stringItems, Image[] imageItems, int choiceType, Attributes elementAttributes) {
      // imageItems may be null, giving every element a null icon; otherwise both arrays must be
      // the same length.
      if (imageItems != null && imageItems.length != stringItems.length) {
         throw new IllegalArgumentException();
      } else {
         ChoiceElement[] items = new ChoiceElement[stringItems.length];

         for(int i = 0; i < stringItems.length; ++i) {
            Image icon = null;
            if (imageItems != null) {
               icon = imageItems[i];
            }

            items[i] = new ChoiceElement(stringItems[i], icon, choiceType, elementAttributes);
         }

         return items;
      }
   }

   public int append(ChoiceElement element) {
      return this.append(element, (Attributes)null);
   }

   public int append(ChoiceElement element, Attributes elementAttributes) {
      this.add((Widget)element);
      if (elementAttributes != null) {
         element.applyStyle(elementAttributes);
      }

      // The new element's index is the last position, e.g. 2 after appending a third element.
      return super.widgets.size() - 1;
   }

   public int getSelectedIndex() {
      // Returns -1 for type 2 or an empty group; in type 3 the focused index is reported,
      // otherwise the stored selectedIndex.
      return !this.multiple && super.widgets.size() != 0 ? (this.implicit ? super.focusIndex : this.selectedIndex) : -1;
   }

   public void setSelectedIndex(int index, boolean selected) {
      if (this.multiple) {
         ((ChoiceElement)super.widgets.get(index)).setSelected(selected);
      } else {
         // A single-selection group cannot be cleared: a false request returns at once, skipping
         // the repaint below.
         if (!selected) {
            return;
         }

         if (this.selectedIndex != -1) {
            ((ChoiceElement)super.widgets.get(this.selectedIndex)).setSelected(false);
         }

         ChoiceElement c = (ChoiceElement)super.widgets.get(index);
         c.setSelected(true);
         this.selectedIndex = index;
         // When focused but not yet laid out, scrolling to the element waits in pendingFocus and
         // pendingFocusIndex.
         if (super.focused) {
            if (super.laidOut) {
               this.scrollToWidget(index, c);
            } else {
               super.pendingFocus = true;
               super.pendingFocusIndex = index;
            }
         }
      }

      // Clearing laidOut forces a new layout before the repaint, so the changed selection marks
      // are drawn.
      if (super.laidOut) {
         super.laidOut = false;
         this.requestRepaint();
      }

   }

   public String getType() {
      return "choicegroup";
   }

   public boolean handleKey(int keyCode, int gameAction) {
      if (super.widgets.size() == 0) {
         return false;
      } else {
         int elementIndex = 0;
         // The FIRE and digit handling below runs only when WidgetGroup declined the key.
         boolean isKeyHandled = super.handleKey(keyCode, gameAction);
         if (!isKeyHandled) {
            // FIRE on the focused element
            if (gameAction == 8 && super.focusIndex != -1) {
               if (this.multiple) {
                  ((ChoiceElement)super.focusedWidget).toggleSelected();
               } else {
                  this.setSelectedIndex(super.focusIndex, true);
               }

               // Type 3 groups skip this call; others take focus only when their screen is
               // Focusable.
               if (this.choiceType != 3 && this.getScreen() instanceof Focusable) {
                  this.focus();
               }

               if (this.implicit) {
                  Screen screen = this.getScreen();
                  if (screen != null) {
                     Command command = this.selectCommand;
                     if (command == null) {
                        command = CommandConstants.SELECT_COMMAND;
                     }

                     screen.invokeCommand(command);
                     return true;
                  }
               }

               return true;
            }

            // keys '1'..'9' select an element directly
            if (keyCode >= 49 && keyCode <= 57) {
               // Key '3' (code 51) gives index 2; digits past the element count fall through
               // unhandled.
               elementIndex = keyCode - 49;
               if (elementIndex < super.widgets.size()) {
                  this.setSelectedIndex(elementIndex, true);
                  if (this.choiceType != 3 && this.getScreen() instanceof Focusable) {
                     this.focus();
                  }

                  if (this.implicit) {
                     Screen screen = this.getScreen();
                     if (screen != null) {
                        Command command = this.selectCommand;
                        if (command == null) {
                           command = CommandConstants.SELECT_COMMAND;
                        }

                        screen.invokeCommand(command);
                     }
                  }

                  return true;
               }

               return isKeyHandled;
            }
         }

         return isKeyHandled;
      }
   }

   public void setSelectCommand(Command command) {
      this.selectCommand = command;
   }

   public void handleCommand(Command c, Widget item) {
      // SELECT_COMMAND, Mark and the custom select command all select the focused element: in type
      // 2 that sets its flag, otherwise it moves the single selection.
      if (c != CommandConstants.SELECT_COMMAND && c != markCommand && c != this.selectCommand) {
         if (c == unmarkCommand) {
            if (super.focusIndex != -1) {
               // In single-selection groups this has no effect, since setSelectedIndex ignores a
               // false request there.
               this.setSelectedIndex(super.focusIndex, false);
               if (this.choiceType != 3 && this.getScreen() instanceof Focusable) {
                  this.focus();
               }
            }
         } else {
            if (this.listener != null) {
               this.listener.handleCommand(c, item);
            }

         }
      } else {
         if (super.focusIndex != -1) {
            this.setSelectedIndex(super.focusIndex, true);
            if (this.choiceType != 3 && this.getScreen() instanceof Focusable) {
               this.focus();
            }
         }

      }
   }
}
