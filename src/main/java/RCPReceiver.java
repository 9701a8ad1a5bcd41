import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The RCPReceiver class is a low-level class that actively monitors a stream (presumably an RCP stream)
 * and can wait for and return text from the stream.  It is designed to wait for a specified occurence of
 * a string, and to return the text accumulated in between.
 *
 */
public class RCPReceiver extends Thread{
	
	private static boolean report = false;
	/**
	 * This many waits of 250 ms by default is about 1.75 s before getLines gives up.
	 */
	private static int WAITCOUNTLIMIT = 7;
	/**
	 * sync polls every 100 ms, so 31 sleeps is about 3.1 s.
	 */
	private static int SYNCWAITCOUNTLIMIT = 30;

	/**
	 * run() appends to buffer on this thread while getLines and sync read and delete from the
	 * caller's thread.
	 */
	DataInputStream stream;
	StringBuffer buffer;
	int waitcount;
	/**
	 * Creates a new RCPReceiver to monitor aStream.
	 * @param aStream DataInputStream to monitor.
	 */
	public RCPReceiver(DataInputStream aStream) {
		stream = aStream;
		buffer = new StringBuffer(256);
		lasttime = 0;
		averagetime = 0;
		totallength = 0;
		totaltime = 0;
	}
	
	/**
	 * Only the first word of aCommand is looked for. For example, "ServerConnect 1" waits for
	 * "ServerConnect".
	 */
	void sync(String aCommand) {
		String cmd = aCommand;
		int pos = cmd.indexOf(" ");
		if (pos > -1) cmd = cmd.substring(0, pos);
		int waitCount = 0;
		while (buffer.indexOf(cmd) < 0) {
			try { sleep(100); waitCount++; } catch (Exception ex) {Logger.Log(ex, Logger.ERROR);}
			if (waitCount > SYNCWAITCOUNTLIMIT) break;
		}
		// Text ahead of the command word is discarded so the next read starts at it. If the word
		// never arrived, the buffer is kept whole.
		if (buffer.indexOf(cmd) != 0) {
			Logger.Log("Out of sync input stream.  \nCommand = " + cmd + "\n" + "buffer = " + buffer.toString(), Logger.ERROR);
			pos = buffer.indexOf(cmd);
			if (pos >= 0) buffer.delete(0, pos);
		}
	}
	
	/**
	 * Retrieves the next new-line terminated block of text from the input stream that is terminated with the provided regex string.  Waits 250 milliseconds between attempts.
	 * @param aTerminator String object likely containing the SoundBridge prompt: "SoundBridge> $"
	 * @return Returns a string with all text returned up to the point that the regex string found a match.  Returns the empty string ("") if regex string could not be found in a reasonable time.
	 */
	String getLines(String aTerminator) {
		return getLines(aTerminator, 250);
	}
	
