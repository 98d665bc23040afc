/*
 * Checks HttpMessenger against a local HttpServer on a free port. The request must be exactly one
 * framed message whose UTF content holds key=value lines. A reply with a matching CRC-32 is parsed
 * into a Hashtable, while a wrong checksum or a non-200 status leaves the messenger in a different
 * state with no parsed message. The server thread stores the request body in received, and upload
 * blocks on a monitor that the messenger's command listener notifies. The MIDlet is started once
 * for the class so that HttpMessenger has its MIDP host.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** HttpMessenger's request format and its handling of replies, against a local server. */
public class HttpMessengerTest {
	private HttpServer server;
	/**
	 * Written by the server thread and read by the test only after upload has returned.
	 */
	private byte[] received;

	/** A message as HttpMessenger frames it: length, CRC-32, type, result, then the content. */
	static byte[] message(int type, byte[] content, long crc) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Two longs and two chars make a header of 8 + 8 + 2 + 2 = 20 bytes before the content.
		out.writeLong(content.length);
		out.writeLong(crc);
		out.writeChar(type);
		out.writeChar(0);
		out.write(content);
		return bytes.toByteArray();
	}

	static byte[] utf(String s) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(s);
		return bytes.toByteArray();
	}

	static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/** Uploads a score to a local server answering with this status and body; returns the messenger when done. */
	private HttpMessenger upload(final int status, final byte[] reply) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read before answering, so received holds the full request.
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			received = body.toByteArray();
			ex.sendResponseHeaders(status, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		HttpMessenger http = new HttpMessenger(null);
		final Object done = new Object();
		http.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				synchronized (done) {
					done.notify();
				}
			}
		});
		http.uploadScore("24.1", "1.0.0", "en_DE", 0, "somebrand", "Ann", "pw", (char) 370, "", "7", "", new Byte((byte) 30));
		// Holding done before startRequest keeps the listener's synchronized notify from running
		// until wait releases the monitor, so the notify cannot be lost.
		synchronized (done) {
			http.startRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/Stub", "POST", "application/octet-stream");
			// Keeps waiting while the state is at most 1 or equals 5, giving up after 50 waits of
			// at most 100 ms each, about five seconds.
			for (int i = 0; i < 50 && (http.getState() <= 1 || http.getState() == 5); i++) {
				done.wait(100);
			}
		}
		return http;
	}

	@BeforeClass
	public static void startHost() throws Exception {
		Game.start(); // the MIDP host HttpMessenger runs in
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void sendsOneFramedMessageOfKeyValueLinesAndReadsTheReply() throws Exception {
		byte[] text = utf("error=\ntext=Saved=ok\n\ntoplist=Ann\u00B6Bob");
		HttpMessenger http = upload(200, message(2, text, crc(text)));
		assertEquals(2, http.getState());
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(received));
		long length = in.readLong();
		long crc = in.readLong();
		assertEquals(1, in.readChar());
		assertEquals(0, in.readChar());
		byte[] content = new byte[(int) length];
		in.readFully(content);
		// Nothing may follow the content, so the request is exactly one message.
		assertEquals(-1, in.read());
		assertEquals(crc(content), crc);
		String[] lines = new DataInputStream(new java.io.ByteArrayInputStream(content)).readUTF().split("\n");
		// Sorting makes the check independent of the order in which the lines are sent.
		java.util.Arrays.sort(lines);
		assertEquals("[age=30, appversion=1.0.0, brand=somebrand, city=, createuser=true, crtlocale=en_DE, email=, id=0, password=pw, "
				+ "phonenumber=7, prodnumber=24.1, score=370, type=upload_score, username=Ann]", java.util.Arrays.toString(lines));

		Hashtable reply = (Hashtable) http.messages.lastElement();
		assertEquals("", reply.get("error"));
		assertEquals("Saved", reply.get("text"));
		assertEquals("Ann\u00B6Bob", reply.get("toplist"));
	}

	@Test
	public void aReplyWithAWrongChecksumIsAnError() throws Exception {
		byte[] text = utf("text=Saved");
		// Flipping the lowest bit makes the checksum wrong while leaving the content unchanged.
		HttpMessenger http = upload(200, message(2, text, crc(text) ^ 1));
		assertEquals(4, http.getState());
		assertTrue(http.messages.isEmpty());
	}

	@Test
	public void aStatusOtherThan200KeepsItsCode() throws Exception {
		HttpMessenger http = upload(503, new byte[0]);
		assertEquals(3, http.getState());
		assertEquals(503, http.responseCode);
	}
}
