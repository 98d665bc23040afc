/*
 * Runs a quiz app as a state machine of screens with three play modes (mental age, training and
 * challenge), local highscore views, profile input and an optional score upload over HTTP. Each
 * show method fills a shared screen object and hands it to switchDisplay, which records the new
 * screenId and the one before it. commandAction then switches on screenId to decide what a command
 * does on the screen now shown. Scores, counters and the current question live in fields shared by
 * these methods. saveGameState, loadGameState and resetRecordStore must keep one field order in
 * the single stored record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class BrainJoggingMidlet extends MIDlet implements CommandListener, TextChangeListener {
    /**
     * Filled from the resources "/0.png" to "/9.png" whenever the main menu (screen 2) handles a
     * command; loadImage's cache makes the repeat loads cheap after the first.
     */
    public static Image[] digitImages = new Image[10];
    public static Image startBackground;
    public static Image foregroundImage;
    /**
     * Maps a resource path to its decoded Image so each picture is created once; loadImage fills
     * it for every path except the start background.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Created lazily by submitHighscore and then reused; commandAction on screen 40 treats its
     * backCommand as the signal that a request has finished.
     */
    private HttpMessenger httpClient;
    /**
     * The info box shown on the start form or on popupScreen; every popup method builds a new one
     * and appends it after the screen was cleared.
     */
    private InfoItem popup = null;
    /**
     * The id passed to the latest switchDisplay call, which commandAction dispatches on;
     * previousScreenId gets the old value there, but several handlers overwrite it on purpose to
     * mark where a flow came from (7, 17, 23, 24, 25, 26, 37).
     */
    private byte screenId = -1;
    private byte previousScreenId = -1;
    // Flag, if the start screen has already been built
    private boolean started;
    /**
     * showStartScreen(false) polls this every 100 ms and goes on only once it is false.
     */
    private boolean loading;
    private Display display;
    // Number of questions per mode and current question counter
    public static byte maxQuestionsA = 10;
    public static byte maxQuestionsB = 6;
    public static byte maxQuestionsC = 20;
    /**
     * Starts at 1 for each game and is raised only for questions whose variant is -1, so a chain
     * of variants counts as one question; with maxQuestionsA at 10 the mental age game ends after
     * 10 counted questions.
     */
    public static byte questionCounter = 0;
    /**
     * Points earned in the mental age game (mentalPoints) and the training game (trainingPoints);
     * totalPoints is the most that could have been earned, raised by points * 10 for every
     * answered question and used as the divisor for results.
     */
    private int mentalPoints = 0;
    private int trainingPoints = 0;
    private int totalPoints = 0;
    /**
     * Earned and possible challenge points per category, indexed by the question's categoryIndex
     * minus one, so categoryIndex must lie from 1 to 4; both are zeroed when a challenge starts.
     */
    private int[] categoryPoints = new int[4];
    private int[] categoryMaxPoints = new int[4];
    /**
     * True until loadGameState finds the stored record or resetRecordStore writes a new one; it
     * picks which input screens and commands are shown.
     */
    private boolean firstLaunch = true;
    /**
     * The menu list now on screen; handlers read its selection through Navigator.getCurrent rather
     * than this field.
     */
    private CommandConstants listScreen;
    /**
     * One reused screen object for question, result, highscore and input screens; setupScreen
     * clears its items and commands before each reuse, and input states 5 and 49 replace it with a
     * new one.
     */
    private Focusable mainScreen;
    private Focusable currentForm;
    /**
     * Created on the first popup and afterwards cleared with setupScreen, so only one popup screen
     * object exists at a time.
     */
    private Focusable popupScreen;
    // Several commands
    private Command backCommand;
    private Command hintCommand;
    private Command selectCommand;
    private Command startCommand;
    private Command okCommand;
    private Command nextCommand;
    private Command exitCommand;
    private Command abortCommand;
    private Command cancelCommand;
    private Command continueCommand;
    private Command skipCommand;
    private Command helpCommand;
    private Command homeCommand;
    private Command deleteCommand;
    private Command closeCommand;
    private Command timeoutCommand;
    private Command leftCommand;
    private Command rightCommand;
    // True, if input text field is filled
    private boolean inputActive = false;
    // Input constraints of the name field
    public int nameConstraints = TextField.INITIAL_CAPS_WORD;
    // Current input text field
    public Item inputField = null;
    /**
     * Progress markers only: errorStep is set along each path and printed together with the last
     * completed step when an exception is caught.
     */
    private int lastErrorCode = 0;
    private int errorStep = 0;
    /**
     * The training category (0 or 1) and level (0 to 3) chosen in the menus; training score
     * columns are addressed as selectedCategory * 4 + selectedLevel, giving 8 columns.
     */
    public static byte selectedCategory = -1;
    public static byte selectedLevel = -1;
    // Current selected language index
    public static byte languageIndex = 0;
    // Current mode
    public static byte modeIndex = -1;
    public static String userName;
    /**
     * The name sent with an upload; it comes from input screen 49 or from the "altusername" key of
     * a server reply, and it is stored in the record.
     */
    public static String alternateUserName = "";
    /**
     * age stays -1 until a value is confirmed on screen 6; inputAge keeps the last typed age so
     * going back to the name screen and forward again pre-fills the field.
     */
    private int age = -1;
    private int inputAge;
    private String pendingText = null;
    private String password;
    private String country;
    private String pseudonym = null;
    private String secretWord = null;
    private String region;
    /**
     * Read from and written to the record and sent with the upload as text.
     */
    private long sessionTime;
    private long lastDuration;
    /**
     * Set to -1 when the upload is offered and the user goes on; screen 40 moves it to 3 after any
     * error, and screen 41 uses it to decide whether the top list is shown.
     */
    private byte networkState;
    /**
     * Raw top list names and scores from the server keys "toplist" and "toppts", each a list split
     * on the pilcrow character; both are reset to null when a reply lacks them.
     */
    private String topListNames = null;
    private String topListScores = null;
    /**
     * Shows the current question; its selectedKey is compared with the answer for questions of
     * input type "key".
     */
    private AnswerItem questionScreen = null;
    private QuestionGenerator questionGenerator = null;
    // The current question
    public static Question currentQuestion;
    // The input text field for all text input within question screen
    private Item answerField;
    /**
     * Set from the presence of "altusername" in the last server reply; it makes screen 41 return
     * to name input and pre-fills some input screens.
     */
    private boolean hasAlternateUser = false;
    // Count down for the current question
    private AnimatedCounterItem timer = null;
    public static int lastSelection = -1;
    // User highscores
    private int[] challengeScores = new int[1];
    /**
     * A value of -1 marks an empty slot in every score array. challengeScores holds the single
     * best challenge total and challengeResults the last five totals, with index 4 the newest.
     */
    private int[] challengeResults = new int[5];
    /**
     * The best mental age score (a value from 0 to 10) with the time it was reached, and the last
     * five scores with their times, index 4 newest.
     */
    private int[] mentalAgeScores = new int[1];
    private long[] mentalAgeTimes = new long[1];
    private int[] mentalAgeResults = new int[5];
    private long[] mentalAgeResultTimes = new long[5];
    /**
     * Per training column: the last five percentages (index 4 newest) and the single best
     * percentage.
     */
    private int[][] trainingHighscores = new int[5][8];
    private int[][] trainingBest = new int[1][8];
    private long lastPlayTime;
    private boolean restartFlag;
    private long totalTime = 0;
    // Layout of the question screen, set by its view: the height taken below it (once known) and the edges of its content
    public static int bottomOffset = 0;
    public static boolean bottomOffsetSet = false;
    public static int contentBottom = 190, contentTop = 46, questionLeft = 4, questionRight = 133;
    public static String lastMessage = "";

    /**
     * Called at launch and again after every resume; the started flag keeps the start screen from
     * being rebuilt on a resume.
     */
    public void startApp() throws MIDletStateChangeException {
        // ImageLoader keeps its own reference to the display and receives it before any screen is
        // built.
        ImageLoader.display = Display.getDisplay(this);
        if(!started) {
            // Set language and build start screen
            initCommands("/en_DE.loc");
            buildStartScreen();
            showStartScreen(true);
            started = true;
        }
    }

    /**
     * With showOnly false the method shows an intro or start form, rebuilds the start screen,
     * waits for loading to end and then opens either name input or this method again with true;
     * with showOnly true it only shows the waiting screen as screen 1.
     */
    private void showStartScreen(boolean showOnly) {
        if(!showOnly) {
            try {
                startBackground = loadImage("/bgStartScreen.png");
            } catch(IOException e) {
                e.printStackTrace();
            }
            // A first launch gets the intro style and later launches the start style; firstLaunch
            // is already set here by loadGameState inside an earlier buildStartScreen call.
            if(firstLaunch) {
                currentForm = new Focusable(null, ImageLoader.styleIntro);
            } else {
                currentForm = new Focusable(null, ImageLoader.styleStart);
            }
            currentForm.setCommandListener(this);
            switchDisplay(currentForm, (byte)1);
            buildStartScreen();
            currentForm = new Focusable(null, ImageLoader.styleLoad);
            initCommands("/" + getLocaleCode());
            // Blocks the calling thread in 100 ms steps until loading turns false.
            while(loading) {
                try {
                    Thread.sleep(100);
                } catch(InterruptedException e) {
                    // do nothing
                }
            }
            if(firstLaunch) {
                showInputScreen((byte)5);
            } else {
                showStartScreen(true);
            }
        } else {
            System.out.println("language : " + languageIndex);
            // The text item and the left and right commands all lead on: commandAction on screen 1
            // accepts continue, left or right, and onTextChanged turns any input on screen 1 into
            // continue.
            currentForm = new Focusable(null, ImageLoader.styleLoad);
            initCommands("/" + getLocaleCode());
            FormItem item = new FormItem(null, Messages.getText(26));
            currentForm.append(item);
            item.addCommand(leftCommand);
            item.addCommand(rightCommand);
            currentForm.setTextListener(this);
            currentForm.setCommandListener(this);
            switchDisplay(currentForm, (byte)1);
        }
    }

    /**
     * Loads the start images, restores the stored game state and builds a start form with the
     * intro popup and two centred text items.
     */
    private void buildStartScreen() {
        try {
            if(startBackground == null) {
                startBackground = loadImage("/bgStartScreen.png");
            }
            // Only language indices 0 to 5 have a foreground; any other index keeps the previous
            // image. The index read here is the one set before loadGameState below runs.
            if(languageIndex == 0) {
                foregroundImage = loadImage("/foregroundEnglishStart.png");
            } else if(languageIndex == 1) {
                foregroundImage = loadImage("/foregroundGermanStart.png");
            } else if(languageIndex == 2) {
                foregroundImage = loadImage("/foregroundSpainStart.png");
            } else if(languageIndex == 3) {
                foregroundImage = loadImage("/foregroundFranceStart.png");
            } else if(languageIndex == 4) {
                foregroundImage = loadImage("/foregroundItalyStart.png");
            } else if(languageIndex == 5) {
                foregroundImage = loadImage("/foregroundKroatiaStart.png");
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Must run before the texts below are built, since it sets firstLaunch, languageIndex and
        // every stored score.
        loadGameState();
        currentForm = new Focusable(null, ImageLoader.styleMainStart);
        currentForm.addCommand(continueCommand);
        currentForm.setCommandListener(this);
        // The popup carries continueCommand, which on screen 1 leads to name input or the main
        // menu.
        popup = new InfoItem(null, "", "/bgPopup2.png", Messages.getText(110), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.styleIntroInfo);
        popup.setAlignment(0);
        currentForm.append(popup);
        FormItem item = new FormItem(null, Messages.getText(114));
        item.setLayout(Widget.LAYOUT_CENTER);
        currentForm.append(item);
        item = new FormItem(null, Messages.getText(92));
        item.setLayout(Widget.LAYOUT_CENTER);
        currentForm.append(item);
    }

    /**
     * The order of the six entries is the selected index that commandAction reads on screen 2: 0
     * mental age, 1 training, 2 challenge, 3 highscore categories, 4 options, 5 exit.
     */
    private void showMainMenu() {
        listScreen = new CommandConstants(Messages.getText(142), 3, ImageLoader.styleCategoryList);
        listScreen.setCommandListener(this);
        listScreen.append(Messages.getText(140), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(35), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(25), null, ImageLoader.styleListItemAlt);
        listScreen.append(Messages.getText(113), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(24), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(45), null, ImageLoader.styleListItem);

        // Choosing an entry fires startCommand, which is the only command screen 2 acts on.
        listScreen.setSelectCommand(startCommand);
        switchDisplay(listScreen, (byte)2);
    }

    /**
     * Shown as screen 13, whose handler maps index 0 to name input, 1 to popup 11 and 2 to popup
     * 12.
     */
    private void showOptionsMenu() {
        listScreen = new CommandConstants(Messages.getText(128), 3, ImageLoader.styleMenu);
        listScreen.setCommandListener(this);
        listScreen.append(Messages.getText(105), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(7), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(16), null, ImageLoader.styleListItem);

        listScreen.setSelectCommand(selectCommand);
        listScreen.addCommand(backCommand);
        switchDisplay(listScreen, (byte)13);
    }

    /**
     * id 3 is mental age, 23 training and 25 challenge; the same id becomes the screenId, so
     * commandAction routes the answer to the matching mode. Coming back from a hint popup (7, 24
     * or 26) keeps the question already on screen instead of building a new one.
     */
    private void showQuestionScreen(byte id) {
        // Main mental age, training and challenge task screen
        try {
            errorStep = 6601;
            // The hint handlers set previousScreenId to 7, 24 or 26 just before calling here,
            // which selects the resume branch further down.
            if(previousScreenId != 7 && previousScreenId != 24 && previousScreenId != 26) {
                String title = null;
                errorStep = 6602;
                if(id == 3) {
                    errorStep = 6603;
                    // A question with a variant other than -1 is followed by its next variant from
                    // the same generator, and questionCounter is not raised for it.
                    if(currentQuestion != null && currentQuestion.variant != -1) {
                        // Look up alternative of permuted question
                        currentQuestion = questionGenerator.nextVariant();
                        System.out.println(" insideQuestion==null " + (currentQuestion == null));
                        currentQuestion.load();
                    } else {
                        errorStep = 660301;
                        errorStep = 660302;
                        // Each mode builds its generator only when none exists; mode changes,
                        // difficulty menus and game ends set questionGenerator to null so the next
                        // game starts with a fresh one.
                        if(questionGenerator == null) {
                            questionGenerator = new QuestionGenerator(0);
                            questionGenerator.prepare();
                        }
                        errorStep = 660303;
                        currentQuestion = questionGenerator.nextMentalAgeQuestion();
                        errorStep = 660304;
                        errorStep = 6604;
                    }
                    errorStep = 6607;
                    questionScreen = new AnswerItem(null, currentQuestion, this, nextCommand, ImageLoader.styleAnswer);
                    errorStep = 6608;
                    title = Messages.getText(34);
                    errorStep = 6609;
                } else if(id == 23) {
                    // Show next training task
                    errorStep = 6610;
                    if(currentQuestion != null && currentQuestion.variant != -1) {
                        errorStep = 6615;
                        // Look up alternative of permuted question
                        currentQuestion = questionGenerator.nextVariant();
                        currentQuestion.load();
                        errorStep = 6616;
                    } else {
                        errorStep = 6611;
                        errorStep = 660312;
                        if(questionGenerator == null) {
                            questionGenerator = new QuestionGenerator(1);
                            // The generator gets the level as selectedLevel + 1, so the menu index
                            // 0 becomes level 1.
                            questionGenerator.setLevel(selectedCategory, selectedLevel + 1);
                        }
                        errorStep = 660313;
                        currentQuestion = questionGenerator.nextTrainingQuestion();
                        errorStep = 660314;
                        errorStep = 6612;
                    }
                    errorStep = 6617;
                    questionScreen = new AnswerItem(null, currentQuestion, this, nextCommand, ImageLoader.styleAnswer);
                    errorStep = 6618;
                    title = Messages.getText(84);
                    errorStep = 6619;
                } else if(id == 25) {
                    // Show next challenge task
                    errorStep = 6645;
                    if(currentQuestion != null && currentQuestion.variant != -1) {
                        errorStep = 6650;
                        currentQuestion = questionGenerator.nextVariant();
                        errorStep = 6651;
                    } else {
                        errorStep = 6646;
                        errorStep = 660302;
                        if(questionGenerator == null) {
                            questionGenerator = new QuestionGenerator(2);
                            questionGenerator.prepareWithCategory();
                        }
                        errorStep = 660303;
                        currentQuestion = questionGenerator.nextChallengeQuestion();
                        errorStep = 660304;
                        errorStep = 6647;
                    }
                    errorStep = 6652;
                    questionScreen = new AnswerItem(null, currentQuestion, this, nextCommand, ImageLoader.styleAnswer);
                    errorStep = 6653;
                    title = Messages.getText(95);
                    errorStep = 6654;
                }
                errorStep = 6655;
                // Questions typed as "text" or "numeric" get the mainBrainScreen2 layout and every
                // other non-null type gets mainBrainScreen1; a null input type skips setupScreen,
                // so the screen is not cleared here.
                if(currentQuestion != null && currentQuestion.inputType != null) {
                    if(currentQuestion.inputType.compareTo("text") != 0 && currentQuestion.inputType.compareTo("numeric") != 0) {
                        errorStep = 6655552;
                        setupScreen(mainScreen, title, "mainBrainScreen1");
                    } else {
                        errorStep = 6655551;
                        setupScreen(mainScreen, title, "mainBrainScreen2");
                    }
                }
                // Show question and input field
                errorStep = 6656;
                // The counter ticks with 1000 and the question's timeLimit and fires nextCommand;
                // its tick count later scales the points and decides, on resume, whether time is
                // up.
                timer = new AnimatedCounterItem(null, "", 1000, currentQuestion.timeLimit, nextCommand, this);
                errorStep = 6657;
                mainScreen.append(timer);
                mainScreen.append(questionScreen, ImageLoader.styleAnswer);
                errorStep = 6658;
                // Constraint 2 equals TextField.NUMERIC and 0 equals TextField.ANY, so numeric
                // questions get a digit-only field of at most 16 characters.
                if(currentQuestion.inputType == null) {
                    currentQuestion.load();
                } else if(currentQuestion.inputType.compareTo("numeric") != 0) {
                    answerField = new Item("", "", 16, 0, ImageLoader.styleInput);
                    errorStep = 6659;
                } else {
                    answerField = new Item("", "", 16, 2, ImageLoader.styleInput);
                    errorStep = 6660;
                }
                errorStep = 6661;
                mainScreen.append(answerField, ImageLoader.styleInput);
                errorStep = 6662;
                mainScreen.addCommand(hintCommand);
                mainScreen.addCommand(nextCommand);
                mainScreen.setCommandListener(this);
                mainScreen.setTextListener(this);
                switchDisplay(mainScreen, id);
                errorStep = 6663;
            } else {
                errorStep = 6664;
                errorStep = 6665;
                // Parsed as (ticks <= 0 and timeLimit < 0) or (ticks >= |timeLimit|); when time is
                // up the answer is evaluated at once by sending nextCommand, otherwise the old
                // screen is shown again.
                if(AnimatedCounterItem.getTickCount() <= 0 && currentQuestion.timeLimit < 0 || AnimatedCounterItem.getTickCount() >= Math.abs(currentQuestion.timeLimit)) {
                    // commandAction dispatches on screenId, so it is set to the question id before
                    // nextCommand is sent, as switchDisplay is not called on this path.
                    previousScreenId = screenId;
                    screenId = id;
                    commandAction(nextCommand, null);
                } else {
                    switchDisplay(mainScreen, id);
                }
                errorStep = 6666;
            }
        } catch(Exception e) {
            // Every exception is caught and printed with the step reached, so a failure leaves the
            // previous screen in place.
            System.out.println("Screen id : " + screenId + " erorr: " + errorStep + " / " + lastErrorCode + " error type " + e);
        }
    }

    /**
     * state 33 lists training scores, 46 mental age history and 47 challenge history; navigatable
     * chooses back (coming from the highscore menu) or home (right after a game).
     */
    private void showHighscoreScreen(boolean navigatable, byte state) {
        // Show local highscore table, local mental age result or challenge result
        System.out.println("HIGHSCORE screen");
        if(state == 33) {
            setupScreen(mainScreen, Messages.getText(31), "highscoreTrainingScreen");
            errorStep = 2345;
            for(int i = 4; i > -1; i--) {
                // Lists the five latest entries newest first, skipping empty -1 slots; for
                // category 1 and level 2 the column is 1 * 4 + 2 = 6.
                if(trainingHighscores[i][selectedCategory * 4 + selectedLevel] >= 0) {
                    FormItem item = new FormItem(null, "" + trainingHighscores[i][selectedCategory * 4 + selectedLevel]);
                    mainScreen.append(item);
                }
            }
            errorStep = 2346;
            // Starts and ends at index 0, so only the single best entry is added after the
            // history.
            for(int i = 0; i > -1; i--) {
                if(trainingBest[i][selectedCategory * 4 + selectedLevel] >= 0) {
                    FormItem item = new FormItem(null, "" + trainingBest[i][selectedCategory * 4 + selectedLevel]);
                    mainScreen.append(item);
                }
            }
            errorStep = 2347;
        } else if(state == 46) {
            setupScreen(mainScreen, Messages.getText(31), "highscoreMentalAgeResultScreen");
            errorStep = 11221;
            for(int i = 4; i > -1; i--) {
                if(mentalAgeResults[i] >= 0) {
                    String ageInYears = "";
                    // Maps the stored score from 0 to 10 to an age text: 8 or more gives text 115,
                    // each step down the next text, and below 2 gives text 124; the same
                    // thresholds are used by popup 22.
                    if(mentalAgeResults[i] >= 8) {
                        ageInYears = Messages.getText(115) + " " + Messages.getText(67);
                    } else if(mentalAgeResults[i] >= 7) {
                        ageInYears = Messages.getText(116) + " " + Messages.getText(67);
                    } else if(mentalAgeResults[i] >= 6) {
                        ageInYears = Messages.getText(117) + " " + Messages.getText(67);
                    } else if(mentalAgeResults[i] >= 5) {
                        ageInYears = Messages.getText(119) + " " + Messages.getText(67);
                    } else if(mentalAgeResults[i] >= 4) {
                        ageInYears = Messages.getText(121) + " " + Messages.getText(67);
                    } else if(mentalAgeResults[i] >= 3) {
                        ageInYears = Messages.getText(122) + " " + Messages.getText(67);
                    } else if(mentalAgeResults[i] >= 2) {
                        ageInYears = Messages.getText(123) + " " + Messages.getText(67);
                    } else {
                        ageInYears = Messages.getText(124) + " " + Messages.getText(67);
                    }
                    // The stored millisecond time is put into a Date and then into the Calendar to
                    // get day, month and year.
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    date.setTime(mentalAgeResultTimes[i]);
                    calendar.setTime(date);
                    // Add mental age item with its date
                    FormItem item = new FormItem(null, "" + ageInYears + " " + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + ((calendar.get(Calendar.YEAR) % 100) / 10) + (calendar.get(Calendar.YEAR) % 10));
                    mainScreen.append(item);
                }
            }
            errorStep = 11222;
            for(int i = 0; i > -1; i--) {
                if(mentalAgeScores[i] >= 0) {
                    String ageInYears = "";
                    if(mentalAgeScores[i] >= 8) {
                        ageInYears = Messages.getText(115) + " " + Messages.getText(67);
                    } else if(mentalAgeScores[i] >= 7) {
                        ageInYears = Messages.getText(116) + " " + Messages.getText(67);
                    } else if(mentalAgeScores[i] >= 6) {
                        ageInYears = Messages.getText(117) + " " + Messages.getText(67);
                    } else if(mentalAgeScores[i] >= 5) {
                        ageInYears = Messages.getText(119) + " " + Messages.getText(67);
                    } else if(mentalAgeScores[i] >= 4) {
                        ageInYears = Messages.getText(121) + " " + Messages.getText(67);
                    } else if(mentalAgeScores[i] >= 3) {
                        ageInYears = Messages.getText(122) + " " + Messages.getText(67);
                    } else if(mentalAgeScores[i] >= 2) {
                        ageInYears = Messages.getText(123) + " " + Messages.getText(67);
                    } else {
                        ageInYears = Messages.getText(124) + " " + Messages.getText(67);
                    }
                    // Add highscore item
                    FormItem item = new FormItem(null, "" + ageInYears);
                    mainScreen.append(item);
                }
            }
            errorStep = 11223;
        } else if(state == 47) {
            setupScreen(mainScreen, Messages.getText(31), "highscoreChallengeScreen");
            for(int i = 4; i > -1; i--) {
                if(challengeResults[i] >= 0) {
                    FormItem item = new FormItem(null, "" + challengeResults[i] + " " + Messages.getText(131));
                    mainScreen.append(item);
                }
            }
            for(int i = 0; i > -1; i--) {
                if(challengeScores[i] >= 0) {
                    FormItem item = new FormItem(null, challengeScores[i] + " " + Messages.getText(131));
                    mainScreen.append(item);
                }
            }
        }
        // back returns to the highscore category menu, while home after a finished game goes to
        // the main menu or, for challenge (screen 47), to the upload offer.
        if(navigatable) {
            mainScreen.addCommand(backCommand);
        } else {
            mainScreen.addCommand(homeCommand);
        }
        mainScreen.setCommandListener(this);
        switchDisplay(mainScreen, state);
    }

    /**
     * Stops the question timer, builds the result for the finished mode, updates the local score
     * arrays, picks the next command from modeIndex and previousScreenId and shows everything as
     * screen 4.
     */
    private void showResultScreen() {
        if(timer != null) {
            timer.stop();
        }
        if(modeIndex == 2) {
            // Training mode
            setupScreen(mainScreen, Messages.getText(82), "resultScreen");
            // Add relative training result in percent
            FormItem item = new FormItem(null, "" + (trainingPoints * 100 / totalPoints));
            mainScreen.append(item);
            Image stamp = null;
            // 50 percent or more gets the stamp1 image and less gets stamp2, both named after the
            // short locale code, such as "/stamp1_de.png" for language index 1.
            if(trainingPoints * 100 / totalPoints >= 50) {
                // Set positive stamp image
                try {
                    stamp = loadImage("/stamp1_" + getLocaleShortCode() + ".png");
                } catch(IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Set negative stamp image
                try {
                    stamp = loadImage("/stamp2_" + getLocaleShortCode() + ".png");
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            mainScreen.setImage(stamp);
            // Drops the oldest history entry at index 0, moves the others down one place and puts
            // the new percentage at index 4.
            for(int i = 0; i < 4; i++) {
                trainingHighscores[i][selectedCategory * 4 + selectedLevel] = trainingHighscores[i + 1][selectedCategory * 4 + selectedLevel];
            }
            trainingHighscores[4][selectedCategory * 4 + selectedLevel] = trainingPoints * 100 / totalPoints;
            for(int i = 0; i < 5; i++) {
                System.out.println(" " + trainingHighscores[i][selectedCategory * 4 + selectedLevel]);
            }
            System.out.println("highest:");
            for(int i = 0; i < 1; i++) {
                System.out.println(" " + trainingBest[i][selectedCategory * 4 + selectedLevel]);
            }
            // The stored best is replaced only when the new percentage is strictly higher, so a
            // tie keeps the old entry; with one slot the inner shift loop never runs.
            for(int i = 0; i > -1; i--) {
                if(trainingBest[i][selectedCategory * 4 + selectedLevel] >= trainingPoints * 100 / totalPoints) {
                    // find highscore pos
                    continue;
                } else {
                    // shift highscores
                    for(int k = 0; k < i; k++) {
                        trainingBest[k][selectedCategory * 4 + selectedLevel] = trainingBest[k + 1][selectedCategory * 4 + selectedLevel];
                    }
                    // put highscore
                    trainingBest[i][selectedCategory * 4 + selectedLevel] = trainingPoints * 100 / totalPoints;
                    break;
                }
            }

            for(int i = 0; i < 1; i++) {
                System.out.println(" " + trainingBest[i][selectedCategory * 4 + selectedLevel]);
            }

        } else if(previousScreenId == 25) {
            // Challenge mode
            setupScreen(mainScreen, Messages.getText(82), "resultScreen");
            // Shows a percentage for each category that had at least one question; for 30 of 40
            // possible points that is 75, and categories with no questions are left out.
            int totalMentalPoints = 0, matchCount = 0, percent1 = -1, percent2 = -1, percent3 = -1, percent4 = -1;
            if(categoryMaxPoints[0] > 0) {
                totalMentalPoints += categoryPoints[0];
                percent1 = (categoryPoints[0] * 100) / categoryMaxPoints[0];
                FormItem item = new FormItem(null, "" + percent1);
                mainScreen.append(item);
                matchCount++;
            }
            if(categoryMaxPoints[1] > 0) {
                totalMentalPoints += categoryPoints[1];
                percent2 = (categoryPoints[1] * 100) / categoryMaxPoints[1];
                FormItem item = new FormItem(null, "" + percent2);
                mainScreen.append(item);
                matchCount++;
            }
            if(categoryMaxPoints[2] > 0) {
                totalMentalPoints += categoryPoints[2];
                percent3 = (categoryPoints[2] * 100) / categoryMaxPoints[2];
                FormItem item = new FormItem(null, "" + percent3);
                mainScreen.append(item);
                matchCount++;
            }
            if(categoryMaxPoints[3] > 0) {
                totalMentalPoints += categoryPoints[3];
                percent4 = (categoryPoints[3] * 100) / categoryMaxPoints[3];
                FormItem item = new FormItem(null, "" + percent4);
                mainScreen.append(item);
                matchCount++;
            }
            FormItem item = new FormItem(null, Messages.getText(66) + totalMentalPoints);
            // The challenge history shifts like the training history, with the newest total at
            // index 4.
            for(int i = 0; i < 4; i++) {
                challengeResults[i] = challengeResults[i + 1];
            }
            challengeResults[4] = totalMentalPoints;
            // The best challenge total is replaced only by a strictly larger total.
            for(int i = 0; i > -1; i--) {
                if(challengeScores[i] >= totalMentalPoints) {
                    continue;
                } else {
                    for(int k = 0; k < i; k++) {
                        challengeScores[k] = challengeScores[k + 1];
                    }
                    challengeScores[i] = totalMentalPoints;
                    break;
                }
            }
            mainScreen.append(item);
            Image stamp = null;
            try {
                // The stamp compares the earned total with totalPoints, the sum of the maximum
                // points of all categories.
                if((totalMentalPoints * 100) / totalPoints >= 50) {
                    // Set positive stamp image
                    stamp = loadImage("/stamp1_" + getLocaleShortCode() + ".png");
                } else {
                    // Set negative stamp image
                    stamp = loadImage("/stamp2_" + getLocaleShortCode() + ".png");
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            mainScreen.setImage(stamp);
            errorStep = 787878;
        } else if(previousScreenId == 17) {
            setupScreen(mainScreen, Messages.getText(82), "resultScreen");
            int totalPoints = 0, matchCount = 0;
            FormItem item = new FormItem(null, Messages.getText(66) + challengeScores);
            mainScreen.append(item);
            Image stamp = null;
            try {
                if(totalPoints / matchCount >= 50) {
                    // Set positive stamp image
                    stamp = loadImage("/stamp1_" + getLocaleShortCode() + ".png");
                } else {
                    // Set negative stamp image
                    stamp = loadImage("/stamp2_" + getLocaleShortCode() + ".png");
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
            mainScreen.setImage(stamp);
        }
        // Challenge results offer next, which leads to the challenge highscores, unless they were
        // opened from the highscore menu (17), where back is offered; training results offer next
        // to the training highscores; the other cases get back or home.
        if(modeIndex == 3) {
            if(previousScreenId == 17) {
                mainScreen.addCommand(backCommand);
            } else {
                mainScreen.addCommand(nextCommand);
            }
        } else if(previousScreenId != -1 && modeIndex != 1) {
            if(previousScreenId == 23) {
                mainScreen.addCommand(nextCommand);
            } else {
                mainScreen.addCommand(backCommand);
            }
        } else if(modeIndex == 1 && previousScreenId == 17) {
            mainScreen.addCommand(backCommand);
        } else {
            mainScreen.addCommand(homeCommand);
        }
        mainScreen.setCommandListener(this);
        switchDisplay(mainScreen, (byte)4);
    }

    /**
     * Builds the profile input screens: 5 and 49 a name, 6 the age, 34 a password, 35 and 36
     * further text values and 20 a number; each screen shows only back, exit or cancel until
     * onTextChanged sees typed text.
     */
    private void showInputScreen(byte state) {
        // Reset so that onTextChanged swaps in the delete and ok commands when the first character
        // arrives.
        inputActive = false;
        if(state == 6) {
            // Relies on mainScreen existing already; on a first launch, state 5 creates it before
            // this state is reached.
            setupScreen(mainScreen, Messages.getText(134), "inputUserScreen1");
            FormItem item = new FormItem(null, Messages.getText(20) + userName + Messages.getText(22));
            mainScreen.append(item);
            if(firstLaunch) {
                // On a first launch the age typed earlier is restored, so going back to the name
                // screen and forward again keeps it; the field takes at most 2 digits.
                if(inputAge > 0) {
                    inputField = new Item(Messages.getText(15), "" + inputAge, 2, 2, ImageLoader.styleInputField);
                } else {
                    inputField = new Item(Messages.getText(15), "", 2, 2, ImageLoader.styleInputField);
                }
            } else {
                if(!hasAlternateUser) {
                    if(age > -1) {
                        inputField = new Item(Messages.getText(15), "" + age, 2, 2);
                    } else {
                        inputField = new Item(Messages.getText(15), "", 2, 2);
                    }
                } else {
                    if(age > -1) {
                        inputField = new Item(Messages.getText(15), age + "", 2, 2);
                    } else {
                        inputField = new Item(Messages.getText(15), inputAge + "", 2, 2);
                    }
                }
            }
            mainScreen.append(inputField, ImageLoader.styleInputField);
            mainScreen.addCommand(backCommand);
            mainScreen.setCommandListener(this);
            mainScreen.setTextListener(this);
            switchDisplay(mainScreen, (byte)6);
        } else if(state == 5 || state == 49) {
            // Unlike the other states this builds a new screen object instead of clearing the old
            // one, so mainScreen exists even when no game has started yet.
            mainScreen = new Focusable(Messages.getText(52), ImageLoader.styleUserScreen1);
            // Input field for typing app user name
            if(firstLaunch) {
                if(userName != null) {
                    inputField = new Item(Messages.getText(51), userName, 10, nameConstraints, ImageLoader.styleInputField);
                } else {
                    inputField = new Item(Messages.getText(51), "", 10, nameConstraints, ImageLoader.styleInputField);
                }
            } else {
                if(userName == null) {
                    inputField = new Item(Messages.getText(51), "", 10, nameConstraints);
                } else if(state != 49) {
                    inputField = new Item(Messages.getText(51), userName, 10, nameConstraints);
                } else {
                    inputField = new Item(Messages.getText(51), userName, 10, nameConstraints);
                }
            }
            FormItem item = new FormItem(null, Messages.getText(28));
            mainScreen.append(item);
            mainScreen.append(inputField, ImageLoader.styleInputField);

            // A first launch offers exit, since there is no menu to return to yet; state 49 offers
            // cancel, which leads to the main menu.
            if(firstLaunch) {
                mainScreen.addCommand(exitCommand);
            } else {
                if(state == 49) {
                    mainScreen.addCommand(cancelCommand);
                } else {
                    mainScreen.addCommand(backCommand);
                }
            }
            mainScreen.setCommandListener(this);
            mainScreen.setTextListener(this);
            switchDisplay(mainScreen, state);

        } else if(state == 34) {
            // Both branches build the same empty field of at most 10 characters, so a password is
            // never pre-filled.
            setupScreen(mainScreen, Messages.getText(125), "inputUserScreen1");
            if(firstLaunch) {
                inputField = new Item(Messages.getText(5), "", 10, 0, ImageLoader.styleInputField);
            } else {
                inputField = new Item(Messages.getText(5), "", 10, 0, ImageLoader.styleInputField);
            }
            FormItem item = new FormItem(null, Messages.getText(89));
            mainScreen.append(item);
            mainScreen.append(inputField, ImageLoader.styleInputField);

            mainScreen.addCommand(backCommand);
            mainScreen.setCommandListener(this);
            mainScreen.setTextListener(this);
            switchDisplay(mainScreen, (byte)34);
        } else if(state == 35) {
            // The pseudonym, secret word and duration fields are pre-filled on a first launch and
            // when a server reply has named an alternate user; otherwise they start empty.
            setupScreen(mainScreen, Messages.getText(21), "inputUserScreen2");
            if(firstLaunch) {
                if(pseudonym != null) {
                    inputField = new Item(Messages.getText(4), pseudonym, 25, 1, ImageLoader.styleInputField);
                } else {
                    inputField = new Item(Messages.getText(4), "", 25, 1, ImageLoader.styleInputField);
                }
            } else {
                if(!hasAlternateUser) {
                    inputField = new Item(Messages.getText(4), "", 25, 1);
                } else {
                    inputField = new Item(Messages.getText(4), pseudonym, 25, 1);
                }
            }
            FormItem item = new FormItem(null, Messages.getText(104));
            mainScreen.append(item);
            mainScreen.append(inputField, ImageLoader.styleInputField);

            mainScreen.addCommand(backCommand);
            mainScreen.setCommandListener(this);
            mainScreen.setTextListener(this);
            switchDisplay(mainScreen, (byte)35);
        } else if(state == 36) {
            setupScreen(mainScreen, Messages.getText(134), "inputUserScreen2");
            if(firstLaunch) {
                if(secretWord != null) {
                    inputField = new Item(Messages.getText(37), secretWord, 25, 1, ImageLoader.styleInputField);
                } else {
                    inputField = new Item(Messages.getText(37), "", 25, 1, ImageLoader.styleInputField);
                }
            } else {
                if(!hasAlternateUser) {
                    inputField = new Item(Messages.getText(37), "", 25, 1);
                } else {
                    inputField = new Item(Messages.getText(37), secretWord, 25, 1);
                }
            }
            FormItem item = new FormItem(null, Messages.getText(11));
            mainScreen.append(item);
            mainScreen.append(inputField, ImageLoader.styleInputField);

            mainScreen.addCommand(backCommand);
            mainScreen.setCommandListener(this);
            mainScreen.setTextListener(this);
            switchDisplay(mainScreen, (byte)36);
        } else if(state == 20) {
            // A stored duration above 0 is shown with a 10-character limit, while the empty field
            // allows 25 characters.
            setupScreen(mainScreen, Messages.getText(14), "inputUserScreen2");
            if(firstLaunch) {
                if(lastDuration > 0) {
                    inputField = new Item(Messages.getText(118), "" + lastDuration, 10, 2, ImageLoader.styleInputField);
                } else {
                    inputField = new Item(Messages.getText(118), "", 25, 2, ImageLoader.styleInputField);
                }
            } else {
                if(!hasAlternateUser) {
                    inputField = new Item(Messages.getText(118), "", 25, 2);
                } else {
                    inputField = new Item(Messages.getText(118), "" + lastDuration, 10, 2);
                }
            }
            FormItem item = new FormItem(null, Messages.getText(130));
            mainScreen.append(item);
            mainScreen.append(inputField, ImageLoader.styleInputField);

            mainScreen.addCommand(backCommand);
            mainScreen.setCommandListener(this);
            mainScreen.setTextListener(this);
            switchDisplay(mainScreen, (byte)20);
        }
    }

    /**
     * Shows a fixed-text popup whose screen id equals type, so the handler for that id decides
     * where continue leads: 7, 24 and 26 go back to the question, 14 starts the mental age game,
     * 22 shows the mental age result and 18 and 39 offer the upload.
     */
    private void showPopupById(byte type) {
        // Info popup, that is closed with ok button
        if(type == 7) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(34), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(34), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, currentQuestion.getHintText(userName), "/bgPopup2.png", Messages.getText(50), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)7);
        } else if(type == 27) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(34), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(34), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(73), "/bgPopup2.png", Messages.getText(50), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)27);
        } else if(type == 28) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(82), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(82), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(75), "/bgPopup2.png", Messages.getText(50), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)28);
        } else if(type == 29) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(82), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(82), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(63), "/bgPopup2.png", Messages.getText(50), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)29);
        } else if(type == 24) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(84), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(84), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, currentQuestion.getHintText(userName), "/bgPopup2.png", Messages.getText(50), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)24);
        } else if(type == 26) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(95), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(95), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, currentQuestion.getHintText(userName), "/bgPopup2.png", Messages.getText(50), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)26);
        } else if(type == 14) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(34), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(34), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(60), "/bgPopup2.png", Messages.getText(54), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)14);
        } else if(type == 11) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(136), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(136), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(17), "/bgPopup2.png", Messages.getText(72), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)11);
        } else if(type == 12) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(77), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(77), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(144), "/bgPopup2.png", Messages.getText(8), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)12);
        } else if(type == 21) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(98), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(98), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(80), "/bgPopup2.png", Messages.getText(129), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)21);
        } else if(type == 38) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(98), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(98), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(23), "/bgPopup2.png", Messages.getText(129), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)38);
        } else if(type == 18) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(31), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(31), "popupScreen");
            }
            // The upload offers get skip and help instead of continue; on screen 39 skip leads to
            // the upload and help to the main menu.
            popupScreen.addCommand(skipCommand);
            popupScreen.addCommand(helpCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(62), "/bgPopup2.png", Messages.getText(94), Messages.getText(0), Messages.getText(120), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)18);
        } else if(type == 39) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(31), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(31), "popupScreen");
            }
            popupScreen.addCommand(skipCommand);
            popupScreen.addCommand(helpCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(33), "/bgPopup2.png", Messages.getText(94), Messages.getText(0), Messages.getText(120), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)39);
        } else if(type == 22) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(34), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(34), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.addCommand(skipCommand);
            popupScreen.setCommandListener(this);
            String resultPossibilityMessage = "";
            int change = 0;
            // Generate appropriate message for the player
            System.out.println("mental points :" + mentalPoints + "total points " + totalPoints);
            // The score from 0 to 10 is mentalPoints * 10 / totalPoints, so 420 of 600 points
            // gives 7, which selects text 116 and a reference age of 30.
            if(mentalPoints * 10 / totalPoints >= 8) {
                resultPossibilityMessage = Messages.getText(115);
                change = 20 - age;
            } else if(mentalPoints * 10 / totalPoints >= 7) {
                resultPossibilityMessage = Messages.getText(116);
                change = 30 - age;
            } else if(mentalPoints * 10 / totalPoints >= 6) {
                resultPossibilityMessage = Messages.getText(117);
                change = 40 - age;
            } else if(mentalPoints * 10 / totalPoints >= 5) {
                resultPossibilityMessage = Messages.getText(119);
                change = 50 - age;
            } else if(mentalPoints * 10 / totalPoints >= 4) {
                resultPossibilityMessage = Messages.getText(121);
                change = 60 - age;
            } else if(mentalPoints * 10 / totalPoints >= 3) {
                resultPossibilityMessage = Messages.getText(122);
                change = 65 - age;
            } else if(mentalPoints * 10 / totalPoints >= 2) {
                resultPossibilityMessage = Messages.getText(123);
                change = 70 - age;
            } else {
                resultPossibilityMessage = Messages.getText(124);
                change = 80 - age;
            }
            // change is the reference age minus the entered age: with age 45 and score 7 it is 30
            // - 45 = -15, so the second message is built and shows 15 as a positive number.
            if(change > 0) {
                popup = new InfoItem(null, userName + Messages.getText(41) + " " + resultPossibilityMessage + Messages.getText(39) + " " + change + " " + Messages.getText(42), "/bgPopup2.png", Messages.getText(54), "", Messages.getText(76), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            } else {
                popup = new InfoItem(null, userName + Messages.getText(151) + " " + resultPossibilityMessage + Messages.getText(150) + " " + Math.abs(change) + " " + Messages.getText(148), "/bgPopup2.png", Messages.getText(54), "", Messages.getText(76), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            }
            // Update mental age highscore locally, if possible
            boolean isReplacable = true;
            // Runs once for index 0; an equal score also replaces the stored best and updates its
            // time, and an empty slot holding -1 is replaced by any score of 0 or more.
            for(int i = 0; i > -1 && isReplacable; i--) {
                if(mentalAgeScores[i] <= mentalPoints * 10 / totalPoints) {
                    try {
                        for(int k = 0; k < i; k++) {
                            mentalAgeScores[k] = mentalAgeScores[k + 1];
                            mentalAgeTimes[k] = mentalAgeTimes[k + 1];
                        }
                    } catch(ArrayIndexOutOfBoundsException e) {
                    }
                    mentalAgeScores[i] = mentalPoints * 10 / totalPoints;
                    mentalAgeTimes[i] = System.currentTimeMillis();
                    isReplacable = false;
                }
            }
            // Update mental age history locally
            for(int i = 0; i < 4; i++) {
                mentalAgeResultTimes[i] = mentalAgeResultTimes[i + 1];
                mentalAgeResults[i] = mentalAgeResults[i + 1];
            }
            mentalAgeResults[4] = mentalPoints * 10 / totalPoints;
            mentalAgeResultTimes[4] = System.currentTimeMillis();
            popupScreen.append(popup);
            // Notifies the screen before it is handed to switchDisplay.
            popupScreen.showNotify();
            switchDisplay(popupScreen, (byte)22);
        } else if(type == 45) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(82), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(82), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(87), "/bgPopup2.png", Messages.getText(50), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)45);
        }
    }

    /**
     * Popups that show a given message: 40 is the waiting screen of an upload with only abort, 41
     * shows a server or network message, 43 an error and 50 the top list text; message is not used
     * for 40.
     */
    private void showTextPopup(byte type, String message) {
        // Info popup, that shows a given message
        if(type == 40) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(108), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(108), "popupScreen");
            }
            popupScreen.addCommand(abortCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, Messages.getText(69), "/bgPopup2.png", Messages.getText(108), "", Messages.getText(109), 0, this, null, abortCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)40);
        } else if(type == 41) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(108), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(108), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, message, "/bgPopup2.png", Messages.getText(108), "", Messages.getText(30), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)41);
        } else if(type == 43) {
            if(popupScreen == null) {
                popupScreen = new Focusable("Error", ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, "Error", "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, message, "/bgPopup2.png", "Error", "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)43);
        } else if(type == 50) {
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(31), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(31), "popupScreen");
            }
            popupScreen.addCommand(continueCommand);
            popupScreen.setCommandListener(this);
            popup = new InfoItem(null, message, "/bgPopup2.png", Messages.getText(31), "", Messages.getText(106), 0, this, null, continueCommand, ImageLoader.stylePopupInfo);
            popupScreen.append(popup);
            switchDisplay(popupScreen, (byte)50);
        }
    }

    /**
     * Shows the right or wrong notice after an answer; iType 30, 31 and 32 belong to mental age,
     * training and challenge and are also the screen ids whose handlers go on when timeoutCommand
     * arrives.
     */
    private void showTimedPopup(boolean right, byte iType) {
        // Timed info popup after correct or wrong answer
        errorStep = 88881;
        if(iType == 30) {
            errorStep = 88882;
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(34), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(34), "popupScreen");
            }
            errorStep = 88883;
        } else if(iType == 31) {
            errorStep = 88884;
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(84), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(84), "popupScreen");
            }
            errorStep = 88885;
        } else if(iType == 32) {
            errorStep = 88886;
            if(popupScreen == null) {
                popupScreen = new Focusable(Messages.getText(95), ImageLoader.stylePopup);
            } else {
                setupScreen(popupScreen, Messages.getText(95), "popupScreen");
            }
            errorStep = 88887;
        }
        errorStep = 88888;
        popupScreen.addCommand(closeCommand);
        popupScreen.setCommandListener(this);
        errorStep = 88889;
        // The notice is built with 1500 and timeoutCommand, while closeCommand leaves the game for
        // a menu.
        if(right) {
            popup = new InfoItem(null, Messages.getText(126), "/bgPopup2.png", Messages.getText(44), Messages.getText(58), " ", 1500, this, timeoutCommand, closeCommand, ImageLoader.stylePopupInfo);
        } else {
            popup = new InfoItem(null, Messages.getText(102), "/bgPopup2.png", Messages.getText(44), Messages.getText(58), " ", 1500, this, timeoutCommand, closeCommand, ImageLoader.stylePopupInfo);
        }
        errorStep = 88890;
        popupScreen.append(popup);
        errorStep = 88891;
        switchDisplay(popupScreen, iType);
        errorStep = 88892;
    }

    /**
     * 15 is the training menu reached from the main menu and 48 the one reached from the highscore
     * menu; any other id returns at once so no screen is built under a wrong id.
     */
    private void showTrainingMenu(byte iType) {
        if(iType != 15 && iType != 48) {
            return;
        }
        // Training task category menu
        listScreen = new CommandConstants(Messages.getText(84), 3, ImageLoader.styleMenu);
        listScreen.setSelectCommand(selectCommand);
        listScreen.addCommand(backCommand);
        listScreen.setCommandListener(this);
        listScreen.append(Messages.getText(61), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(127), null, ImageLoader.styleListItem);
        // Reset every time the menu opens, so a training game always has 6 questions.
        maxQuestionsB = 6;
        switchDisplay(listScreen, iType);
    }

    /**
     * 16 leads to a training game and 44 to training highscores; clearing questionGenerator makes
     * the next training game build one for the chosen level.
     */
    private void showDifficultyMenu(byte iType) {
        if(iType != 16 && iType != 44) {
            return;
        }
        questionGenerator = null;
        listScreen = new CommandConstants(Messages.getText(49), 3, ImageLoader.styleChoice);
        listScreen.setSelectCommand(selectCommand);
        listScreen.addCommand(backCommand);
        listScreen.setCommandListener(this);
        listScreen.append(Messages.getText(139), null, ImageLoader.styleListItemAlt);
        listScreen.append(Messages.getText(55), null, ImageLoader.styleListItemAlt);
        listScreen.append(Messages.getText(141), null, ImageLoader.styleListItemAlt);
        listScreen.append(Messages.getText(79), null, ImageLoader.styleListItemAlt);
        switchDisplay(listScreen, iType);
    }

    /**
     * Shown as screen 17: index 0 opens mental age highscores, 1 the training menu 48 and 2
     * challenge highscores.
     */
    private void showCategoryMenu() {
        listScreen = new CommandConstants(Messages.getText(31), 3, ImageLoader.styleMenu);
        listScreen.setSelectCommand(selectCommand);
        listScreen.addCommand(backCommand);
        listScreen.setCommandListener(this);
        listScreen.append(Messages.getText(145), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(101), null, ImageLoader.styleListItem);
        listScreen.append(Messages.getText(10), null, ImageLoader.styleListItem);
        switchDisplay(listScreen, (byte)17);
    }

    /**
     * Central dispatcher for all screens and for calls from this class; it is synchronized so that
     * commands arriving from timers and the UI are handled one at a time. Any exception is caught
     * and printed, and the screen stays as it was.
     */
    public synchronized void commandAction(Command command, Displayable displayable) {
        // Asks for a collection before every command, as each step builds new screens and items.
        System.gc();
        if(true) {
            errorStep = 0;
            try {
                // screenId is the id of the screen last shown through switchDisplay, so the same
                // command means different things on different screens.
                switch(screenId) {
                    case 1: {
                        errorStep = 0;
                        if(command == continueCommand || command == leftCommand || command == rightCommand) {
                            errorStep = 1;
                            // Proceed to user data input on first launch
                            if(firstLaunch) {
                                restartFlag = true;
                                errorStep = 2;
                                showInputScreen((byte)5);
                                errorStep = 3;
                            } else {
                                showMainMenu();
                                errorStep = 4;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Leaving the start screen drops the start images; the background is never
                        // cached by loadImage, so no cache entry keeps it alive.
                        startBackground = null;
                        foregroundImage = null;
                        previousScreenId = -1;
                        errorStep = 5;
                        for(int i = 0; i < 10; i++) {
                            digitImages[i] = loadImage("/" + i + ".png");
                        }
                        if(command == startCommand) {
                            byte selectedIndex = (byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex();
                            errorStep = 6;
                            // Launch selected menu action
                            switch(selectedIndex) {
                                case 0: {
                                    // Mental age mode
                                    if(mainScreen == null) {
                                        mainScreen = new Focusable(null, ImageLoader.styleMain);
                                    }
                                    // modeIndex 1 marks mental age; the counters are reset only
                                    // when the intro popup 14 is confirmed, in case 14.
                                    modeIndex = 1;
                                    lastPlayTime = System.currentTimeMillis();
                                    errorStep = 7;
                                    totalPoints = 0;
                                    showPopupById((byte)14);
                                    questionGenerator = null;
                                    errorStep = 8;
                                    errorStep = 9;
                                    errorStep = 10;
                                    break;
                                }
                                case 1: {
                                    // Training mode
                                    if(mainScreen == null) {
                                        mainScreen = new Focusable(null, ImageLoader.styleMain);
                                    }
                                    errorStep = 11;
                                    modeIndex = 2;
                                    totalPoints = 0;
                                    showTrainingMenu((byte)15);
                                    questionGenerator = null;
                                    errorStep = 12;
                                    break;
                                }
                                case 2: {
                                    // Challenge mode
                                    if(mainScreen == null) {
                                        mainScreen = new Focusable(null, ImageLoader.styleMain);
                                    }
                                    errorStep = 13;
                                    modeIndex = 3;
                                    // A challenge starts at once with counter 1, zeroed totals and
                                    // zeroed category arrays.
                                    questionCounter = 1;
                                    totalPoints = 0;
                                    questionGenerator = null;
                                    for(int i = 0; i < 4; i++) {
                                        categoryPoints[i] = 0;
                                        categoryMaxPoints[i] = 0;
                                    }
                                    showQuestionScreen((byte)25);
                                    errorStep = 14;
                                    break;
                                }
                                case 3: {
                                    if(mainScreen == null) {
                                        mainScreen = new Focusable(null, ImageLoader.styleMain);
                                    }
                                    errorStep = 15;
                                    showCategoryMenu();
                                    errorStep = 16;
                                    break;
                                }
                                case 4: {
                                    // Application options menu
                                    if(mainScreen == null) {
                                        mainScreen = new Focusable(null, ImageLoader.styleMain);
                                    }
                                    errorStep = 17;
                                    showOptionsMenu();
                                    errorStep = 18;
                                    break;
                                }
                                case 5: {
                                    errorStep = 19;
                                    exitApp();
                                    errorStep = 20;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        errorStep = 23;
                        if(command == nextCommand) {
                            errorStep = 24;
                            timer.stop();
                            errorStep = 25;
                            errorStep = 26;
                            // Move to next question or show result
                            if(questionCounter <= maxQuestionsA + 1) {
                                if(currentQuestion.variant == -1) {
                                    questionCounter++;
                                }
                                errorStep = 27;
                                // The possible points grow by points * 10 before the answer is
                                // checked, so wrong answers still count toward the divisor of the
                                // result.
                                totalPoints += currentQuestion.points * 10;
                                errorStep = 28;
                                // "key" questions compare the pressed key with the expected answer
                                // parsed as an int, so the stored answer must be a number for this
                                // type.
                                if(currentQuestion.inputType.compareTo("key") == 0) {
                                    if(questionScreen.selectedKey == Integer.parseInt(currentQuestion.answer)) {
                                        // Output correct
                                        errorStep = 29;
                                        timer.stop();
                                        showTimedPopup(true, (byte)30);
                                        errorStep = 30;
                                        // Tick counts below 3 count as 0, so quick answers get
                                        // full points.
                                        int time = AnimatedCounterItem.getTickCount();
                                        if(time < 3) {
                                            time = 0;
                                        }
                                        // Points fall linearly with time down to half: a question
                                        // worth 2 with timeLimit 20 answered at tick 10 gives 2 *
                                        // (10 - 5 * 10 / 20) = 2 * 8 = 16 of a possible 20;
                                        // integer division rounds each step down.
                                        mentalPoints += currentQuestion.points * (10 - 5 * time / Math.abs(currentQuestion.timeLimit));
                                        errorStep = 32;
                                        errorStep = 33;
                                    } else {
                                        // Output wrong
                                        errorStep = 34;
                                        timer.stop();
                                        showTimedPopup(false, (byte)30);
                                        errorStep = 35;
                                    }
                                } else if(currentQuestion.inputType.compareTo("text") != 0 && currentQuestion.inputType.compareTo("numeric") != 0) {
                                    // A question of type "none" that is not part of a variant
                                    // chain is counted as right without checking; other such
                                    // questions move straight on while the counter is within the
                                    // limit, without a notice.
                                    if(currentQuestion.inputType.compareTo("none") == 0 && currentQuestion.variant == -1) {
                                        errorStep = 37;
                                        timer.stop();
                                        showTimedPopup(true, (byte)30);
                                        errorStep = 38;
                                        int time = AnimatedCounterItem.getTickCount();
                                        if(time < 3) {
                                            time = 0;
                                        }
                                        mentalPoints += currentQuestion.points * (10 - 5 * time / Math.abs(currentQuestion.timeLimit));
                                        errorStep = 40;
                                        errorStep = 41;
                                    } else if(questionCounter <= maxQuestionsA) {
                                        errorStep = 44;
                                        showQuestionScreen((byte)3);
                                        errorStep = 45;
                                    }
                                } else {
                                    if(mainScreen != null) {
                                        // The star key is sent to the screen and then 50 ms pass
                                        // before the field text is read.
                                        mainScreen.keyPressed(Canvas.KEY_STAR);
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch(InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    System.gc();
                                    // Case differences are allowed
                                    if((answerField.getText().trim().toUpperCase()).compareTo((currentQuestion.answer.toUpperCase())) == 0) {
                                        errorStep = 37;
                                        timer.stop();
                                        showTimedPopup(true, (byte)30);
                                        errorStep = 38;
                                        int time = AnimatedCounterItem.getTickCount();
                                        if(time < 3) {
                                            time = 0;
                                        }
                                        mentalPoints += currentQuestion.points * (10 - 5 * time / Math.abs(currentQuestion.timeLimit));
                                        errorStep = 40;
                                        errorStep = 41;
                                    } else {
                                        errorStep = 42;
                                        timer.stop();
                                        showTimedPopup(false, (byte)30);
                                        errorStep = 43;
                                    }
                                }
                            } else {
                                errorStep = 46;
                                // Once the counter is beyond the limit, nextCommand shows the
                                // result popup 22 and drops the generator.
                                showPopupById((byte)22);
                                questionGenerator = null;
                                errorStep = 47;
                            }
                            errorStep = 48;
                        } else if(command == hintCommand) {
                            errorStep = 49;
                            showPopupById((byte)7);
                            errorStep = 50;
                        }
                        break;
                    }
                    case 4: {
                        errorStep = 59;
                        // On the result screen, home and back lead to the highscore menu when the
                        // results were opened from it (17); otherwise home leads to the main menu.
                        if(command == homeCommand) {
                            errorStep = 60;
                            if(previousScreenId == 17) {
                                errorStep = 61;
                                showCategoryMenu();
                                errorStep = 62;
                            } else {
                                errorStep = 63;
                                showMainMenu();
                                errorStep = 64;
                            }
                        } else if(command == backCommand) {
                            errorStep = 65;
                            if(previousScreenId == 17) {
                                errorStep = 66;
                                showCategoryMenu();
                                errorStep = 67;
                            }
                            errorStep = 68;
                        } else if(command == nextCommand) {
                            errorStep = 69;
                            // next after training shows training highscores and after challenge
                            // shows challenge highscores; previousScreenId was set to 23 or 25
                            // right after showResultScreen for this test.
                            if(previousScreenId == 23) {
                                errorStep = 787887878;
                                questionGenerator = null;
                                errorStep = 70;
                                showHighscoreScreen(false, (byte)33);
                                errorStep = 71;
                            } else if(previousScreenId == 25) {
                                errorStep = 73;
                                showHighscoreScreen(false, (byte)47);
                                errorStep = 74;
                            } else if(previousScreenId == 17) {
                                errorStep = 75;
                                showCategoryMenu();
                                errorStep = 76;
                            }
                        }
                        errorStep = 777;
                        break;
                    }
                    case 5: {
                        errorStep = 78;
                        // The typed name replaces userName, then the age screen follows.
                        if(command == okCommand) {
                            errorStep = 79;
                            mainScreen.keyPressed(Canvas.KEY_STAR);
                            userName = inputField.getText().trim();
                            errorStep = 80;
                            showInputScreen((byte)6);
                        } else if(command == backCommand) {
                            errorStep = 82;
                            showOptionsMenu();
                            errorStep = 83;
                        } else if(command == deleteCommand) {
                            // Delete from the end by one character
                            errorStep = 84;
                            // Deletes the last character if there is one; an empty field is left
                            // as it is.
                            if(inputField.size() > 0) {
                                errorStep = 85;
                                inputField.delete(inputField.size() - 1, 1);
                                errorStep = 86;
                                inputField.resetCaret();
                                errorStep = 87;
                            }
                            errorStep = 88;
                        } else if(command == exitCommand) {
                            errorStep = 89;
                            exitApp();
                            errorStep = 90;
                        }
                        errorStep = 91;
                        break;
                    }
                    case 6: {
                        // The ok command exists only while the field holds text, which
                        // onTextChanged ensures before parseInt runs.
                        if(command == okCommand) {
                            mainScreen.keyPressed(Canvas.KEY_STAR);
                            inputAge = Integer.parseInt(inputField.getText().trim());
                            age = inputAge;
                            if(firstLaunch) {
                                // A first launch writes a new record; firstLaunch turns false only
                                // when that write succeeds, so a failed write repeats first-launch
                                // behaviour on the next start.
                                if(resetRecordStore()) {
                                    firstLaunch = false;
                                }
                                showMainMenu();
                            } else {
                                showOptionsMenu();
                            }
                        } else if(command == backCommand) {
                            // Keeps the typed age even when going back, so the age screen is
                            // pre-filled next time; a text that is not a number is only printed.
                            try {
                                mainScreen.keyPressed(Canvas.KEY_STAR);
                                inputAge = Integer.parseInt(inputField.getText().trim());
                            } catch(NumberFormatException e) {
                                e.printStackTrace();
                            }
                            showInputScreen((byte)5);
                        } else if(command == deleteCommand) {
                            // Delete from the end by one character
                            if(inputField.size() > 0) {
                                inputField.delete(inputField.size() - 1, 1);
                                inputField.resetCaret();
                            }
                        } else if(command == exitCommand) {
                            exitApp();
                        }
                        break;
                    }
                    case 7: {
                        if(command == continueCommand) {
                            errorStep = 7004;
                            // Marks the hint popup as the previous screen so showQuestionScreen
                            // resumes the question instead of building a new one.
                            previousScreenId = 7;
                            showQuestionScreen((byte)3);
                            errorStep = 7005;
                        }
                        break;
                    }
                    case 10: {
                        if(command == selectCommand) {
                            switch((byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex()) {
                                case 0: {
                                    previousScreenId = 10;
                                    showCategoryMenu();
                                    break;
                                }
                                case 1: {
                                    previousScreenId = 10;
                                    String tutorialUrl = "http://www.quizgate.example";
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if(command == backCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    case 11:
                    case 12: {
                        if(command == continueCommand) {
                            showOptionsMenu();
                        }
                        break;
                    }
                    case 13: {
                        // Index 3 does not exist in the three-entry options menu, so only indices
                        // 0 to 2 lead anywhere.
                        if(command == selectCommand) {
                            byte optionsIndex = (byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex();
                            switch(optionsIndex) {
                                case 0: {
                                    showInputScreen((byte)5);
                                    break;
                                }
                                case 1: {
                                    showPopupById((byte)11);
                                    break;
                                }
                                case 2: {
                                    showPopupById((byte)12);
                                    break;
                                }
                                case 3: {
                                    String tutorialUrl = "http://www.quizgate.example";
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if(command == backCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    case 14: {
                        if(command == continueCommand) {
                            errorStep = 7006;
                            // Confirming the intro popup starts the mental age game with fresh
                            // counters.
                            questionCounter = 1;
                            mentalPoints = 0;
                            totalPoints = 0;
                            showQuestionScreen((byte)3);
                            errorStep = 7007;
                        }
                        break;
                    }
                    case 15: {
                        if(command == selectCommand) {
                            selectedCategory = (byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex();
                            showDifficultyMenu((byte)16);
                        } else if(command == backCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    case 16: {
                        // Reset before the level is read so showQuestionScreen takes the building
                        // branch and not the resume branch.
                        previousScreenId = -1;
                        if(command == selectCommand) {
                            selectedLevel = (byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex();
                            questionCounter = 1;
                            trainingPoints = 0;
                            totalPoints = 0;
                            errorStep = 7008;
                            showQuestionScreen((byte)23);
                            errorStep = 7009;
                        } else if(command == backCommand) {
                            showTrainingMenu((byte)15);
                        }
                        break;
                    }
                    case 17: {
                        // Records 17 as the previous screen so the following screens offer back to
                        // this menu.
                        if(command == selectCommand) {
                            byte categorySelectedIndex = (byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex();
                            previousScreenId = 17;
                            switch(categorySelectedIndex) {
                                case 0: {
                                    // Mental age highscores open only once a score has been
                                    // stored; otherwise popup 29 is shown, whose continue returns
                                    // here.
                                    if(mentalAgeScores != null && mentalAgeScores[0] != -1) {
                                        modeIndex = 1;
                                        showHighscoreScreen(true, (byte)46);
                                        break;
                                    }
                                    showPopupById((byte)29);
                                    break;
                                }
                                case 1: {
                                    modeIndex = 2;
                                    showTrainingMenu((byte)48);
                                    break;
                                }
                                case 2: {
                                    // Challenge highscores need a stored best total above -1;
                                    // otherwise popup 28 is shown.
                                    if(challengeScores[0] > -1) {
                                        modeIndex = 3;
                                        showHighscoreScreen(true, (byte)47);
                                        break;
                                    }
                                    showPopupById((byte)28);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if(command == backCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    case 21: {
                        if(command == continueCommand) {
                            showInputScreen((byte)5);
                        }
                        break;
                    }
                    case 22: {
                        if(command == continueCommand) {
                            modeIndex = 1;
                            showHighscoreScreen(false, (byte)46);
                        } else if(command == skipCommand) {
                            // skip shows the same popup again.
                            switchDisplay(popupScreen, (byte)22);
                        }
                        break;
                    }
                    case 23: {
                        errorStep = 7020;
                        if(command == nextCommand) {
                            errorStep = 7021;
                            timer.stop();
                            errorStep = 7022;
                            errorStep = 7023;
                            // Same counting as the mental age game, with maxQuestionsB as the
                            // limit (6 counted questions).
                            if(questionCounter <= maxQuestionsB + 1) {
                                errorStep = 7024;
                                if(currentQuestion.variant == -1) {
                                    questionCounter++;
                                }
                                errorStep = 7025;
                                totalPoints += currentQuestion.points * 10;
                                errorStep = 7026;
                                if(currentQuestion.inputType.compareTo("key") == 0) {
                                    errorStep = 7027;
                                    if(questionScreen.selectedKey == Integer.parseInt(currentQuestion.answer)) {
                                        errorStep = 7028;
                                        // Output correct
                                        timer.stop();
                                        showTimedPopup(true, (byte)31);
                                        errorStep = 7029;
                                        int time = AnimatedCounterItem.getTickCount();
                                        if(time < 3) {
                                            time = 0;
                                        }
                                        trainingPoints += currentQuestion.points * (10 - 5 * time / Math.abs(currentQuestion.timeLimit));
                                        errorStep = 7031;
                                    } else {
                                        errorStep = 7032;
                                        // Output wrong
                                        timer.stop();
                                        showTimedPopup(false, (byte)31);
                                        errorStep = 7033;
                                    }
                                } else if(currentQuestion.inputType.compareTo("text") != 0 && currentQuestion.inputType.compareTo("numeric") != 0) {
                                    errorStep = 7040;
                                    if(questionCounter <= maxQuestionsB) {
                                        showQuestionScreen((byte)23);
                                    } else {
                                        timer.stop();
                                        // Show result
                                        showResultScreen();
                                        // switchDisplay inside showResultScreen overwrites
                                        // previousScreenId, so 23 is set afterwards for the next
                                        // handler on screen 4 to find.
                                        previousScreenId = 23;
                                        questionGenerator = null;
                                    }
                                    errorStep = 7041;
                                } else {
                                    errorStep = 7034;
                                    if(mainScreen != null) {
                                        mainScreen.keyPressed(Canvas.KEY_STAR);
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch(InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    System.gc();
                                    if((answerField.getText().trim().toUpperCase()).compareTo((currentQuestion.answer.toUpperCase())) == 0) {
                                        // Output correct
                                        errorStep = 7035;
                                        timer.stop();
                                        showTimedPopup(true, (byte)31);
                                        int time = AnimatedCounterItem.getTickCount();
                                        if(time < 3) {
                                            time = 0;
                                        }
                                        trainingPoints += currentQuestion.points * (10 - 5 * time / Math.abs(currentQuestion.timeLimit));
                                        errorStep = 7037;
                                    } else {
                                        // Output wrong
                                        errorStep = 7038;
                                        timer.stop();
                                        showTimedPopup(false, (byte)31);
                                        errorStep = 7039;
                                    }
                                }
                            }
                        } else if(command == hintCommand) {
                            showPopupById((byte)24);
                        }
                        break;
                    }
                    case 24: {
                        if(command == continueCommand) {
                            errorStep = 7001;
                            previousScreenId = 24;
                            showQuestionScreen((byte)23);
                            errorStep = 7002;
                        }
                        break;
                    }
                    case 25: {
                        errorStep = 3330;
                        if(command == nextCommand) {
                            errorStep = 3331;
                            timer.stop();
                            errorStep = 3332;
                            if(questionCounter <= maxQuestionsC + 1) {
                                errorStep = 3333;
                                if(currentQuestion.variant == -1) {
                                    questionCounter++;
                                }
                                // Add points to category score
                                errorStep = 33331;
                                // Challenge adds the possible points both to the question's
                                // category and to the grand total; categoryIndex 0 or above 4
                                // would fall outside the array and end in the catch block.
                                categoryMaxPoints[currentQuestion.categoryIndex - 1] += currentQuestion.points * 10;
                                // Add points to total score
                                errorStep = 33332;
                                totalPoints += currentQuestion.points * 10;
                                errorStep = 33335;
                                // Unlike the other modes, a null input type is allowed here and
                                // falls through to the next question or the result.
                                if(currentQuestion.inputType != null && currentQuestion.inputType.compareTo("key") == 0) {
                                    if(questionScreen.selectedKey == Integer.parseInt(currentQuestion.answer)) {
                                        // Output correct
                                        errorStep = 3334;
                                        timer.stop();
                                        showTimedPopup(true, (byte)32);
                                        int time = AnimatedCounterItem.getTickCount();
                                        if(time < 3) {
                                            time = 0;
                                        }
                                        categoryPoints[currentQuestion.categoryIndex - 1] += currentQuestion.points * (10 - 5 * time / Math.abs(currentQuestion.timeLimit));
                                        errorStep = 3335;
                                    } else {
                                        // Output wrong
                                        timer.stop();
                                        showTimedPopup(false, (byte)32);
                                    }
                                } else if(currentQuestion.inputType != null && (currentQuestion.inputType.compareTo("text") == 0 || currentQuestion.inputType.compareTo("numeric") == 0)) {
                                    if(mainScreen != null) {
                                        mainScreen.keyPressed(Canvas.KEY_STAR);
                                    }
                                    try {
                                        Thread.sleep(50);
                                    } catch(InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    System.gc();
                                    if((answerField.getText().trim().toUpperCase()).compareTo((currentQuestion.answer.toUpperCase())) == 0) {
                                        // Output correct
                                        timer.stop();
                                        showTimedPopup(true, (byte)32);
                                        errorStep = 3336;
                                        int time = AnimatedCounterItem.getTickCount();
                                        if(time < 3) {
                                            time = 0;
                                        }
                                        categoryPoints[currentQuestion.categoryIndex - 1] += currentQuestion.points * (10 - 5 * time / Math.abs(currentQuestion.timeLimit));
                                        errorStep = 3337;
                                    } else {
                                        // Output wrong
                                        timer.stop();
                                        showTimedPopup(false, (byte)32);
                                    }
                                } else if(questionCounter <= maxQuestionsC) {
                                    errorStep = 3338;
                                    showQuestionScreen((byte)25);
                                } else {
                                    errorStep = 3339;
                                    timer.stop();
                                    // Set before showResultScreen because that method uses
                                    // previousScreenId 25 to choose the challenge branch.
                                    previousScreenId = 25;
                                    showResultScreen();
                                }
                            }
                            errorStep = 3340;
                        } else if(command == hintCommand) {
                            showPopupById((byte)26);
                        }
                        break;
                    }
                    case 26: {
                        if(command == continueCommand) {
                            errorStep = 3345;
                            previousScreenId = 26;
                            showQuestionScreen((byte)25);
                            errorStep = 3346;
                        }
                        break;
                    }
                    case 27: {
                        if(command == continueCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    case 28:
                    case 29: {
                        if(command == continueCommand) {
                            showCategoryMenu();
                        }
                        break;
                    }
                    case 30: {
                        errorStep = 51;
                        // The timeout after a notice shows the next question while the counter is
                        // within the limit, else the result popup 22.
                        if(command == timeoutCommand) {
                            errorStep = 52;
                            if(questionCounter <= maxQuestionsA) {
                                errorStep = 54444;
                                showQuestionScreen((byte)3);
                                errorStep = 54445;
                            } else {
                                errorStep = 55;
                                showPopupById((byte)22);
                                questionGenerator = null;
                                errorStep = 56;
                            }
                        } else if(command == closeCommand) {
                            errorStep = 57;
                            showMainMenu();
                            errorStep = 58;
                        }
                        break;
                    }
                    case 31: {
                        errorStep = 7042;
                        if(command == timeoutCommand) {
                            errorStep = 7043;
                            if(questionCounter <= maxQuestionsB) {
                                errorStep = 7044;
                                showQuestionScreen((byte)23);
                                errorStep = 7045;
                            } else {
                                errorStep = 7046;
                                // As in case 23, the previous id is set after showResultScreen so
                                // screen 4's next command sees the training flow.
                                showResultScreen();
                                errorStep = 7047;
                                previousScreenId = 23;
                                errorStep = 7048;
                            }
                            errorStep = 7049;
                        } else if(command == closeCommand) {
                            showTrainingMenu((byte)15);
                        }
                        break;
                    }
                    case 32: {
                        if(command == timeoutCommand) {
                            errorStep = 3341;
                            if(questionCounter <= maxQuestionsC) {
                                errorStep = 3342;
                                showQuestionScreen((byte)25);
                            } else {
                                errorStep = 3343;
                                showResultScreen();
                                // Set after the result is shown so screen 4's next command leads
                                // to the challenge highscores.
                                previousScreenId = 25;
                            }
                        } else if(command == closeCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    case 33: {
                        // On training highscores, home returns to the difficulty menu 16 for a new
                        // game and back to training menu 48.
                        if(command == homeCommand) {
                            showDifficultyMenu((byte)16);
                        } else if(command == backCommand) {
                            showTrainingMenu((byte)48);
                        }
                        break;
                    }
                    case 34: {
                        errorStep = 92;
                        if(command == okCommand) {
                            errorStep = 101;
                            mainScreen.keyPressed(Canvas.KEY_STAR);
                            password = inputField.getText().trim();
                            errorStep = 103;
                            // 37 is not the id of any shown screen; it only makes later tests for
                            // 17 and 25 fail.
                            previousScreenId = 37;
                            errorStep = 116;
                            showTextPopup((byte)40, "");
                            errorStep = 117;
                            // The waiting popup is shown first and the request then starts; its
                            // end arrives later on screen 40 through httpClient.backCommand.
                            submitHighscore(false);
                            errorStep = 118;
                        } else if(command == backCommand) {
                            errorStep = 119;
                            showInputScreen((byte)49);
                            errorStep = 120;
                        } else if(command == deleteCommand) {
                            errorStep = 121;
                            if(inputField.size() > 0) {
                                errorStep = 122;
                                inputField.delete(inputField.size() - 1, 1);
                                errorStep = 123;
                                inputField.resetCaret();
                                errorStep = 124;
                            }
                            errorStep = 125;
                        }
                        errorStep = 126;
                        break;
                    }
                    case 38: {
                        if(command == continueCommand) {
                            showInputScreen((byte)49);
                        }
                        break;
                    }
                    case 39: {
                        if(command == skipCommand) {
                            // -1 makes screen 40 show server messages to the user; with a known
                            // alternate name the upload starts at once, otherwise that name is
                            // asked for first.
                            networkState = -1;
                            if(alternateUserName != null && alternateUserName.compareTo("") != 0) {
                                showTextPopup((byte)40, "");
                                submitHighscore(false);
                            } else {
                                showInputScreen((byte)49);
                            }
                        } else if(command == helpCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    case 40: {
                        if(command == abortCommand) {
                            try {
                                // Resets the client before leaving, so the next upload starts from
                                // state 0.
                                httpClient.reset();
                                showMainMenu();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        } else if(command == httpClient.backCommand) {
                            byte state = httpClient.getState();
                            if(networkState == 1) {
                                networkState = 2;
                            }
                            // 2: response received, 4: failed with exception, 3: HTTP error
                            if(state == 2) {
                                // Each key is read from the last message received; an "error" text
                                // is shown only when networkState is -1 and otherwise marks the
                                // state as 3.
                                String error = (String)((Hashtable)httpClient.messages.lastElement()).get("error");
                                if(error != null && !error.trim().equals("")) {
                                    if(networkState == -1) {
                                        showTextPopup((byte)41, error);
                                    }
                                    if(networkState > -1) {
                                        networkState = 3;
                                    }
                                }
                                String uploadInfo = (String)((Hashtable)httpClient.messages.lastElement()).get("text");
                                if(uploadInfo != null && !uploadInfo.trim().equals("") && networkState == -1 && previousScreenId != 17) {
                                    showTextPopup((byte)41, uploadInfo);
                                }
                                // A non-empty "altusername" is taken as the new upload name and
                                // sets hasAlternateUser, which screen 41 uses to ask for the name
                                // again.
                                String altUserName = (String)((Hashtable)httpClient.messages.lastElement()).get("altusername");
                                if(altUserName != null && !altUserName.trim().equals("")) {
                                    alternateUserName = altUserName;
                                    hasAlternateUser = true;
                                } else {
                                    hasAlternateUser = false;
                                }
                                String topList = (String)((Hashtable)httpClient.messages.lastElement()).get("toplist");
                                if(topList != null && !topList.trim().equals("")) {
                                    topListNames = topList;
                                } else {
                                    topListNames = null;
                                }
                                String topPts = (String)((Hashtable)httpClient.messages.lastElement()).get("toppts");
                                if(topPts != null && !topPts.trim().equals("")) {
                                    topListScores = topPts;
                                } else {
                                    topListScores = null;
                                }
                                // Coming from the highscore menu the top list is shown at once;
                                // the lines are built from names and scores split on the pilcrow,
                                // so "A¶B" with "30¶20" gives lines "1. A 30" and "2. B 20", each
                                // followed by text 131.
                                if(previousScreenId == 17) {
                                    if(topListNames != null && topListScores != null) {
                                        String[] names = TextWrap.split(topListNames, '¶');
                                        String[] points = TextWrap.split(topListScores, '¶');
                                        String response = "";
                                        for(int i = 0; i < names.length; i++) {
                                            response = response.concat("\n" + (i + 1) + ". ")
                                                    .concat(names[i] + " ")
                                                    .concat(points[i] + " " + Messages.getText(131));
                                        }
                                        showTextPopup((byte)50, response);
                                    } else {
                                        showMainMenu();
                                    }
                                }
                            } else if(state == 4) {
                                String errorMsg = "";
                                networkState = 3;
                                if(httpClient.lastException instanceof IOException) {
                                    errorMsg = "Connection error \n" + httpClient.lastException.getClass().getName() + "\n" + httpClient.lastException.getMessage();
                                } else if(httpClient.lastException != null) {
                                    errorMsg = errorMsg + httpClient.lastException.getClass().getName();
                                    if(httpClient.lastException.getMessage() != null) {
                                        errorMsg = errorMsg + "\n" + httpClient.lastException.getClass().getName();
                                    }
                                }
                                // State 4 shows the generic text 18 and state 3 the HTTP response
                                // code; both set networkState to 3.
                                showTextPopup((byte)41, Messages.getText(18));
                            } else if(state == 3) {
                                String errorMsg = "Http Error " + httpClient.responseCode;
                                networkState = 3;
                                showTextPopup((byte)41, errorMsg);
                            }
                        }
                        break;
                    }
                    case 41: {
                        // Network error or server message
                        if(command == continueCommand) {
                            try {
                                httpClient.reset();
                                // After a skipped-then-sent upload (networkState -1) the top list
                                // is shown if both lists arrived, else the main menu.
                                if(networkState == -1) {
                                    // Show top list info
                                    if(topListNames != null && topListScores != null) {
                                        String[] names = TextWrap.split(topListNames, '¶');
                                        String[] points = TextWrap.split(topListScores, '¶');
                                        String response = "";
                                        for(int i = 0; i < names.length; i++) {
                                            response = response.concat("\n" + (i + 1) + ". ")
                                                    .concat(names[i] + " ")
                                                    .concat(points[i] + " " + Messages.getText(131));
                                        }
                                        showTextPopup((byte)50, response);
                                    } else {
                                        showMainMenu();
                                    }
                                } else {
                                    // Otherwise a reply naming an alternate user asks for the name
                                    // again; after a challenge the top list is shown, and any
                                    // failure here returns to the main menu.
                                    if(hasAlternateUser) {
                                        showInputScreen((byte)49);
                                    } else if(previousScreenId == 25) {
                                        // Show top list
                                        if(topListNames != null && topListScores != null) {
                                            String[] names = TextWrap.split(topListNames, '¶');
                                            String[] points = TextWrap.split(topListScores, '¶');
                                            String response = "";
                                            for(int i = 0; i < names.length; i++) {
                                                response = response.concat("\n" + (i + 1) + ". ")
                                                        .concat(names[i] + " ")
                                                        .concat(points[i] + " " + Messages.getText(131));
                                            }
                                            showTextPopup((byte)50, response);
                                        } else {
                                            showMainMenu();
                                        }
                                    } else {
                                        showMainMenu();
                                    }
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                showMainMenu();
                            }
                        }
                        break;
                    }
                    case 44: {
                        previousScreenId = -1;
                        if(command == selectCommand) {
                            selectedLevel = (byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex();
                            boolean existing = false;
                            errorStep = 1982;
                            for(int i = 0; i > -1; i--) {
                                // Runs once for index 0: a stored best (not -1) for the chosen
                                // column opens the training highscores, otherwise popup 45 asks
                                // the user to play first.
                                if(trainingBest[i][selectedCategory * 4 + selectedLevel] != -1) {
                                    errorStep = 1983;
                                    showHighscoreScreen(true, (byte)33);
                                    existing = true;
                                    break;
                                }
                            }
                            errorStep = 1984;
                            if(!existing) {
                                // Show info and ask to play first
                                showPopupById((byte)45);
                            }
                            errorStep = 7009;
                        } else if(command == backCommand) {
                            showCategoryMenu();
                        }
                        break;
                    }
                    case 45: {
                        if(command == continueCommand) {
                            showTrainingMenu((byte)48);
                        }
                        break;
                    }
                    case 46:
                    case 47: {
                        // Both cases share this block, so screenId tells them apart: home after
                        // challenge highscores offers the upload, home after mental age goes to
                        // the main menu.
                        if(command == homeCommand && screenId == 47) {
                            // Offer the upload after a finished challenge
                            showPopupById((byte)39);
                        } else if(command == homeCommand) {
                            showMainMenu();
                        } else if(command == backCommand) {
                            showCategoryMenu();
                        }
                        break;
                    }
                    case 48: {
                        if(command == selectCommand) {
                            selectedCategory = (byte)((CommandConstants)Navigator.getCurrent(Display.getDisplay(this))).getSelectedIndex();
                            showDifficultyMenu((byte)44);
                        } else if(command == backCommand) {
                            showCategoryMenu();
                        }
                        break;
                    }
                    case 49: {
                        errorStep = 92;
                        if(command == okCommand) {
                            errorStep = 93;
                            mainScreen.keyPressed(Canvas.KEY_STAR);
                            // The typed name is the upload name; the password screen 34 follows.
                            alternateUserName = inputField.getText().trim();
                            errorStep = 94;
                            showInputScreen((byte)34);
                        } else if(command == deleteCommand) {
                            // Delete from the end by one character
                            errorStep = 84;
                            if(inputField.size() > 0) {
                                errorStep = 85;
                                inputField.delete(inputField.size() - 1, 1);
                                errorStep = 86;
                                inputField.resetCaret();
                                errorStep = 87;
                            }
                            errorStep = 88;
                        } else if(command == cancelCommand || command == exitCommand) {
                            errorStep = 89;
                            showMainMenu();
                            errorStep = 90;
                        }
                        errorStep = 91;
                        break;
                    }
                    case 50: {
                        if(command == continueCommand) {
                            showMainMenu();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Remembers how far the last command got without an exception, printed with the
                // step of a later failure.
                lastErrorCode = errorStep;
            } catch(Exception e) {
                System.out.println("Screen id : " + screenId + " erorr no: " + errorStep + " / " + lastErrorCode + " err type: " + e);
            }
        }
        // After next or timeout the thread waits 100 ms before returning.
        if(command == nextCommand || command == timeoutCommand) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the score or, with upgradeUser true, a fixed request through httpClient; the result is
     * reported back through commandAction on screen 40.
     */
    private void submitHighscore(boolean upgradeUser) {
        if(httpClient == null) {
            httpClient = new HttpMessenger(null);
            httpClient.setCommandListener(this);
        }
        // State 0: connection ready
        if(httpClient.getState() != 0) {
            httpClient.reset();
        }
        if(httpClient.getState() == 0) {
            String localeCode = getLocaleCode();
            if(!upgradeUser) {
                int points = 0;
                // Sums the challenge points of categories that had questions; the sum is passed as
                // a char, which holds 0 to 65535.
                for(int i = 0; i < 4; i++) {
                    if(categoryMaxPoints[i] > 0) {
                        points += categoryPoints[i];
                    }
                }
                try {
                    // The age is sent as a Byte parsed from its text, so it must lie from -128 to
                    // 127; a value outside that range throws NumberFormatException, which is not
                    // caught here and reaches commandAction's catch block.
                    httpClient.uploadScore("24.1", getAppProperty("MIDlet-Version"), localeCode, 0, "somebrand", alternateUserName, password, (char)points, country, "" + sessionTime, region, new Byte(Byte.parseByte("" + age)));
                } catch(IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    httpClient.uploadScore("24.1", getAppProperty("MIDlet-Version"), localeCode, 0, "somebrand", "highscore", "SECRET_PLACEHOLDER", '0', "", "", "", new Byte(Byte.parseByte("0")));
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            // Post highscore to url
            httpClient.startRequest("http://gate.quizgate.example/Stub", "POST", "application/octet-stream");
        } else {
            System.out.println("the connection is not ready");
        }
    }

    /**
     * Every screen change goes through here so screenId and previousScreenId stay in step with
     * what is shown; commandAction depends on that.
     */
    private void switchDisplay(Displayable screen, byte id) {
        errorStep = 1222222220;
        errorStep = 1222222221;
        // The old id becomes the previous one before the new id is stored; handlers that need a
        // different previous id must set it after this call.
        previousScreenId = screenId;
        errorStep = 1222222222;
        screenId = id;
        errorStep = 1222222223;
        display = Display.getDisplay(this);
        errorStep = 1222222224;
        // A screen already on display is not set again but notified, so a cleared and refilled
        // screen object repaints its new content.
        if(screen != Navigator.getCurrent(display)) {
            Navigator.setCurrent(display, screen);
            errorStep = 1222222225;
        } else if(screen instanceof Focusable) {
            ((Focusable)screen).showNotify();
        }
    }

    public void pauseApp() {

    }

    /**
     * Saves the state and ends the MIDlet by the same path as the exit commands.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        System.out.println("Screen id : " + screenId + " erorr: " + errorStep + " / " + lastErrorCode);
        exitApp();
    }

    /**
     * Writes the record before notifyDestroyed, since nothing runs after it.
     */
    private void exitApp() {
        System.out.println("Screen id : " + screenId + " erorr: " + errorStep + " / " + lastErrorCode);
        saveGameState();
        notifyDestroyed();
    }

    /**
     * Returns each image from the cache after the first load, except the start background, which
     * is created fresh every time. Any failure gives a blank 10 by 10 image instead of an
     * exception, so callers always get an image.
     */
    public static Image loadImage(String fptr) throws IOException {
        try {
            if(fptr.compareTo("/bgStartScreen.png") != 0) {
                if(imageCache.get(fptr) == null) {
                    Image img = Image.createImage(fptr);
                    imageCache.put(fptr, img);
                    return img;
                } else
                    return (Image)imageCache.get(fptr);
            } else
                return Image.createImage(fptr);
        } catch(Exception e) {
            return Image.createImage(10, 10);
        }
    }

    /**
     * Opens the "drbrain" store without creating it; a missing store means a first launch.
     * Otherwise it reads the first record in the field order written by saveGameState and
     * resetRecordStore.
     */
    private void loadGameState() {
        RecordStore dbStore = null;
        DataInputStream inputStream = null;
        try {
            // Finding the store is enough to mark the app as launched before, even if reading the
            // record then fails.
            dbStore = RecordStore.openRecordStore("drbrain", false);
            firstLaunch = false;
        } catch(RecordStoreNotFoundException e) {
            e.printStackTrace();
            firstLaunch = true;
            return;
        } catch(Exception e) {
            firstLaunch = true;
            return;
        }

        try {
            // Only the first enumerated record is read; the record holds every value and is never
            // split.
            RecordEnumeration recordEnum = dbStore.enumerateRecords(null, null, false);
            ByteArrayInputStream bais = new ByteArrayInputStream(recordEnum.nextRecord());
            recordEnum.destroy();
            inputStream = new DataInputStream(bais);
            // Stored as an int, cast back to a byte index.
            languageIndex = (byte) inputStream.readInt();
            userName = inputStream.readUTF();
            password = inputStream.readUTF();
            age = inputStream.readInt();
            country = inputStream.readUTF();
            sessionTime = inputStream.readLong();
            region = inputStream.readUTF();
            challengeScores[0] = inputStream.readInt();
            for(int i = 0; i < 5; i++) {
                challengeResults[i] = inputStream.readInt();
            }
            for(int i = 0; i < 1; i++) {
                mentalAgeScores[i] = inputStream.readInt();
                mentalAgeTimes[i] = inputStream.readLong();
            }
            for(int i = 0; i < 5; i++) {
                mentalAgeResults[i] = inputStream.readInt();
                mentalAgeResultTimes[i] = inputStream.readLong();
            }
            lastPlayTime = inputStream.readLong();
            for(int i = 0; i < 1; i++) {
                for(int j = 0; j < 8; j++) {
                    trainingBest[i][j] = inputStream.readInt();
                }
            }
            for(int i = 0; i < 5; i++) {
                for(int j = 0; j < 8; j++) {
                    trainingHighscores[i][j] = inputStream.readInt();
                }
            }
            alternateUserName = inputStream.readUTF();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the store in all cases; values read before an exception stay set while
                // the rest keep their former values.
                dbStore.closeRecordStore();
            } catch(RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch(RecordStoreException e) {
                e.printStackTrace();
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the store, writes a first record with the profile values and -1 in every score slot,
     * and sets the in-memory score arrays to -1 to match. Returns true only when all of this
     * succeeded.
     */
    private boolean resetRecordStore() {
        RecordStore dbStore = null;
        errorStep = 6900;
        try {
            // true creates the store if it does not exist yet.
            dbStore = RecordStore.openRecordStore("drbrain", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(bos);
            errorStep = 6901;
            outputStream.writeInt(languageIndex);
            // userName is written without a null check; a null name makes writeUTF throw, so false
            // is returned and firstLaunch stays true.
            outputStream.writeUTF(userName);
            if(password != null) {
                outputStream.writeUTF(password);
            } else {
                outputStream.writeUTF("");
            }
            outputStream.writeInt(age);
            if(country != null) {
                outputStream.writeUTF(country);
            } else {
                outputStream.writeUTF("");
            }
            outputStream.writeLong(sessionTime);
            if(region != null) {
                outputStream.writeUTF(region);
            } else {
                outputStream.writeUTF("");
            }
            // The -1 values follow the read order of loadGameState: the best challenge total, then
            // five challenge results, then mental age scores and results with their times and the
            // last play time.
            outputStream.writeInt(-1);

            for(int i = 0; i < 5; i++) {
                outputStream.writeInt(-1);
            }
            errorStep = 6902;
            for(int i = 0; i < 1; i++) {
                outputStream.writeInt(-1);
                outputStream.writeLong(-1);
            }
            for(int i = 0; i < 5; i++) {
                outputStream.writeInt(-1);
                outputStream.writeLong(-1);
            }
            outputStream.writeLong(-1);
            errorStep = 6903;
            // 8 * 6 = 48 ints cover the 8 best training values followed by the 5 × 8 training
            // histories.
            for(int i = 0; i < 8 * 6; i++) {
                outputStream.writeInt(-1);
            }
            outputStream.writeUTF("");
            errorStep = 6904;
            // The arrays in memory are set to the same -1 values that were written.
            challengeScores[0] = -1;
            for(int i = 0; i < 5; i++) {
                challengeResults[i] = -1;
            }
            errorStep = 6906;
            for(int i = 0; i < 1; i++) {
                mentalAgeScores[i] = -1;
                mentalAgeTimes[i] = -1;
            }
            for(int i = 0; i < 5; i++) {
                mentalAgeResults[i] = -1;
                mentalAgeResultTimes[i] = -1;
            }
            errorStep = 6907;
            lastPlayTime = -1;
            errorStep = 6910;
            errorStep = 6911;
            for(int i = 0; i < 5; i++) {
                for(int j = 0; j < 8; j++) {
                    trainingHighscores[i][j] = -1;
                }
            }
            for(int i = 0; i < 1; i++) {
                for(int j = 0; j < 8; j++) {
                    trainingBest[i][j] = -1;
                }
            }
            errorStep = 6912;
            byte[] data = bos.toByteArray();
            // addRecord appends a new record; loadGameState and saveGameState both use the first
            // enumerated record.
            dbStore.addRecord(data, 0, data.length);
            outputStream.close();
            dbStore.closeRecordStore();

            return true;
        } catch(Exception e) {
            try {
                e.printStackTrace();
                if(dbStore != null) {
                    dbStore.closeRecordStore();
                }
            } catch(RecordStoreNotOpenException e1) {
                e1.printStackTrace();
            } catch(RecordStoreException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            System.out.println("ee = " + errorStep);
        }
        return false;
    }

    /**
     * Overwrites the first record of an existing store with the current values in the same order
     * loadGameState reads them; without a store nothing is saved and the error is only printed.
     */
    private void saveGameState() {
        RecordStore dbStore = null;
        try {
            dbStore = RecordStore.openRecordStore("drbrain", false);
            RecordEnumeration recordEnum = dbStore.enumerateRecords(null, null, false);
            // The id of the first enumerated record is the one replaced by setRecord below.
            int recordId = recordEnum.nextRecordId();
            recordEnum.destroy();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(bos);
            outputStream.writeInt(languageIndex);
            outputStream.writeUTF(userName);
            if(password != null) {
                outputStream.writeUTF(password);
            } else {
                outputStream.writeUTF("");
            }
            outputStream.writeInt(age);
            if(country != null) {
                outputStream.writeUTF(country);
            } else {
                outputStream.writeUTF("");
            }
            outputStream.writeLong(sessionTime);
            if(region != null) {
                outputStream.writeUTF(region);
            } else {
                outputStream.writeUTF("");
            }
            outputStream.writeInt(challengeScores[0]);
            for(int i = 0; i < 5; i++) {
                outputStream.writeInt(challengeResults[i]);
            }
            for(int i = 0; i < 1; i++) {
                outputStream.writeInt(mentalAgeScores[i]);
                outputStream.writeLong(mentalAgeTimes[i]);
            }
            for(int i = 0; i < 5; i++) {
                outputStream.writeInt(mentalAgeResults[i]);
                outputStream.writeLong(mentalAgeResultTimes[i]);
            }
            outputStream.writeLong(lastPlayTime);
            for(int i = 0; i < 1; i++) {
                for(int j = 0; j < 8; j++) {
                    outputStream.writeInt(trainingBest[i][j]);
                }
            }
            for(int i = 0; i < 5; i++) {
                for(int j = 0; j < 8; j++) {
                    outputStream.writeInt(trainingHighscores[i][j]);
                }
            }
            outputStream.writeUTF(alternateUserName);
            byte[] data = bos.toByteArray();
            outputStream.close();
            // The record is replaced as one byte array, so a failure before this call leaves the
            // old record whole.
            dbStore.setRecord(recordId, data, 0, data.length);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(dbStore != null) {
                try {
                    dbStore.closeRecordStore();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds every command anew with texts from Messages; handlers compare commands by identity,
     * so screens built before a call hold the old objects and must be rebuilt afterwards.
     */
    private void initCommands(String nextDictionary) {
        backCommand = new Command(Messages.getText(138), Command.BACK, 10);
        hintCommand = new Command(Messages.getText(86), Command.OK, 10);
        selectCommand = new Command(Messages.getText(57), Command.OK, 10);
        startCommand = new Command(Messages.getText(57), Command.BACK, 10);
        okCommand = new Command(Messages.getText(30), Command.OK, 10);
        nextCommand = new Command(Messages.getText(76), Command.BACK, 10);
        exitCommand = new Command(Messages.getText(19), Command.BACK, 10);
        abortCommand = new Command("", Command.BACK, 10);
        cancelCommand = new Command(Messages.getText(109), Command.BACK, 10);
        continueCommand = new Command("", Command.BACK, 10);
        skipCommand = new Command("", Command.OK, 10);
        helpCommand = new Command("", Command.BACK, 10);
        homeCommand = new Command(Messages.getText(32), Command.BACK, 10);
        deleteCommand = new Command(Messages.getText(71), Command.CANCEL, 10);
        closeCommand = new Command("", Command.OK, 10);
        timeoutCommand = new Command("", Command.BACK, 10);
        leftCommand = new Command("", Command.BACK, 10);
        rightCommand = new Command("", Command.OK, 10);
    }

    /**
     * Language indices 0 to 5 give the codes used for the dictionary path and the upload; any
     * other index gives an empty string.
     */
    public static String getLocaleCode() {
        if(languageIndex == 0) {
            return "en_DE";
        } else if(languageIndex == 1) {
            return "de_DE";
        } else if(languageIndex == 2) {
            return "sp_DE";
        } else if(languageIndex == 3) {
            return "fr_DE";
        } else if(languageIndex == 4) {
            return "it_DE";
        } else if(languageIndex == 5) {
            return "kr_DE";
        } else {
            return "";
        }
    }

    /**
     * Gives the two-letter part used in stamp image names; indices outside 0 to 5 give an empty
     * string.
     */
    public static String getLocaleShortCode() {
        if(languageIndex == 0) {
            return "en";
        } else if(languageIndex == 1) {
            return "de";
        } else if(languageIndex == 2) {
            return "sp";
        } else if(languageIndex == 3) {
            return "fr";
        } else if(languageIndex == 4) {
            return "it";
        } else if(languageIndex == 5) {
            return "kr";
        } else {
            return "";
        }
    }

    /**
     * On the start screen any input goes on; on the input screens it swaps the commands between
     * the empty and the filled field, and inputActive records which set is shown so the swap
     * happens only when the state changes.
     */
    public void onTextChanged(Widget w) {
        if(screenId == 1) {
            // Input on the start screen means going on
            commandAction(continueCommand, null);
        } else if(screenId != 3 && (screenId == 5 | screenId == 49 | screenId == 6 | screenId == 20 | screenId == 34 | screenId == 36 | screenId == 35)) {
            // Swap the commands depending on whether the input field is empty
            if(inputField.getText().length() == 0 && inputActive) {
                mainScreen.removeCommand(backCommand);
                mainScreen.removeCommand(deleteCommand);
                // An emptied field restores the normal header and the exit or back command: exit
                // on the name screen of a first launch and on screen 49, back elsewhere.
                mainScreen.header = new Header(mainScreen, ImageLoader.styleHeader);
                mainScreen.removeCommand(okCommand);
                mainScreen.removeCommand(exitCommand);
                if(firstLaunch && screenId == 5) {
                    mainScreen.addCommand(exitCommand);
                } else if(screenId == 49) {
                    mainScreen.addCommand(exitCommand);
                } else {
                    mainScreen.addCommand(backCommand);
                }
                inputActive = false;
                Navigator.refresh(mainScreen);
            } else if(inputField.getText().length() != 0 && !inputActive) {
                mainScreen.removeCommand(backCommand);
                mainScreen.removeCommand(deleteCommand);
                mainScreen.removeCommand(exitCommand);
                mainScreen.removeCommand(cancelCommand);
                // The first typed character replaces every leave command with delete and ok and
                // switches to the other header style.
                mainScreen.header = new Header(mainScreen, ImageLoader.styleHeaderAlt);
                mainScreen.addCommand(deleteCommand);
                mainScreen.addCommand(okCommand);
                inputActive = true;
                Navigator.refresh(mainScreen);
            }
        }
    }

    /**
     * Prepares a reused screen: removes all items and every command the class creates, sets the
     * title and picks the style by the given key; a key not listed keeps the old style.
     */
    private void setupScreen(Focusable form, String title, String upperImage) {
        // Clearing first matters because callers append new items right after; without it items of
        // the last screen would stay.
        form.clear();
        form.removeCommand(continueCommand);
        form.removeCommand(nextCommand);
        form.removeCommand(timeoutCommand);
        form.removeCommand(hintCommand);
        form.removeCommand(closeCommand);
        form.removeCommand(backCommand);
        form.removeCommand(selectCommand);
        form.removeCommand(startCommand);
        form.removeCommand(okCommand);
        form.removeCommand(exitCommand);
        form.removeCommand(abortCommand);
        form.removeCommand(cancelCommand);
        form.removeCommand(skipCommand);
        form.removeCommand(helpCommand);
        form.removeCommand(homeCommand);
        form.removeCommand(deleteCommand);
        form.removeCommand(closeCommand);
        form.removeCommand(timeoutCommand);
        form.setTitle(title);
        // The key names a screen layout and maps to one of the ImageLoader styles.
        if(upperImage.compareTo("mainBrainScreen2") == 0) {
            form.setStyle(ImageLoader.styleMain);
        } else if(upperImage.compareTo("mainBrainScreen1") == 0) {
            form.setStyle(ImageLoader.styleMainScreen1);
        } else if(upperImage.compareTo("highscoreTrainingScreen") == 0) {
            form.setStyle(ImageLoader.styleHighscoreTraining);
        } else if(upperImage.compareTo("highscoreMentalAgeResultScreen") == 0) {
            form.setStyle(ImageLoader.styleHighscoreMentalAge);
        } else if(upperImage.compareTo("highscoreChallengeScreen") == 0) {
            form.setStyle(ImageLoader.styleHighscoreChallenge);
        } else if(upperImage.compareTo("resultScreen") == 0) {
            form.setStyle(ImageLoader.styleResult);
        } else if(upperImage.compareTo("inputUserScreen1") == 0) {
            form.setStyle(ImageLoader.styleUserScreen1);
        } else if(upperImage.compareTo("inputUserScreen2") == 0) {
            form.setStyle(ImageLoader.styleUserScreen2);
        } else if(upperImage.compareTo("popupScreen") == 0) {
            form.setStyle(ImageLoader.stylePopup);
        }
    }
}
