/*
 * Runs a live RCPSession against a device and checks its replies. Each test gets a session from
 * setUp, switches it into or out of MMC mode as needed, then issues commands. Replies are read
 * until a regex or prompt matches, or by a count, and the test checks either the raw text or the
 * array that issueMMCCommand and mmcListParse split out. Order inside a test matters because any
 * reply left unread stays in the stream and turns up in the next read. Some tests bracket a call
 * with markTime and endTime and bound lastOperationTime.
 */
import junit.framework.TestCase;

public class RCPSessionTest extends TestCase {

	/**
	 * Filled by setUp; JUnit 3 builds a separate instance for each test method, so every test
	 * works on the session opened for it.
	 */
	RCPSession rcp = null;

	// Logger holds 20 streams, so the log goes to System.out once for the class, not per test.
	static {
		Logger.addStream(System.out);
		// DEBUG lets the timing and reply lines logged by testIssue and
		// testIssueMMCCommandStringString reach System.out.
		Logger.setThreshold(Logger.DEBUG);
	}
	
	public static void main(String[] args) 
	{
		
	}
	
	public RCPSessionTest(String name) 
	{
		super(name);
	}

	protected void setUp() throws Exception 
	{
		super.setUp();
		if(this.rcp == null)
		{
			// The true flag is what testRCPSessionStringBoolean checks through the controlling
			// field.
			this.rcp = new RCPSession(StandIns.device(),true);
		}
	}

	protected void tearDown() throws Exception 
	{
		super.tearDown();
	}
	
	public void testRCPSessionString() 
	{
	}

	public void testRCPSessionStringBoolean() 
	{
		//make sure the session was created as controlling
		assertEquals(this.rcp.controlling,true);
	}

	public void testPeek() 
	{
	}

	public void testGetInputStreamString() 
	{
		//setup our blocking regex filters
		String s1 = "(OK)|(Error)|(GenericError)";
		// No regex metacharacters, so this pattern matches only the literal end-of-list marker.
		String s2 = "ListResultEnd";
		String resp = null;
		//first test one with a regex
		this.rcp.gotommcmode();
		this.rcp.issue("GetConnectedServer");
		// Blocks until the reply matches s1, so any one of the three alternatives ends the read.
		resp = this.rcp.getInputStream(s1);
		assertTrue(resp.length() > 0);
		//then test one without
		this.rcp.issue("ListServers");
		resp = this.rcp.getInputStream(s2);
		assertTrue(resp.length() > 0);
	}

	public void testGetInputStreamNL() 
	{
	}

	public void testGetInputStreamInt() 
	{
		//testing the timeout version
		this.rcp.gotommcmode();
		this.rcp.issue("GetVolume");
		String resp = this.rcp.getInputStream(1);
		// Only non-null is checked, so any reply text passes.
		assertNotNull(resp);
		//now test one that has more that is coming then we need
		this.rcp.issue("GetConnectedServer");
		resp = this.rcp.getInputStream(1);
		assertNotNull(resp);
		//now test that the extra data coming in does not choke
		for(int i=0; i < 5; i++)
		{
			// Issues SetVolume 0, 10, 20, 30 and 40 without reading, so the replies pile up
			// unread; the test passes as long as issue keeps working.
			this.rcp.issue("SetVolume " + (i * 10));
		}
		
	}

	public void testIssue() 
	{
		//test that it takes less than 350ms to do a very simple command
		this.rcp.markTime();
		// Only the issue time below is asserted; this mode switch is timed just to log it.
		this.rcp.gotommcmode();
		this.rcp.endTime();
		Logger.Log("GotoMMC time = " + this.rcp.lastOperationTime(),Logger.DEBUG);
		this.rcp.markTime();
		this.rcp.issue("SetPowerState standby");
		this.rcp.endTime();
		Logger.Log("Issue op time = " + this.rcp.lastOperationTime(),Logger.DEBUG);
		// lastOperationTime is the span between the last markTime and endTime, here around the
		// single SetPowerState issue.
		assertTrue(this.rcp.lastOperationTime() < 350.0);
	}

