import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;

/**
 * This class is used by the SoundBridge class to interact via RCP with the SoundBridges.  The SoundBridge class is
 * primarily responsible for building the SoundBridge strings and for the formatting of output.  The RCPSession is 
 * responsible for establishing and maintianing the connections with the SoundBridge units itself.
 * <p>
 * Currently using Java Networking code and the classes java.net.Socket, java.io.PrintStream, and java.io.DataInputStream
 * 
 *
 */
public class RCPSession {
	int port = 4444;
	
	protected DataInputStream reply = null;
	protected PrintStream send = null;
	protected Socket sock = null;
	
	RCPReceiver rcvr;
	
	/**
	 * issueMMCCommand enters mmc mode and issueCommand leaves it, so callers never send "mmc" or
	 * "exit" themselves.
	 */
	boolean mmcmode = false;
	boolean controlling = false;
	
	int timeout;

	/**
	 * Constructs an RCPSession connection to the SoundBridge unit at the provided IP address
	 * @param aIPAddress String containing the IP address of the SoundBridge unit.
	 */
	public RCPSession(String aIPAddress) {
		timeout = 30000;
		try {
			sock = new Socket(aIPAddress, port);
			reply = new DataInputStream(sock.getInputStream());
			send = new PrintStream(sock.getOutputStream());
		    
			rcvr = new RCPReceiver(reply);
			rcvr.start();
			
			// Swallows the greeting up to the prompt so it cannot prefix the first reply. If
			// connecting fails, send is null and issue() sends nothing, and the receiver, never
			// started, gives an empty reply to every read.
			rcvr.getLines("SoundBridge> ");
			
		} catch (Exception ex) {
			Logger.Log(ex, Logger.ERROR);
			sock = null;
			reply = null;
			send = null;
			rcvr = new RCPReceiver(null);
		}
		
		commandCount = 0;
		totalOpTime = 0;
	}

	/**
	 * Constructs an RCPSession connection to the SoundBridge unit at the provided IP address in control or non-control mode
	 * @param aIPAddress String containing the IP address of the SoundBridge unit.
	 * @param aControlSession Boolean indicating if the session is controlling or not controlling.  When controlling, the session
	 * also issues GetConnectedServer on entering mmc mode.
	 */
	public RCPSession (String aIPAddress, boolean aControlSession) {
		controlling = aControlSession;
		timeout = 30000;
		try {
			sock = new Socket(aIPAddress, port);
			reply = new DataInputStream(sock.getInputStream());
			send = new PrintStream(sock.getOutputStream());
		    
			rcvr = new RCPReceiver(reply);
			rcvr.start();
			
			rcvr.getLines("SoundBridge> ");
			
		} catch (Exception ex) {
			Logger.Log(ex, Logger.ERROR);
			sock = null;
			reply = null;
			send = null;
			rcvr = new RCPReceiver(null);
		}
		
		commandCount = 0;
		totalOpTime = 0;
	}

	/**
	 * Returns the next byte without consuming it. It returns 0 both when nothing is waiting and on
	 * error.
	 */
	byte peek() {
		int avail = 0;
		byte b = 0;
		try {
			avail = reply.available();
		} catch (IOException ex1) {
			Logger.Log(ex1, Logger.ERROR);
		}
		if (avail > 0) {
			try {
				reply.mark(10);
				b = reply.readByte();
				reply.reset();
			} catch (IOException ex) {
				Logger.Log(ex, Logger.ERROR);
			}
		}
		return b;
	}
	
	String getInputStreamNL(String aTerminator) {
		return rcvr.getLines(aTerminator);
	}
	
	String getInputStream(String aTerminator, int aWaitTime) {
		return rcvr.getLines(aTerminator, aWaitTime);
	}
	
	String getInputStream(String aTerminator) {
		return rcvr.getLines(aTerminator);
	}

