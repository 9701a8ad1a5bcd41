/*
 * Runs as a polling thread that, about once a second, reads the device's power and transport
 * state, asks the last.fm now-playing service for the current session, and pushes artist, album,
 * track and cover URL to the display and UI. The reply is read as lines of key=value text and
 * searched by key. The display's volume is set from the device's whenever they differ.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

/**
* Monitors the current status of a SoundBridge device playing a last.fm
* stream and updates the UI 
*/
public class lastfmMonitor extends Thread
{
	SoundBridge bridge;
	SoundBridgeUIstd ui;
	int vol;
	int uivol;
	int lastvol;
	boolean cleared;
	boolean turnedOff;
	boolean powerOn;

	Date now;
	ControlsInterface display;
	AppPreferences prefs;
	boolean pausing;
	
	String sessionID;
	
	/**
	 * While true, the run loop keeps sleeping in one-second steps and does no polling.
	 */
	public void pause(boolean aPauseValue)
	{
		pausing = aPauseValue;
	}
	
	public lastfmMonitor(SoundBridge aSb, SoundBridgeUIstd aUI, ControlsInterface aDisplay, String aSessionID)
	{
		bridge = aSb;
		ui = aUI;
		display = aDisplay;
		
		sessionID = aSessionID;
		
		lastvol = -1;
		turnedOff = false;
		pausing = false;
	}

	public void setSessionID(String aSessionID)
	{
		sessionID = aSessionID;
	}
	
	/**
	 * Returns the text after the first "=" of the first line whose key matches exactly, or "" if
	 * none does: key "artist" on line "artist=A=B" gives "A=B".
	 */
	private String find(String[] aResp, String aKey, String delimiter)
	{
		for (int i = 0; i < aResp.length; i++)
		{
			int pos = aResp[i].indexOf('=');
			if (pos >= 0)
			{
				if (aResp[i].substring(0, pos).equals(aKey))
					return aResp[i].substring(pos+1);
			}
		}
			
		return "";
	}

	/**
	 * Sends one GET over a new socket and joins the reply lines with "#" until a line containing
	 * "bootstrap" or end of stream. Lines "HTTP/1.1 200 OK", "artist=X", "bootstrap=0" give
	 * ["HTTP/1.1 200 OK", "artist=X"]. A "#" inside a reply line splits it too. An empty reply
	 * returns a single empty string.
	 */
	String[] sendlastfm(String aHost, String data) throws UnknownHostException,
		IOException
	{

		DataInputStream reply = null;
		PrintStream send = null;
		Socket sock = null;
		
		sock = new Socket(aHost, 80);
		// The socket is closed on every way out: a reply, none, or a failed read.
		try
		{
		
			reply = new DataInputStream(sock.getInputStream());
			send = new PrintStream(sock.getOutputStream());
		
			String query = "GET " + data + " HTTP/1.1\r\n";
		
			Logger.Log("<lastfm monitor> Making query to " + aHost + " of \"" + query + "\"", Logger.DEBUG);
		
			// println ends the header block with the blank line that closes the request headers.
			send.println(query + "Host: ws.audioscrobbler.com\r\nUser-Agent: Last.fm Client 1.5.1.30182 (Windows)\r\n");
			String str;
			String response = "";
		
			str = reply.readLine();
			if (str != null)
			{
				while (!str.contains("bootstrap"))
				{
					response = response + str + "#";
					str = reply.readLine();
					if (str == null)
						break;
				}
			}
			else
			{
				String[] lines = new String[1];
				lines[0] = "";
				return lines;
			}
		
			Logger.Log("<lastfm> response is \"" + response + "\"", Logger.DEBUG);

			sock.close();

			return response.split("#");
		}
		finally
		{
			sock.close();
		}
	}

	public void run()
	{
		cleared = false;

		while (true)
		{
			try
			{
				// The thread sleeps at least a second, and keeps sleeping while paused. An
				// interrupt is only logged and polling goes on.
				do 
				{
					sleep(1000);
				} while (pausing);
				
				
			}
			catch (InterruptedException ex)
			{
				Logger.Log(ex, Logger.ERROR);
			}

			powerOn = bridge.power();

			if (powerOn)
			{
				
				String status = bridge.getTransportState();

				// Play, Stop, Pause and any state ending in "Error" go on to the last.fm query;
				// any other state sets the idle indicator and skips the query and volume sync for
				// this pass.
				if (status.equals("Play"))
				{
					display.setPlay();
					turnedOff = false;
				}
				else if (status.endsWith("Error"))
				{
					display.setArtistTitle("");
					display.setAlbumTitle("");
					display.setTrackTitle("");
				}
				else 
				{
					now = new Date();
					
					if (status.equals("Stop"))
						;
					else if (status.equals("Pause"))
						display.setPause();
					else
					{
						display.setNOP();
						continue;
					}
				}

				String str = "/radio/np.php?session=" + sessionID;
				String[] resp = new String[0];

				try {
					resp = sendlastfm("ws.audioscrobbler.com", str);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String artist;

				// Only an exception from sendlastfm leaves resp empty. An empty reply gives one
				// empty line, which goes to the else branch and blanks every title.
				if (resp.length == 0)
				{
					display.setArtistTitle("");
					display.setAlbumTitle("");
					display.setTrackTitle("No source");
				}
				else
				{
					String streaming = find(resp, "streaming", "=");
					// A missing "streaming" key counts as streaming; only "false" leaves the
					// previous titles in place.
					if (!streaming.equals("false"))
					{
						str = find(resp, "artist", "=");
						if (str.length() == 0)
						{
							display.setArtistTitle("");
							artist = "";
						}
						else
						{
							display.setArtistTitle(str);
							artist = str;
						}
						
						str = find(resp, "album", "=");
						if (str.length() == 0)
							display.setAlbumTitle("");
						else
							display.setAlbumTitle(str);
						
						str = find(resp, "track", "=");
						display.setTrackTitle(str);
						
						str = find(resp, "albumcover_medium", "=");
						// find returns "" rather than null, so the UI receives an empty URL when
						// the reply has no cover key.
						if (str != null)
						{
							ui.setAlbumArtURL(str);
						}				               			            		           
					}
				}

				// The volume is only copied from device to display here, never back.
				vol = bridge.getVolume();
				uivol = display.getVolume();

				if (vol != uivol)
				{
					display.setVolume(vol);
				}
			}
			else
			{
				// With the device off, titles and elapsed time are blanked on every poll.
				display.setArtistTitle("");
				display.setAlbumTitle("");
				display.setTrackTitle("");
				display.setElapsedTime("", 10, 10);

			}

		}
	}
}
