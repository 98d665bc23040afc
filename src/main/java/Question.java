/**
 * One question page. A question is a chain of one or more pages; the last
 * page has variant == -1. The page is built from one line of /questions.txt
 * (format described at the top of that file) and parsed by load().
 */
public class Question {
	/** -1 = last (or only) page of the chain, 0, 1, ... = another page follows. */
	public int variant;
	/** "key", "text", "numeric" or "none"; null until load(). The three fields always hold the same value. */
	public String inputType;
	public String answerType;
	public String mode;
	/** Seconds; > 0 counts up to the limit, < 0 counts down from |limit|. */
	public int timeLimit;
	public int points;
	/** Key questions: the digit of the right option; text/numeric: the expected input. */
	public String answer;
	/** Difficulty level 1..4 (the challenge's result bars). */
	public int categoryIndex;
	/** Category + 2: 2 = maths, 3 = logic. */
	public int type;
	/** Difficulty level 1..4. */
	public int subtype;
	/** '·' = player name, '¶' = line break. */
	public String questionText;
	public String imagePath;
	/** Shown below the question (the options of key questions), '¶' = line break. */
	public String hint;
	/** -1 = no "more below" arrow. */
	public int scrollMode = -1;
	/** Number of options of a key question. */
	public int optionCount;

	private final String data;
	private String helpText;

	/** Creates a page from a data line; load() fills the fields. */
	public Question(String data) {
		this.data = data;
	}

	/** Parses the data line into the fields, once. */
	public void load() {
		if (inputType != null) {
			return;
		}
		String[] f = TextWrap.split(data, '|');
		type = Integer.parseInt(f[0]) + 2;
		subtype = Integer.parseInt(f[1]);
		categoryIndex = subtype;
		variant = Integer.parseInt(f[2]);
		timeLimit = Integer.parseInt(f[4]);
		points = Integer.parseInt(f[5]);
		optionCount = Integer.parseInt(f[6]);
		answer = f[7];
		questionText = f[8].length() == 0 ? null : f[8];
		hint = f[9].length() == 0 ? null : f[9];
		helpText = f[10];
		if (f.length > 11 && f[11].length() > 0) {
			imagePath = f[11];
		}
		if (f.length > 12) {
			scrollMode = Integer.parseInt(f[12]);
		}
		inputType = answerType = mode = f[3];
	}

	/** The help text with '·' replaced by the name and '¶' by a line break. */
	public String getHintText(String userName) {
		load();
		String[] parts = TextWrap.split(helpText.replace('¶', '\n'), '·');
		String text = parts[0];
		for (int i = 1; i < parts.length; i++) {
			text += userName + parts[i];
		}
		return text;
	}
}