	String getInputStream(int aLines, int aWaitTime) {
		return rcvr.getLines(aLines, aWaitTime);
	}
	
	String getInputStream(int aLines) {
		return rcvr.getLines(aLines);
	}

	double startTime;
	double finishTime;
	double lastOpTime;
	double totalOpTime;

	int commandCount;
	
	/**
	 * A timer already running is left alone, so nested calls keep the outermost start. endTime
	 * resets it to 0.
	 */
	public void markTime() {
		if (startTime == 0)
			startTime = new Date().getTime();
	}

	public void endTime() {
		finishTime = new Date().getTime();
		lastOpTime = finishTime - startTime;
		startTime = 0;
		totalOpTime = totalOpTime + lastOpTime;
		commandCount++;
	}
	
	public void logTime(String aMsg) {
		boolean logTimeReport = false;
		if (logTimeReport) {
			double fTime = new Date().getTime();
			double opTime = fTime - startTime;
			Logger.Log("<RCPSession LogTime> " + aMsg + "; Time = " + opTime);
		}
	}
	
	void issue(String aCommand) {
		Logger.Log("<issue> Sending \"" + aCommand + "\"", Logger.DEBUG);
	    if (send != null)
	    	send.println(aCommand);
	}

	/**
	 * Repeat calls do nothing. The mode flag is set even if the ready reply timed out. A
	 * controlling session also reads and discards one line of GetConnectedServer output.
	 */
	void gotommcmode() {
		if (mmcmode) return;
		issue("mmc");
		rcvr.getLines("(roku: ready)|(UnknownCommand)");
		if (controlling) {
			issue("GetConnectedServer");
			rcvr.getLines(1);
		}
		mmcmode = true;
	}

	void leavemmcmode() {
		if (!mmcmode) return;
		issue("exit");
		rcvr.getLines("SoundBridge> ");
		mmcmode = false;
	}
	
	/**
	 * Assumes aResponse starts with aPattern plus two characters. For example, "ListSongs: a
	 * ListSongs: b" with "ListSongs" gives {"a","b"}.
	 */
	String[] mmcListParse(String aPattern, String aResponse) {
		aResponse = aResponse.substring(aPattern.length() + 2);
		// split drops trailing empty strings. The padding keeps a final empty entry: "a
		// ListSongs:" becomes {"a",""}.
		if (aResponse.endsWith(aPattern + ":"))
			aResponse = aResponse + "  ";
		aPattern = aPattern + ": ";
		String[] strings = aResponse.split(aPattern);

		// drop a single trailing space from each entry
		for (int i = 0; i < strings.length; i++) {
			int len = strings[i].length();
			if ((len > 0) && (strings[i].charAt(len - 1) == ' '))
				strings[i] = (len > 1) ? strings[i].substring(0,  len - 1) : "";
		}

		return strings;
	}
	
	/*
	 * Assumes correct terminator signal.
	 */
	String[] issueMMCCommand(String aCommand, String aTerminator) {
		markTime();
		gotommcmode();
		logTime("After gotommcmode");
		Logger.Log("<issueMMCCommand> Issuing \"" + aCommand + "\"");
		issue(aCommand);
		logTime("After issue");
		String resp = "";
		boolean done = false;
		// Discards any stale output ahead of this command's reply.
		rcvr.sync(aCommand);
		logTime("After sync");
		if (aCommand.startsWith("List")) {
			resp = rcvr.getLines(aTerminator, 250);
			logTime("After getLinesWithTimeout");
		} else {
			resp = rcvr.getLines(aTerminator);
			logTime("After getLinesStr");
		}
		String[] ret;
		// A timed-out read yields {""}, never an empty array.
		if (resp.length() == 0) {
			ret = new String[1];
			ret[0] = "";
		} else {
			// Reply entries are prefixed with the command's first word only.
			int pos = aCommand.indexOf(" ");
			if (pos > -1) aCommand = aCommand.substring(0, pos);
			ret = mmcListParse(aCommand, resp);
		}
		endTime();
		Logger.Log("<issueMMCCommand> Response = \"" + resp + "\", time = " + lastOpTime);
		return ret;
	}

