import java.util.Random;
import java.util.Vector;

/**
 * Picks the questions of one game run from /questions.txt, at random and
 * without repeats within the run.
 * Mental age: 10 chains, 3 of level 1, 3 of level 2, 2 of level 3, 2 of level 4
 * (easy first), both categories. Training: 6 chains of the category and level
 * given to setLevel. Challenge: 5 chains of each level, both categories, shuffled.
 * When a run has used all its chains, a new selection is made.
 */
public class QuestionGenerator {
	private static final int[] MENTAL_AGE_PER_LEVEL = { 3, 3, 2, 2 };
	private static final int TRAINING_COUNT = 6;
	private static final int CHALLENGE_PER_LEVEL = 5;

	/** Chains (Question[]) by category * 4 + level - 1; read once. */
	private static Vector[] pools;

	private final int mode;
	private final Random random = new Random();
	private int category;
	private int level = 1;

	/** Chains of this run, the mode they were chosen for and the next one to give. */
	private Vector selection;
	private int selectionMode = -1;
	private int nextChain;

	/** Chain and page shown last. */
	private Question[] chain;
	private int page;

	/** mode: 0 mental age, 1 training, 2 challenge. */
	public QuestionGenerator(int mode) {
		this.mode = mode;
		if (pools == null) {
			pools = readPools();
		}
	}

	/** Chooses the chains of a mental age test. */
	public void prepare() {
		select(0);
	}

	/** Sets the training category (0 maths, 1 logic) and level (1..4) and chooses the chains. */
	public void setLevel(int category, int level) {
		this.category = category;
		this.level = level;
		select(1);
	}

	/** Chooses the chains of a challenge. */
	public void prepareWithCategory() {
		select(2);
	}

	public Question nextMentalAgeQuestion() {
		return startChain(0);
	}

	public Question nextTrainingQuestion() {
		return startChain(1);
	}

	public Question nextChallengeQuestion() {
		return startChain(2);
	}

	/** The next page of the current chain; after its last page the first page of the next chain. */
	public Question nextVariant() {
		if (chain != null && page + 1 < chain.length) {
			return chain[++page];
		}
		return startChain(mode);
	}

	private Question startChain(int mode) {
		if (selection == null || selectionMode != mode || nextChain >= selection.size()) {
			select(mode);
		}
		chain = (Question[]) selection.elementAt(nextChain++);
		page = 0;
		return chain[0];
	}

	private void select(int mode) {
		selection = new Vector();
		selectionMode = mode;
		nextChain = 0;
		if (mode == 1) {
			pick(pools[category * 4 + level - 1], TRAINING_COUNT);
			return;
		}
		for (int l = 0; l < 4; l++) {
			Vector both = new Vector();
			for (int c = 0; c < 2; c++) {
				for (int i = 0; i < pools[c * 4 + l].size(); i++) {
					both.addElement(pools[c * 4 + l].elementAt(i));
				}
			}
			pick(both, mode == 0 ? MENTAL_AGE_PER_LEVEL[l] : CHALLENGE_PER_LEVEL);
		}
		if (mode == 2) {
			for (int i = selection.size() - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				Object o = selection.elementAt(i);
				selection.setElementAt(selection.elementAt(j), i);
				selection.setElementAt(o, j);
			}
		}
	}

	/** Adds count different chains of the pool (all of them if it is smaller) to the selection. */
	private void pick(Vector pool, int count) {
		Object[] items = new Object[pool.size()];
		pool.copyInto(items);
		for (int i = 0; i < count && i < items.length; i++) {
			int j = i + random.nextInt(items.length - i);
			Object o = items[j];
			items[j] = items[i];
			items[i] = o;
			selection.addElement(o);
		}
	}

	/** Reads the data file into pools; the pages of one chain follow each other. */
	private static Vector[] readPools() {
		Vector[] p = new Vector[8];
		for (int i = 0; i < 8; i++) {
			p[i] = new Vector();
		}
		try {
			String[] lines = Messages.readLines("/questions.txt");
			Vector pages = new Vector();
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].trim();
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				Question q = new Question(line);
				q.load();
				pages.addElement(q);
				if (q.variant == -1) {
					Question[] c = new Question[pages.size()];
					pages.copyInto(c);
					pages.removeAllElements();
					p[(c[0].type - 2) * 4 + c[0].subtype - 1].addElement(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}
}
