/*
 * Plays a challenge with every answer right, then uploads the score through a proxy setting that
 * points at ScoreServer. The server is seeded with another player's score so that the returned top
 * list has two lines. It checks the online-name and password steps and the saved-score and
 * top-list popups. It then checks two failures: a stopped server and a server answering 503.
 * offerUpload reaches the upload offer again without another challenge by calling the MIDlet's
 * private popup method through reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The online highscore upload after a challenge, against the score-server stand-in in stubs/. */
public class UploadTest {
	private static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// With the proxy set, the MIDlet's HTTP requests go to the local port whatever host their
		// URL names.
		System.setProperty("http.proxyPort", "" + port);
	}

	/** Offers the upload again, as after a challenge, and takes it: screen 49 asks the online name, else 41 sends. */
	private static void offerUpload(int next) throws Exception {
		Method popup = BrainJoggingMidlet.class.getDeclaredMethod("showPopupById", byte.class);
		popup.setAccessible(true);
		popup.invoke(Game.midlet(), new Byte((byte) 39));
		Game.waitFor(39);
		Game.press(Game.LEFT);
		Game.waitFor(next);
	}

	/** Another player's score, uploaded to the stand-in before the game's. */
	private static void seed(ScoreServer stub, String name, int score) throws Exception {
		byte[] text = HttpMessengerTest.utf("type=upload_score\nusername=" + name + "\nscore=" + score);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + stub.getPort() + "/Stub").openConnection();
		c.setDoOutput(true);
		// The seed is framed with the same header and CRC-32 as HttpMessenger's requests, using
		// message type 1.
		c.getOutputStream().write(HttpMessengerTest.message(1, text, HttpMessengerTest.crc(text)));
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void uploadAfterAChallengeShowsTheServersTopList() throws Exception {
		ScoreServer stub = ScoreServer.start(0);
		useProxyPort(stub.getPort());
		seed(stub, "Bob", 9999);
		Game.start();
		// the game's suite manifest gives the version that the upload sends
		((org.microemu.util.JadProperties) Game.field(org.microemu.MIDletBridge.getMicroEmulator(), "jad")).getMainAttributes()
				.putValue("MIDlet-Version", "1.0.0");
		Game.register("Ann", "30");
		Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
		int total = 0;
		for (int answered = 0; answered < 20;) {
			Game.waitFor(25);
			Question q = Game.answer(true);
			// The sum includes every page of a chain, not only the answered last one, matching the
			// score the saved popup reports.
			total += q.points * 10;
			if (q.variant == -1) {
				answered++;
				Game.waitFor(32);
			}
		}
		Game.waitFor(4);
		Game.press(Game.RIGHT);
		Game.waitFor(47);
		Game.press(Game.RIGHT);
		Game.waitFor(39);
		Game.press(Game.LEFT);
		Game.waitFor(49);
		assertEquals("Ann", ((Item) ((Screen) Game.current()).root.getChildren()[1]).getText());
		Game.type("a");
		Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT); // Delete until empty, then Exit
		Game.waitFor(2);
		offerUpload(49);
		// The letter is appended to the prefilled name, giving the name the top list shows beside
		// this score.
		Game.type("a");
		Game.press(Game.LEFT);
		Game.waitFor(34);
		Game.type("pw");
		Game.press(Game.LEFT);
		Game.waitFor(41);
		assertEquals("Score saved: " + total + " points", MentalAgeTest.popupText());
		Game.press(Game.RIGHT);
		Game.waitFor(50);
		assertEquals("\n1. Bob 9999 points\n2. Anna " + total + " points", MentalAgeTest.popupText());
		Game.press(Game.RIGHT);
		Game.waitFor(2);

		stub.stop();
		offerUpload(41);
		assertEquals("Connection failed. Please try again later.", MentalAgeTest.popupText());
		Game.press(Game.RIGHT);
		Game.waitFor(2);

		// Answers every request with status 503 and no body (length -1), so the popup shows the
		// HTTP error code.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		failing.start();
		useProxyPort(failing.getAddress().getPort());
		offerUpload(41);
		assertEquals("Http Error 503", MentalAgeTest.popupText());
		failing.stop(0);
	}
}
