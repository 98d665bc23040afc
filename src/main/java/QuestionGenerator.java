import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;
import java.util.Vector;

/**
 * Picks the questions of one game run from /questions.txt, at random and
 * without repeats within the run.
 * Mental age: 10 chains, 3 of level 1, 3 of level 2, 2 of level 3, 2 of level 4
 * (easy first), both categories. Training: 6 chains of the category and level
 * given to setLevel. Challenge: 5 chains of each level, both categories, shuffled.
 * When a run has used all its chains, a new selection is made (repeats possible).
 */
public class QuestionGenerator {

    public static final String DATA_FILE = "/questions.txt";

    private static final int[] MENTAL_AGE_PER_LEVEL = {3, 3, 2, 2};
    private static final int TRAINING_COUNT = 6;
    private static final int CHALLENGE_PER_LEVEL = 5;

    /** Chains (Question[]) by category * 4 + level - 1; read once. */
    private static Vector[] pools;

    private final int mode;
    private final Random random = new Random();
    private int category = 0;
    private int level = 1;

    /** Chains of this run, the kind (mode) they were chosen for and the next one to give. */
    private Vector selection;
    private int selectionKind = -1;
    private int nextChain;

    /** Chain and page shown last. */
    private Question[] chain;
    private int page;

    /** mode: 0 mental age, 1 training, 2 challenge. */
    public QuestionGenerator(int mode) {
        this.mode = mode;
        loadPools();
    }

    /** Chooses the chains of a mental age test. */
    public void prepare() {
        select(0);
    }

    /** Sets the training category (0 maths, 1 logic) and level (1..4) and chooses the chains. */
    public void setLevel(int category, int level) {
        this.category = category == 1 ? 1 : 0;
        this.level = level < 1 ? 1 : (level > 4 ? 4 : level);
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
            page++;
            return chain[page];
        }
        return startChain(mode);
    }

    private Question startChain(int kind) {
        if (selection == null || selectionKind != kind || nextChain >= selection.size()) {
            select(kind);
        }
        if (selection.size() == 0) {
            chain = new Question[] {fallback()};
        } else {
            chain = (Question[]) selection.elementAt(nextChain++);
        }
        page = 0;
        return chain[0];
    }

    private void select(int kind) {
        selection = new Vector();
        selectionKind = kind;
        nextChain = 0;
        if (kind == 1) {
            pick(pools[category * 4 + level - 1], TRAINING_COUNT);
        } else {
            for (int l = 1; l <= 4; l++) {
                Vector both = new Vector();
                append(both, pools[l - 1]);
                append(both, pools[4 + l - 1]);
                pick(both, kind == 0 ? MENTAL_AGE_PER_LEVEL[l - 1] : CHALLENGE_PER_LEVEL);
            }
            if (kind == 2) {
                for (int i = selection.size() - 1; i > 0; i--) {
                    int j = random.nextInt(i + 1);
                    Object o = selection.elementAt(i);
                    selection.setElementAt(selection.elementAt(j), i);
                    selection.setElementAt(o, j);
                }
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

    private static void append(Vector to, Vector from) {
        for (int i = 0; i < from.size(); i++) {
            to.addElement(from.elementAt(i));
        }
    }

    /** A simple question used only when the data file is missing. */
    private static Question fallback() {
        Question q = new Question("0|1|-1|key|-30|1|2|1|What is 1 + 1?|1: 2\u00B62: 3|Count one more from 1.");
        q.load();
        return q;
    }

    /** Reads the data file into the pools; lines of one chain follow each other. */
    private static void loadPools() {
        if (pools != null) {
            return;
        }
        Vector[] p = new Vector[8];
        for (int i = 0; i < 8; i++) {
            p[i] = new Vector();
        }
        InputStream in = QuestionGenerator.class.getResourceAsStream(DATA_FILE);
        if (in != null) {
            try {
                Reader r = new InputStreamReader(in, "UTF-8");
                Vector pages = new Vector();
                StringBuffer line = new StringBuffer();
                char[] buf = new char[256];
                int n;
                boolean end = false;
                while (!end) {
                    n = r.read(buf, 0, buf.length);
                    if (n < 0) {
                        end = true;
                        n = 0;
                        buf[n++] = '\n';
                    }
                    for (int i = 0; i < n; i++) {
                        char c = buf[i];
                        if (c == '\n') {
                            addLine(line.toString().trim(), pages, p);
                            line.setLength(0);
                        } else if (c != '\r' && c != '\uFEFF') {
                            line.append(c);
                        }
                    }
                }
            } catch (IOException e) {
                System.out.println("QuestionGenerator: " + e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        pools = p;
    }

    private static void addLine(String line, Vector pages, Vector[] p) {
        if (line.length() == 0 || line.charAt(0) == '#') {
            return;
        }
        Question q = new Question(line);
        q.load();
        pages.addElement(q);
        if (q.variant == -1) {
            Question[] c = new Question[pages.size()];
            pages.copyInto(c);
            pages.removeAllElements();
            int cat = c[0].type - 2;
            if (cat == 0 || cat == 1) {
                p[cat * 4 + c[0].subtype - 1].addElement(c);
            }
        }
    }
}