	public void testGotommcmode() 
	{
		//since MMC mode is part of the same object lets test getInputStream here...
		this.rcp.gotommcmode();
		this.rcp.issue("GetConnectedServer");
		// Reading this reply empties the stream, so the next read sees only the sketch reply and
		// the exact match below can hold.
		String resp = this.rcp.getInputStream(1);
		assertNotNull(resp);
		this.rcp.issue("sketch"); //this should get an UnknownCommand response if we have a clean prompt
		resp = this.rcp.getInputStream(1);
		assertEquals(resp,"sketch: UnknownCommand");
	}

	public void testLeavemmcmode() 
	{
		this.rcp.leavemmcmode();
		this.rcp.issue("GetConnectedServer");
		String resp = this.rcp.getInputStream(1);
		assertEquals(resp,"GetConnectedServer: command not found");
		// The shell's prompt follows that line; reading it here keeps it from ending the next
		// read at once, before the displaytype reply.
		this.rcp.getInputStream("SoundBridge> ");
		this.rcp.issue("displaytype");
		resp = this.rcp.getInputStream("SoundBridge> ");
		// The read stops on the prompt and includes it, so the reply ends with the prompt text.
		assertTrue(resp.endsWith("Bridge> "));
	}

	public void testMmcListParseStringString() 
	{
		// Splitting on "hey:" drops the empty text before the first prefix and trims one space
		// from each side of every piece.
		String[] resp = this.rcp.mmcListParse("hey","hey: 1 hey: 2 hey: 3");
		assertTrue(resp[0].equals("1"));
		assertTrue(resp[1].equals("2"));
		assertTrue(resp[2].equals("3"));
		
		//try some issues in the data
		resp = this.rcp.mmcListParse("Command","Command: c1 Command: Command: c3 Command: c4");
		assertTrue(resp[0].equals("c1"));
		// Two prefixes with a single space between them give an empty element rather than being
		// merged.
		assertTrue(resp[1].length() == 0);
		assertTrue(resp[2].equals("c3"));
		assertTrue(resp[3].equals("c4"));
		resp = this.rcp.mmcListParse("Command","Command: Command: c2 Command: c3 Command:");
		assertTrue(resp[0].length() == 0);
		assertTrue(resp[1].equals("c2"));
		assertTrue(resp[2].equals("c3"));
		// A trailing prefix with nothing after it still yields an empty last element, so the count
		// stays at four.
		assertTrue(resp[3].length() == 0);
		
		//extra spaces
		resp = this.rcp.mmcListParse("Command","Command:  c1  Command:       Command:   c3   Command:   ");
		// Only one space is removed from each side: "  c1  " becomes " c1 ".
		assertTrue(resp[0].equals(" c1 "));
		// Seven spaces between prefixes, less one on each side, leave five.
		assertTrue(resp[1].length() == 5);
		assertTrue(resp[2].equals("  c3  "));
		// Three trailing spaces, less the leading one trimmed, leave one.
		assertTrue(resp[3].length() == 1);
		 
		//test on a ListServers output
		String cmd = "ListServers";
		// A recorded ListServers reply; entries contain colons of their own, which stay intact
		// because only the full "ListServers:" prefix splits.
		String data = "ListServers: ListResultSize 93 ListServers: 203.0.113.193 - Sonos " +
				"ZonePlayer ListServers: 25141INTL01: intl01: ListServers: 35679FENWICK: " +
				"fenwick: ListServers: 41256MARLOWE: marlowe: ListServers: 480037D956F7448: " +
				"0496: ListServers: 48996CITFRONT: citfront: ListServers: 53002quarle : " +
				"TVersity Media Server ListServers: 65078VANDERMEE: vandermeer: " +
				"ListServers: 72404KESTREL113: Administrator: ListServers: 8247WHALSTEDQ: " +
				"halstedq: ListServers: 82927CIT03: cit03: ListServers: ACER-0EF968F022: " +
				"User: ListServers: ZOLTRAN-PC: zoltran: ListServers: ORIN-PC: Orin: " +
				"ListServers: BERTRAM-PC: Bertram: ListServers: CFERNLEY-PC: C. Fernley: " +
				"ListServers: MOUNTIE-PC: Mountie: ListServers: AV: bosun 0320: " +
				"ListServers: Azureus ListServers: Azureus ListServers: Azureus " +
				"ListServers: Azureus ListServers: Azureus ListServers: Azureus " +
				"ListServers: Azureus ListServers: Azureus ListServers: Azureus " +
				"ListServers: CALEB-PC: Caleb: ListServers: FELIX-CC2C636EB: Felix: " +
				"ListServers: GRETA-PC: Greta: ListServers: HELENA: Administrator: " +
				"ListServers: IVAN-PC: Ivan: ListServers: JASPER-COMPUTER: Toshiba: " +
				"ListServers: KENDRICK-PC: KENDRICK: ListServers: KENDRICK-PC: Kendrick: " +
				"ListServers: LEON-PC: Leon: ListServers: MILO-PC: Milo: " +
				"ListServers: NORRIS: Paloma: ListServers: ODETTE-PC: Odette: " +
				"ListServers: Philippa-PC - VAIO Media plus ListServers: ROSEMARIE-PC: " +
				"Rose Marie: ListServers: SILAS-PC: Silas: ListServers: TOBIAS-PC: Tobias: " +
				"ListServers: URIEL-PC: uriel: ListServers: ZEDDYSTARFO-PC: zeddystarfox: " +
				"ListServers: ZEDDYSTARFO-PC: Visitors and Friends: ListServers: VICMORLAND-PC: " +
				"Vic Morland: ListServers: WREN7Q-PC: wren7q: ListServers: XENIA-PC: Xenia: " +
				"ListServers: YVONNEPARISH: Yvonne: ListServers: ZARA: Owner: " +
				"ListServers: ADRIEL-PC: Adriel: ListServers: BRIONY-PC: Briony: " +
				"ListServers: CORDELIA-LAPTOP: Cordelia: ListServers: QX-PC: qx: " +
				"ListServers: DELPHINE-PC: Delphine: ListServers: EMERIC-PC: Emeric: " +
				"ListServers: FABIAN-PC: Fabian: ListServers: GISELLE-PC: Giselle: " +
				"ListServers: LAPTOP: Henrietta Crane: ListServers: LENOVO-D53E93A0: " +
				"Office Depot: ListServers: LH-1LQJDFFFBIQQ: Ignatius: ListServers: " +
				"JOCELYN-PC: Jocelyn: ListServers: KASIMIR-LAPTOP: Kasimir: " +
				"ListServers: LUCILLA-PC: Lucilla: ListServers: TRIVALLOQUIN-PC: " +
				"trivalloquin: ListServers: MAXIM-PC: Maxim: ListServers: " +
				"NILS-PC: Nils: ListServers: OSWIN-PC: Oswin: ListServers: " +
				"OWNER-PC: Owner: ListServers: OWNER-PC: Owner: ListServers: " +
				"OWNER-PC: Owner: ListServers: OWNER-PC: Owner: ListServers: " +
				"OWNER-PC: Owner: ListServers: PC: Percival: ListServers: STARLING-PC: " +
				"Starling: ListServers: RADIOSHACK-PC: radioshack: ListServers: " +
				"Rhapsody (quentin-desktop) ListServers: Rhapsody (Rosalind) ListServers: " +
				"SABINE-PC: Thaddeus: ListServers: SABINE-PC: Sabine: ListServers: TRISTAN-PC: " +
				"tristan: ListServers: ULRIC-PC: Ulric: ListServers: WESTBURG-LAPTOP: " +
				"Anton Westburg: ListServers: SlimServer WALDO-DESKTOP ListServers: " +
				"BLIX42-PC: Blix42: ListServers: XAVIER-PC: Xavier: ListServers: " +
				"YORICK: Owner: ListServers: ZENO-PC: Zeno: ListServers: USER-PC: " +
				"User: ListServers: ALARIC-PC: Alaric: ListServers: BLORFINATOR: " +
				"percival: ListServers: YOUR-4105E587B6: Owner: ListServers: " +
				"Internet Radio ListServers: ListResultEnd";
		this.rcp.markTime();
		resp = this.rcp.mmcListParse(cmd,data);
		this.rcp.endTime();
		// The first element is the size header that opens the list.
		assertTrue(resp[0].equals("ListResultSize 93"));
		// Bounds the parse of this long reply at 500 ms.
		assertTrue(this.rcp.lastOperationTime() < 500.0);
	}