	/*
	 * Reads a fixed number of lines instead of waiting for a terminator.
	 */
	String[] issueMMCCommand(String aCommand, int aLines) {
		markTime();
		gotommcmode();
		Logger.Log("<issueMMCCommand> Issuing \"" + aCommand + "\"");
		issue(aCommand);
		rcvr.sync(aCommand);
		String resp = rcvr.getLines(aLines);
		
		if (resp.length() == 0) {
			String[] ret = new String[1];
			ret[0] = "";
			endTime();
			Logger.Log("<issueMMCCommand> Response = \"" + resp + "\", time = " + lastOpTime);
			return ret;
		}
		else {
			int pos = aCommand.indexOf(" ");
			if (pos > -1) aCommand = aCommand.substring(0, pos);
			endTime();
			Logger.Log("<issueMMCCommand> Response = \"" + resp + "\", time = " + lastOpTime);
			return mmcListParse(aCommand, resp);
		}
	}
	
	/**
	 * Leaves mmc mode first so the command reaches the top-level prompt.
	 */
	String issueCommand(String aCommand, String aTerminator) {
		markTime();
		leavemmcmode();
		Logger.Log("<issueCommand> Issuing \"" + aCommand + "\"");
		issue(aCommand);
		String resp = "";
		boolean done = false;
		resp = rcvr.getLines(aTerminator);
		endTime();
		Logger.Log("<issueCommand> Response = \"" + resp + "\", time = " + lastOpTime);
		return resp;
	}

	String issueCommand(String aCommand, int aLines) {
		markTime();
		leavemmcmode();
		Logger.Log("<issueCommand> Issuing \"" + aCommand + "\"");
		issue(aCommand);
		String resp = rcvr.getLines(aLines);
		endTime();
		Logger.Log("<issueCommand> Response = \"" + resp + "\", time = " + lastOpTime);
		return resp;
	}

	/*
	 * for gathering more output from a command, but not initializing a new response record.
	 */
	String[] getMoreOutput(String aTerminator) {
		Logger.Log("<issueMMCCommand> Collecting more output", Logger.DEBUG);
		markTime();
		String resp = rcvr.getLines(aTerminator);
		String[] ret; 
		if (resp.length() == 0) {
			ret = new String[1];
			ret[0] = "";
		} else {
			int pos = resp.indexOf(" ");
			// Drops the colon: "ListSongs: a" gives space at index 10 and prefix "ListSongs".
			String cmd = resp.substring(0, pos-1);
			ret = mmcListParse(cmd, resp);
		}
		endTime();
		Logger.Log("<issueMMCCommand> Response = \"" + resp + "\", time = " + lastOpTime);
		return ret;
	}

	/*
	 * for gathering more output from a command, but not initializing a new response record.
	 */
	String[] getMoreOutput(int aLines) {
		Logger.Log("<issueMMCCommand> Collecting more output", Logger.DEBUG);
		markTime();
		String resp = rcvr.getLines(aLines);
		String[] ret; 
		if (resp.length() == 0) {
			ret = new String[1];
			ret[0] = "";
		} else {
			int pos = resp.indexOf(" ");
			// Drops the colon, as the terminator form above does.
			String cmd = resp.substring(0, pos-1);
			ret = mmcListParse(cmd, resp);
		}
		endTime();
		Logger.Log("<issueMMCCommand> Response = \"" + resp + "\", time = " + lastOpTime);
		return ret;
	}
	
	void setTimeout(int aTimeout) {
	}
	
	public double lastOperationTime() {
		return lastOpTime;
	}
	
	public double averageOperationTime() {
		// Milliseconds. Before any command this is 0.0/0, which is NaN.
		return totalOpTime / commandCount;
	}
}