	/**
	 * Retrieves the next new-line terminated block of text from the input stream that is terminated with the provided regex string.
	 * All characters within the block are appended to form a single string of text.
	 * The new-line characters are replaced with spaces.
	 * @param aTerminator Regex string to which incoming data is searched.
	 * @param aWaitTime time, in milliseconds, to wait between successive attempts to retrieve data from the input stream.  Note that this 
	 * value is used for every iteration through the read-wait cycle.
	 * @return Returns a string with all text returned up to the point that the regex string found a match.  Returns the empty string ("") if regex string could not be found in a reasonable time.
	 */
	String getLines(String aTerminator, int aWaitTime) {
		
		msec = new Date().getTime();

		// aTerminator is a regex, not a literal. A fresh matcher each pass rescans the whole
		// buffer, including bytes that arrived since.
		Pattern terminator = Pattern.compile(aTerminator);
		Matcher matcher = terminator.matcher(buffer);
		waitcount = 0;
		boolean found;

		while (!(found = matcher.find()) && (waitcount<WAITCOUNTLIMIT)) {
			try {
				sleep(aWaitTime);
				waitcount++;
				matcher = terminator.matcher(buffer);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
		String lines;
		if (found) {
			
			int pos = matcher.end();
			String is = buffer.substring(0, matcher.end());
			buffer.delete(0, matcher.end());
			
			// When the terminator stops mid-line, the rest of that line up to the CRLF is appended
			// and the CRLF is removed.
			if (!aTerminator.endsWith("\r\n")) {
				// hack to capture trailing text that was prematurely terminated by matched regex
				pos = buffer.indexOf("\r\n");
				if (pos > 0) is = is + buffer.substring(0, pos);
				if (pos >= 0) buffer.delete(0, pos + 2);
			}

			msec = new Date().getTime() - msec;
			// Integer division: 500 ms over 300 characters gives 1 ms per character. The average
			// below is float.
			lasttime = msec/is.length();
			totallength = totallength + is.length();
			totaltime = totaltime + msec;
			averagetime = totaltime/totallength;

			reportStats();
			
			// Each CRLF becomes one space, so multi-line replies come back as a single line.
			lines = is.replaceAll("\r\n", " ");
		} else {
			lines = "";
		}
		
		return lines;
	}
	
	/**
	 * Retrieves the number of lines specified by the parameter aLines from the input stream.
	 * All characters within a block are appended to form each line (up to and not including new-line characters).
	 * Each line is also concatenated to form a single string.
	 * The new-line characters are simply discarded and not returned.  The parameter defines the number itmes to return.
	 * @param aLines Number of lines (terminated with the new-line combination) to be read from the input stream.
	 * @return Returns a string with all text from the input stream up to aLines occurrences of the new-line character (\r\n).
	 */
	String getLines(int aLines) {
		
		return getLines(aLines, 250);
	}
	
	/**
	 * Retrieves the number of lines specified by the parameter aLines from the input stream.
	 * All characters within a block are appended to form each line (up to and not including new-line characters).
	 * Each line is also concatenated to form a single string.
	 * The new-line characters are simply discarded and not returned.  The parameter defines the number itmes to return.
	 * params 	aLines, the number of lines to return.
	 * 			aWaitTime how long in milliseconds to sleep when waiting for data from stream.
	 * @return Returns a string with all text from the input stream up to aLines occurrences of the new-line character (\r\n).
	 */
	String getLines(int aLines, int aWaitTime) {
		int i = 0;
		
		msec = new Date().getTime();
		
		String lines = "";
		while (i < aLines) {
			int len = buffer.indexOf("\r\n");
			int waitcount = 0;
			while (len<0) {
				try {
					sleep(aWaitTime);
					waitcount++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (waitcount > WAITCOUNTLIMIT) break;
				
				len = buffer.indexOf("\r\n");
			}
			
			// After more than seven empty waits, the partial buffer is appended but left in place,
			// and the line still counts as read.
			if (waitcount > WAITCOUNTLIMIT) {
				lines = lines + buffer;
			}
			
			if (len > 0) {
				if (lines.length() > 0)
					lines = lines + " " + buffer.substring(0, len);
				else lines = buffer.substring(0, len);
				buffer.delete(0, len+2);
			} else {
				// An empty line only drops its CRLF and adds a space.
				if (len == 0) {
					buffer.delete(0, 2);
				}
				lines = lines + " ";
			}
			i++;
		}
		
		msec = new Date().getTime() - msec;
		lasttime = msec/lines.length();
		totallength = totallength + lines.length();
		totaltime = totaltime + msec;
		averagetime = totaltime/totallength;

		reportStats();

		return lines;
	}
	
	public void reportStats() {
		if (report) {
			Logger.Log("<Receiver Stats> last read = " + lasttime + " per character, average time = " + averagetime + " per character for " + totallength + " characters", Logger.ERROR);
		}	
	}
	
	public float getLastStats() {
		return lasttime;
	}
	
	public float getAverageStats() {
		return averagetime;
	}

	float lasttime;
	float averagetime;
	
	float totaltime;
	float totallength;
	
	long msec;
	
	/**
	 * Reads one byte at a time and casts it to char, which maps ASCII one to one. Any IOException,
	 * including EOFException at end of stream or a closed socket, is logged and ends the thread.
	 */
	public void run() {
		
		char c;

		while (true) {
			try {
				while (true) {
						c = (char) stream.readByte();
						buffer.append(c);
				}
			} catch (IOException e) {
				Logger.Log("RCPRCVR", e, Logger.ERROR);
				return;
			}
		} // while
	}
}