	public void testIssueMMCCommandStringString() 
	{
		//make sure that we are disconnected first then run tests
		String[] resp = this.rcp.issueMMCCommand("ServerDisconnect",1);
		// A reply of "Disconnected" means the session was already disconnected; anything else gets
		// a second attempt that reads until TransactionComplete.
		if (!resp[0].equals("Disconnected"))
		{
			resp = this.rcp.issueMMCCommand("ServerDisconnect", "TransactionComplete");
		}
		Logger.Log("From ServerDisconnect: " + resp[resp.length-1],Logger.DEBUG);
		assertNotNull(resp);
		assertTrue(
				resp[0].length() == 0 || //there was no data because already disconnected
				resp[resp.length-1].equals("TransactionComplete")|| //was connected, now disconnected;
				resp[resp.length-1].equals("Disconnected")
				);
		
		//now lets test the connect
		resp = this.rcp.issueMMCCommand("ServerConnect 0",
				"(Connected$)|(ConnectionFailedAlreadyConnected$)|(.*Error.*$)|(TransactionComplete$)");
		assertNotNull(resp);
		// A single-entry reply means the connect failed or was refused rather than completed.
		// Otherwise "Connected" follows TransactionInitiated, as SoundBridge.connectServer reads it.
		if(resp.length >  1)
			assertTrue(resp[1].equals("Connected"));
		else
			assertTrue(resp[0].indexOf("Error") >= 0 || resp[0].indexOf("Failed") >= 0);
		
		//now lets list
		resp = this.rcp.issueMMCCommand("ListServers", "(ListResultEnd$)|(GenericError$)");
		assertNotNull(resp);
		assertTrue(resp[resp.length-1].endsWith("ListResultEnd")||
				resp[resp.length-1].endsWith("GenericError"));
		
		//now reconnect
		resp = this.rcp.issueMMCCommand("ServerConnect 0",
				"(Connected$)|(ConnectionFailedAlreadyConnected$)|(.*Error.*$)|(TransactionComplete$)");
		assertNotNull(resp);
		if(resp.length >  1)
		assertTrue(resp[1].equals("Connected")||resp.length > 2 && (resp[2].equals("Connected")||
				resp[2].equals("TransactionComplete")));
		else
			assertTrue(resp[0].indexOf("Error") >= 0 || resp[0].indexOf("Failed") >= 0);
	}

