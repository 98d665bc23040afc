import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Rules of the question data and the generator; runs without an emulator. */
public class QuestionGeneratorTest {

    /** Takes n chains of the given kind (0 mental age, 1 training, 2 challenge), checks them, returns their first pages. */
    private static Question[] chains(QuestionGenerator g, int kind, int n) {
        Set<Question> seen = new HashSet<Question>();
        Question[] firsts = new Question[n];
        for (int i = 0; i < n; i++) {
            Question q = kind == 0 ? g.nextMentalAgeQuestion() : kind == 1 ? g.nextTrainingQuestion() : g.nextChallengeQuestion();
            assertTrue("repeated question", seen.add(q));
            firsts[i] = q;
            for (int p = 0; q.variant != -1; p++) {
                assertTrue("chain too long", p < 5);
                Question next = g.nextVariant();
                assertTrue(q.type == next.type && q.subtype == next.subtype && q.categoryIndex == next.categoryIndex);
                q = next;
            }
            assertTrue(q.points >= 1);
        }
        return firsts;
    }

    @Test
    public void trainingPicksSixDistinctOfCategoryAndLevel() {
        for (int cat = 0; cat <= 1; cat++) {
            for (int level = 1; level <= 4; level++) {
                QuestionGenerator g = new QuestionGenerator(1);
                g.setLevel(cat, level);
                for (Question q : chains(g, 1, 6)) {
                    assertTrue(q.type == cat + 2 && q.subtype == level);
                }
            }
        }
    }

    @Test
    public void challengeGivesFivePerLevel() {
        QuestionGenerator g = new QuestionGenerator(2);
        g.prepareWithCategory();
        int[] perLevel = new int[5];
        for (Question q : chains(g, 2, 20)) {
            perLevel[q.categoryIndex]++;
        }
        assertArrayEquals(new int[] {0, 5, 5, 5, 5}, perLevel);
    }

    @Test
    public void mentalAgeGivesTenDistinctChains() {
        QuestionGenerator g = new QuestionGenerator(0);
        g.prepare();
        chains(g, 0, 10);
    }

    @Test
    public void twoScreenChainEndsWithQuestionPage() {
        for (int run = 0; run < 100; run++) {
            QuestionGenerator g = new QuestionGenerator(2);
            g.prepareWithCategory();
            for (int i = 0; i < 20; i++) {
                Question q = g.nextChallengeQuestion();
                if (q.variant != -1) {
                    assertTrue(q.inputType.equals("none") && q.points == 0);
                    Question last = g.nextVariant();
                    assertTrue(last.variant == -1 && last.points >= 1 && !last.inputType.equals("none"));
                    return;
                }
            }
        }
        fail("no two-screen question found");
    }

    @Test
    public void dataLinesLoadConsistently() throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/questions.txt"), "UTF-8"));
        int[] chainsPerPool = new int[8];
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            if (line.trim().length() == 0 || line.startsWith("#")) continue;
            Question q = new Question(line);
            q.load();
            String kind = q.inputType;
            q.load();
            assertSame(kind, q.inputType);
            assertTrue(line, kind == q.answerType && kind == q.mode);
            assertTrue(line, Arrays.asList("key", "text", "numeric", "none").contains(kind));
            assertTrue(line, q.timeLimit != 0 && Math.abs(q.timeLimit) <= 999);
            assertTrue(line, q.answer.length() <= 16 && q.questionText.length() <= 90);
            assertEquals(line, "none".equals(kind), q.points == 0);
            if (kind.equals("key")) {
                int a = Integer.parseInt(q.answer);
                assertTrue(line, q.optionCount >= 2 && q.optionCount <= 9 && a >= 1 && a <= q.optionCount);
            } else if (kind.equals("numeric")) {
                assertTrue(line, q.answer.matches("[0-9]+"));
            }
            if (q.variant == -1) chainsPerPool[(q.type - 2) * 4 + q.subtype - 1]++;
        }
        for (int n : chainsPerPool) assertTrue(n >= 8);
    }

    @Test
    public void hintTextSubstitutesNameAndBreaks() {
        Question q = new Question("0|1|-1|numeric|-30|1|0|12|\u00B7, 7 + 5?||Hi \u00B7!\u00B6Count on.");
        assertEquals("Hi Ann!\nCount on.", q.getHintText("Ann"));
        String generic = new Question("0|1|-1|numeric|-30|1|0|1|1?||").getHintText("Bo");
        assertTrue(generic.length() > 0 && generic.indexOf('\u00B7') < 0);
    }

    @Test
    public void checksumIsCrc32() {
        Checksum c = new Checksum();
        byte[] data = {0x00, 0x03, 0x61, 0x3D, 0x62};
        c.update(data);
        assertEquals(0x54D6B12EL, c.getValue());
        c.reset();
        assertEquals(0L, c.getValue());
        c.update(data);
        c.update(new byte[] {(byte) 0xFF});
        java.util.zip.CRC32 z = new java.util.zip.CRC32();
        z.update(new byte[] {0x00, 0x03, 0x61, 0x3D, 0x62, (byte) 0xFF});
        assertEquals(z.getValue(), c.getValue());
    }
}
