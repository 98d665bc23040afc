/*
 * Queues key=value messages into one request body and posts it over HTTP on a background thread.
 * It then parses framed response messages into Hashtables appended to messages. Callers queue with
 * sendMessage or uploadScore, then call startRequest, which spawns run only from the idle state.
 * Each frame is a 20-byte header (long length, long checksum, char type, char result) followed by
 * the body. Success, a received message and failure each notify the listener with backCommand and
 * the displayable. The outcome is then read through getState, lastException and responseCode, and
 * reset must be called before the next request.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class HttpMessenger implements Runnable {
	
	public final Command backCommand = new Command("", Command.BACK, 0); 
	
	public  final byte STATE_IDLE = 0;
	public  final byte STATE_CONNECTING = 1;
	public  final byte STATE_RECEIVED = 2;
	public  final byte STATE_HTTP_ERROR = 3;
	public  final byte STATE_ERROR = 4;
	public  final byte STATE_MESSAGE = 5;
	public byte stateAborted = 6;
	
	
	/**
	 * Sets the initial capacity of the request buffer and the size of run's read chunk. The
	 * 20-byte header is read into that chunk, so this must stay at least 20.
	 */
	public static int BUFFER_SIZE = 512;
	public Exception lastException;
	public int responseCode;
	/**
	 * run sets this before each step, from 1 (opening) to 9 (done), so after a failure it shows
	 * how far the request got.
	 */
	public byte stage;
	public Vector messages = new Vector();
	
	private byte state;
	private CommandListener commandListener;
	private Displayable displayable;
	private String url, method, contentType;
	private HttpConnection connection;
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;
	private Checksum crc = new Checksum();
	
	public HttpMessenger(Displayable nextDisplayable) {
		this.displayable = nextDisplayable;
		// Collects every frame queued by sendMessage until run sends them as one body.
		buffer = new ByteArrayOutputStream(BUFFER_SIZE);
		output = new DataOutputStream(buffer);
	}
	
	/**
	 * The score char is sent as its number, so (char)1500 becomes "1500". Optional fields are left
	 * out when null. Required ones must be non-null because Hashtable.put rejects null values.
	 */
	public void uploadScore(String appprod, String appVer, String locale, int id, String brand, String username, String password,
			char score, String email, String phonenumber, String city, Byte age) throws IOException {
		
		Hashtable map = new Hashtable();
		map.put("type", "upload_score");
		map.put("createuser", "true");
		map.put("prodnumber", appprod);
		map.put("appversion",	appVer);
		map.put("crtlocale", locale);
		map.put("id", ""+id);
		map.put("username", username);
		map.put("password", password);
		map.put("score", ""+(int)score);
		
		if(brand != null)
			map.put("brand", brand);
		
		if(email != null)
			map.put("email", email);
		
		if(phonenumber != null)
			map.put("phonenumber", phonenumber);
		
		if(city != null)
			map.put("city", city);
		
		if(age != null)
			map.put("age", age.toString());
		
		sendMessage(map);
	}
	
	/**
	 * Appends one frame to the request buffer: 8-byte length, 8-byte checksum, char type 1, char
	 * result 0, then the body. The body is writeUTF output, so its 2-byte prefix counts in the
	 * length; "a=b" gives 5 data bytes and a 25-byte frame.
	 */
	public void sendMessage(Hashtable map) throws IOException {
		printMap(map);
		
		//Build the message
		StringBuffer sb = new StringBuffer();
		Object key;
		Enumeration keys = map.keys();
		while(keys.hasMoreElements()) {
			key = keys.nextElement();
			sb.append(key);
			sb.append('=');
			sb.append(map.get(key));
			sb.append('\n');
		}
		// Drops the trailing newline. An empty map has no characters here, and printMap above
		// already throws on it.
		sb.deleteCharAt(sb.length()-1);
		
		//Encode the message
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream _dos = new DataOutputStream(baos);
		// writeUTF throws UTFDataFormatException if the encoded text exceeds 65535 bytes.
		_dos.writeUTF(sb.toString());
		byte[] data = baos.toByteArray();
		
		//Append the message to the request buffer
		crc.reset();
		crc.update(data);
		output.writeLong(data.length);
		output.writeLong(crc.getValue());
		output.writeChar(1); //message type
		output.writeChar(0); //message result
		output.write(data);
		_dos.close();
	}
	
	public void setCommandListener(CommandListener _commandListener) {
		this.commandListener = _commandListener;
	}
	public byte getState() {
		return this.state;
	}
	public void reset() {
		this.lastException = null;
		this.responseCode = 0;
		this.stage = 0;
		this.state = STATE_IDLE;
		this.url = null;
		this.connection = null;
		this.buffer = new ByteArrayOutputStream(BUFFER_SIZE);
		this.output = new DataOutputStream(buffer);
	}
	
	/**
	 * The body's checksum must match the header's value. Types 2 and 3 are a writeUTF string of
	 * key=value lines, with any remaining bytes stored as "attacheddata", while type 4 stores the
	 * raw body. Other types add nothing to messages but still set STATE_MESSAGE and notify.
	 */
	private void processResponse(byte[] data, long contentLength, long crcVal, char messageType, char messageRes) throws IOException {
		crc.reset();
		crc.update(data);
		if (crc.getValue() != crcVal)
			throw new IllegalArgumentException("Corrupted data: wrong crc");
		
		Hashtable table = new Hashtable();
		table.put("messagetype", new Integer(messageType));
		table.put("messageres", new Integer(messageRes));
		switch (messageType) {
		case 2:
		case 3:
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			
			String[] lines = TextWrap.split(dis.readUTF(), '\n');
			String[] mapping;
			for (int i=0; i<lines.length; ++i) {
				if (lines[i].trim().equals(""))
					continue;
				
				mapping = TextWrap.split(lines[i], '=');
				table.put(mapping[0], mapping[1]);
			}
			// Bytes left after the UTF string are kept as a binary attachment.
			if (dis.available() != 0) {
				byte[] att = new byte[dis.available()];
				dis.read(att);
				table.put("attacheddata", att);
			}
			dis.close();
			
			this.messages.addElement(table);
			break;
		case 4:
			table.put("attacheddata", data);
			this.messages.addElement(table);
			break;
		}
		
		printMap(table);
		this.state = STATE_MESSAGE;
		if (commandListener != null) {
			commandListener.commandAction(backCommand, displayable);
		}
	}
	
	public void startRequest(String url, String method, String contentType) {
		// Ignored unless idle. After a finished request, state is no longer idle, so reset must
		// come first.
		if (this.state != STATE_IDLE) return;
		this.url = url;
		this.method = method;
		this.contentType = contentType;
		this.state = STATE_CONNECTING;
		new Thread(this).start();
	}
	
	public void run() {
		InputStream in = null;
		OutputStream out = null;
		byte[] data = new byte[BUFFER_SIZE];
		
		try {
			state = STATE_CONNECTING;
			byte[] requestData = buffer.toByteArray();
			output.close();
			
			stage = 1;
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			stage = 2;
			
			connection.setRequestMethod(method);
			stage = 3;
			
			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType);
			}
			if (requestData != null) {
				connection.setRequestProperty("Content-Length", String.valueOf(requestData.length));
			}
			stage = 4;
			
			if (requestData != null) {
				// write request body
				out = connection.openDataOutputStream();
				out.write(requestData);
			}
			stage = 5;
			
			int resSC = connection.getResponseCode();
			responseCode = resSC;
			// responseCode stays set only for a non-OK reply, which makes the catch choose
			// STATE_HTTP_ERROR. It is cleared after OK, so later failures map to STATE_ERROR.
			if (resSC != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + resSC);
			}
			responseCode = 0;
			stage = 6;
			
			in = connection.openInputStream();
			stage = 7;
			int readLength = 0;
			int totalReadLength;
			long contentLength, crcVal;
			char messageType, messageRes;
			ByteArrayOutputStream baos;
			DataInputStream _dis;
			ByteArrayInputStream bais;
			
			while(true) {
				//Get header
				totalReadLength = 0;
				// Asks for the 20-byte header. Getting -1 here, at a frame boundary, is the normal
				// end of the response.
				readLength = in.read(data, 0, 8*2 + 2*2);
				if (readLength == -1) {
					// end of stream: all messages received
					stage = 8;
					stage = 9;
					state = STATE_RECEIVED;
					System.out.println("this.commandListener " + state);
					if (commandListener != null) {
						commandListener.commandAction(backCommand, displayable);
					}
					break;
				}
				// Accumulates partial reads until 20 bytes arrive. For example, a first read of 12
				// bytes leads to a request for 8 more at offset 12.
				while (readLength != -1 && (totalReadLength += readLength) < 8*2 + 2*2) {
					readLength = in.read(data, totalReadLength, 8*2 + 2*2 - totalReadLength);
				}
				if (readLength == -1)
					throw new IOException("Corrupted header response");
				
				//Decode header
				bais = new ByteArrayInputStream(data, 0, 8*2 + 2*2);
				_dis = new DataInputStream(bais);
				contentLength = _dis.readLong();
				crcVal = _dis.readLong();
				messageType = _dis.readChar();
				messageRes = _dis.readChar();
				_dis.close();
				
				//Get content
				baos = new ByteArrayOutputStream(BUFFER_SIZE);
				// The body is read in chunks of at most data.length bytes into baos. With
				// contentLength 1200 and a 512 buffer, the reads are 512, 512 and 176.
				readLength = in.read(data, 0, (int)Math.min(contentLength, data.length));
				if (readLength != -1)
					baos.write(data, 0, readLength);
				totalReadLength = 0;
				while (readLength != -1
						&& (totalReadLength += readLength) < contentLength) {
					readLength = in.read(data, 0, (int)Math.min(contentLength - totalReadLength, data.length));
					if (readLength != -1)
						baos.write(data, 0, readLength);
				}
				// End of stream is only an error if fewer than contentLength bytes arrived.
				if (readLength == -1 && totalReadLength != contentLength)
					throw new IOException("Corrupted content response! readLength = " + readLength + "; totalReadLength = " + totalReadLength+ "; contentLength = " + contentLength);
				
				//Process message
				processResponse(baos.toByteArray(), contentLength, crcVal, messageType, messageRes);
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			lastException = e;
			// A zero code means the failure was not an HTTP status, such as a connection, stream
			// or checksum error.
			if(this.responseCode == 0) {
				this.state = STATE_ERROR;
			} else {
				this.state = STATE_HTTP_ERROR;
			}
			if (commandListener != null) {
				commandListener.commandAction(backCommand, displayable);
			}
		} finally {
			try {
				if(in != null) {
					in.close();
				}
				if(out != null) {
					out.close();
				}
				if (connection != null)
					connection.close();
				if(out != null) {
					out.close();
				}
			}
			catch (Exception e) {}
		}
	}
	
	/**
	 * Logs the map without its binary attachment. Like sendMessage, it throws on an empty map at
	 * deleteCharAt.
	 */
	private void printMap(Hashtable map) {
		System.out.println("Begin printMap()");
		StringBuffer sb = new StringBuffer();
		Object key;
		System.out.println("Map size: " + map.size());
		Enumeration keys = map.keys();
		while(keys.hasMoreElements()) {
			key = keys.nextElement();
			if(key.equals("attacheddata"))
				continue;
			sb.append(key);
			sb.append('=');
			sb.append(map.get(key));
			sb.append('\n');
		}
		sb.deleteCharAt(sb.length()-1);
		System.out.println(sb);
		System.out.println("End printMap()");
	}
	
}
