/*
 * Tests RCPReceiver against a live unit and against bare receivers. Each instance opens a socket
 * on port 4444, starts a receiver on it and reads past the greeting prompt. The network tests then
 * send commands and check the replies. The last three tests give the receiver no stream and write
 * into its buffer directly.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.Socket;

import junit.framework.TestCase;

/**
 * Needs a unit listening on port 4444 at ipAddress: the device stand-in unless sbc.device names
 * another.
 */
public class RCPReceiverTest extends TestCase {
	int port = 4444;

	protected DataInputStream reply = null;
	protected PrintStream send = null;
	protected Socket sock = null;
    
    String ipAddress = StandIns.device();
	
	RCPReceiver rcprvr;

	// Logger holds 20 streams, so the log goes to System.out once for the class, not per test.
	static {
		Logger.addStream(System.out);
		Logger.setThreshold(Logger.DEBUG);
	}

	public static void main(String[] args) {
	}

	/**
	 * JUnit 3 builds one instance per test method, so each test opens its own connection; if that
	 * fails, the fields are null.
	 */
	public RCPReceiverTest(String arg0) {
		super(arg0);
		
		// establish connection to soundBridge
		try {
			sock = new Socket(ipAddress, port);
			reply = new DataInputStream(sock.getInputStream());
			send = new PrintStream(sock.getOutputStream());

			rcprvr = new RCPReceiver(reply);
			rcprvr.start();
						
			rcprvr.getLines("SoundBridge> ");

		} catch (Exception ex) {
			Logger.Log(ex, Logger.ERROR);
			sock = null;
			reply = null;
			send = null;
			rcprvr = null;
		}

	}

	protected void setUp() throws Exception {
		super.setUp();
	}



	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		// Closing the socket makes the receiver's readByte throw, so its run() logs and returns.
		if (sock != null) sock.close();
	}

	public void testRun() {
	}

	
	public void testRCPReceiver() {
	}

	
	public void testGetLines() {
		send.println("mmc");
		String resp = rcprvr.getLines(1);
		assertEquals(resp, "roku: ready");

		send.println("exit");
		resp = rcprvr.getLines("SoundBridge>");
		assertNotNull(resp);
		// The average is milliseconds per character over every read so far.
		assertTrue(rcprvr.getAverageStats() < 10);
	}

	public void testGetLinesString() {

		send.println("mmc");
		// "ready" matches before the CRLF; the rest of that line is appended, and the CRLF becomes
		// a space that assertEquals would see.
		String resp = rcprvr.getLines("ready");
		assertEquals(resp, "roku: ready");

		send.println("GetConnectedServer");
		resp = rcprvr.getLines("(OK)|(GenericError)");
		Logger.Log(resp, Logger.DEBUG);
		assertTrue(resp.startsWith("GetConnectedServer"));
		assertTrue(resp.endsWith("OK") || resp.endsWith("GenericError"));
		assertTrue(rcprvr.getAverageStats() < 10);

		send.println("ServerDisconnect");
		resp = rcprvr.getLines(1);
		Logger.Log(resp, Logger.DEBUG);

		send.println("ServerConnect 1");
		// The alternation matches any connect outcome, so only a non-null reply is checked.
		resp = rcprvr.getLines("(Connected$)|(ConnectionFailedAlreadyConnected)|(.*Error.*$)|(ConnectionFailedBusy)|(ConnectionFailedPassword)");
		Logger.Log(resp, Logger.DEBUG);
		assertNotNull(resp);
		assertTrue(rcprvr.getAverageStats() < 10);

		send.println("exit");
		resp = rcprvr.getLines("SoundBridge>");
		Logger.Log(resp, Logger.DEBUG);
		assertNotNull(resp);
		assertTrue(rcprvr.getAverageStats() < 10);

	}

	public void testTerminatorInTheLastWaitIsFound() {
		// No stream and no start(), so only text appended by the test reaches the buffer.
		RCPReceiver r = new RCPReceiver(null);
		new Thread(() -> {
			// With 1000 ms waits and a limit of 7, the last check comes after 7 s; text arriving
			// at 6.5 s is found on that check.
			try { Thread.sleep(6500); } catch (InterruptedException ex) {}
			r.buffer.append("Stop: OK\r\n");
		}).start();
		assertEquals("Stop: OK", r.getLines("OK", 1000));
	}

	public void testRestOfTheLineStaysUntilItsCRLF() {
		RCPReceiver r = new RCPReceiver(null);
		// No CRLF follows "OK", so nothing past the match is taken and " and" stays buffered.
		r.buffer.append("Stop: OK and");
		assertEquals("Stop: OK", r.getLines("OK"));
		assertEquals(" and", r.buffer.toString());
	}

	public void testEndOfStreamEndsTheReader() throws Exception {
		// readByte on an empty stream throws EOFException at once, so run() returns within the
		// two-second join.
		RCPReceiver r = new RCPReceiver(new DataInputStream(new ByteArrayInputStream(new byte[0])));
		r.start();
		r.join(2000);
		assertFalse(r.isAlive());
	}
	

}