	public void testIssueMMCCommandStringInt() 
	{
		String[] resp = this.rcp.issueMMCCommand("GetConnectedServer", 1);
		// With a count of 1 the reply comes back as exactly one element.
		assertEquals(resp.length,1);
		assertTrue(resp[0].equals("OK") || resp[0].equals("GenericError"));
		//use GetVolume as a quick and dirty test for parsing
		resp = this.rcp.issueMMCCommand("GetVolume",1);
		assertEquals(resp.length,1);
		if(!resp[0].equals("GenericError"))
			assertTrue(new Integer(resp[0]).intValue() >= 0);
	}

	public void testIssueCommandStringString() 
	{
		// Shell commands are read up to the prompt string, so the whole reply including the prompt
		// is returned.
		String resp = this.rcp.issueCommand("version","SoundBridge> ");
		assertTrue(resp.length() > 0);
		assertTrue(resp.indexOf("version") >= 0);
		resp = this.rcp.issueCommand("time","SoundBridge> ");
		assertTrue(resp.length() > 0);
		assertTrue(resp.indexOf("Local time") >= 0);
	}

	public void testIssueCommandStringInt() 
	{
		String resp = this.rcp.issueCommand("attract", 2);
		assertTrue(resp.length() > 0);
		assertTrue(resp.indexOf("SoundBridge") >= 0);
		resp = this.rcp.issueCommand("cycles", 3);
		assertTrue(resp.length() > 0);
		assertTrue(resp.indexOf("SoundBridge") >= 0);
	}

	public void testSetTimeout() 
	{

	}

	public void testGetMoreOutputInt()
	{
		// Reads the state once through issueMMCCommand, then issues the same command again and
		// reads it with getMoreOutput; the equality shows both split replies the same way.
		String state = this.rcp.issueMMCCommand("GetPowerState", 1)[0];
		this.rcp.issue("GetPowerState");
		assertEquals(state, this.rcp.getMoreOutput(1)[0]);
	}

	public void testSessionThatDidNotConnectAnswersNothing()
	{
		// A .invalid host name cannot resolve, so the one-argument constructor is left with a null
		// sock.
		RCPSession lost = new RCPSession("nohost.invalid");
		assertNull(lost.sock);
		// With no socket, issueCommand gives back an empty string rather than throwing.
		assertEquals("", lost.issueCommand("version", "SoundBridge> "));
	}

}
