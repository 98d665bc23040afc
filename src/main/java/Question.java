/**
 * One question page. A question is a chain of one or more pages; the last
 * page has variant == -1. The page is built from one line of /questions.txt
 * (format described at the top of that file) and parsed by load().
 */
public class Question {

    /** Help text used when a question has none. */
    public static final String DEFAULT_HELP = "Read the question once more and take your time, \u00B7.";

    /** -1 = last (or only) page of the chain, 0, 1, ... = another page follows. */
    public int variant = -1;
    /** "key", "text", "numeric" or "none"; null until load(). The three fields always hold the same value. */
    public String inputType;
    public String answerType;
    public String mode;
    /** Seconds; > 0 counts up to the limit, < 0 counts down from |limit|. Never 0. */
    public int timeLimit = -30;
    public int points;
    /** Key questions: the digit of the right option; text/numeric: the expected input. */
    public String answer = "";
    /** Difficulty level 1..4 (used by the challenge result). */
    public int categoryIndex = 1;
    /** Category + 2: 2 = maths, 3 = logic. */
    public int type = 2;
    /** Difficulty level 1..4. */
    public int subtype = 1;
    /** '\u00B7' = player name, '\u00B6' = line break. */
    public String questionText;
    public String imagePath;
    /** Shown below the question (the options of key questions), '\u00B6' = line break. */
    public String hint;
    /** -1 = no "more below" arrow. */
    public int scrollMode = -1;
    /** Number of options of a key question (2..9). */
    public int optionCount;

    /** Help text for the hint popup. */
    String helpText;
    /** The data line this page is read from. */
    private String data;

    /** Creates a page from a data line; call load() to fill the fields. */
    public Question(String data) {
        this.data = data;
    }

    /** Parses the data line into the fields. Does nothing when already loaded. */
    public void load() {
        if (inputType != null) {
            return;
        }
        String[] f = split(data == null ? "" : data, '|');
        int category = toInt(field(f, 0), 0);
        int level = toInt(field(f, 1), 1);
        if (level < 1 || level > 4) {
            level = 1;
        }
        type = category + 2;
        subtype = level;
        categoryIndex = level;
        variant = toInt(field(f, 2), -1);
        timeLimit = toInt(field(f, 4), -30);
        if (timeLimit == 0) {
            timeLimit = -30;
        }
        points = toInt(field(f, 5), 0);
        optionCount = toInt(field(f, 6), 0);
        answer = field(f, 7);
        questionText = nullIfEmpty(field(f, 8));
        hint = nullIfEmpty(field(f, 9));
        helpText = nullIfEmpty(field(f, 10));
        imagePath = nullIfEmpty(field(f, 11));
        scrollMode = toInt(field(f, 12), -1);
        String kind = field(f, 3);
        if (kind.length() == 0) {
            kind = "none";
        }
        inputType = kind;
        answerType = kind;
        mode = kind;
    }

    /** The help text with '\u00B7' replaced by the name and '\u00B6' by a line break; never null. */
    public String getHintText(String userName) {
        load();
        String text = helpText == null ? DEFAULT_HELP : helpText;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00B7') {
                if (userName != null) {
                    sb.append(userName);
                }
            } else if (c == '\u00B6') {
                sb.append('\n');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Splits s at every separator; empty fields are kept. */
    static String[] split(String s, char separator) {
        int count = 1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == separator) {
                count++;
            }
        }
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = s.indexOf(separator, start);
            if (end < 0) {
                end = s.length();
            }
            parts[i] = s.substring(start, end);
            start = end + 1;
        }
        return parts;
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    private static String nullIfEmpty(String s) {
        return s.length() == 0 ? null : s;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
