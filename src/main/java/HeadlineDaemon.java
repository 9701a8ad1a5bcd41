/*
 * Fetches a news RSS feed over a plain socket, collects the headline titles, and shows each one on
 * the SoundBridge sketch screen for 15 seconds. It then waits a minute and fetches again. The feed
 * is picked by the "newsCategory" preference, an index into categoryFeeds that config() sets
 * through a dialog and run() reads once when it starts. run() needs the three-argument
 * constructor, since the no-argument one leaves prefs and bridge null.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import javax.swing.JOptionPane;

public class HeadlineDaemon extends IdleDaemon
{
/*
	Shows the news headlines from the CNN RSS feeds on the SoundBridge display.
*/

	SoundBridge bridge;
	SoundBridgeUI sbui;
	AppPreferences prefs;
	/**
	 * Refilled on each successful connection; if connecting fails, the previous list stays and is
	 * shown again.
	 */
	Vector headlines;
	int i, idletime, len;

	static final int DEFAULT_PORT = 80;
	protected DataInputStream reply = null;
	protected PrintStream send = null;
	protected Socket sock = null;

	int category;
	/**
	 * The order must match the dialog list in config(), since the chosen dialog index selects the
	 * feed here.
	 */
	String categoryFeeds[] =
	{
		"/rss/cnn_topstories.rss",
		"/rss/cnn_world.rss",
		"/rss/cnn_us.rss",
		"/rss/cnn_allpolitics",
		"/rss/cnn_law.rss",
		"/rss/cnn_tech.rss",
		"/rss/cnn_space.rss",
		"/rss/cnn_health.rss",
		"/rss/cnn_showbiz.rss",
		"/rss/cnn_travel.rss",
		"/rss/cnn_education.rss",
		"/rss/cnn_offbeat.rss"
	};

	public HeadlineDaemon(SoundBridge aSb, SoundBridgeUI aSbui, AppPreferences aPrefs)
	{
		super(aSb, aSbui);
		sbui = aSbui;
		try
		{
			// This class's own bridge field hides the superclass one, so this is a second
			// connection to the same address.
			bridge = new SoundBridge(aSb.IPAddress());
		}
		catch (SocketException ex)
		{
			// do nothing
		}
		headlines = new Vector(10);
		category = 0;
		prefs = aPrefs;
	}

	public HeadlineDaemon()
	{
		sbui = null;
		prefs = null;
		bridge = null;
	}

	public void config(SoundBridgeUI aSbui, AppPreferences aPrefs)
	{
		String cat = aPrefs.get("newsCategory", "0");
		int choice = new Integer(cat).intValue();
		String[] possibleValues =
					{
						"Top Stories",
						"World",
						"U.S.",
						"Politics",
						"Law",
						"Technology",
						"Science & Space",
						"Health",
						"Entertainmet",
						"Travel",
						"Education",
						"OffBeat"
					};
		Object selectedValue = JOptionPane.showInputDialog(null,
												"Choose a headline category:",
												"Input", JOptionPane.INFORMATION_MESSAGE,
												null,
												possibleValues, possibleValues[choice]);
		// Cancelling leaves the stored category unchanged.
		if (selectedValue == null)
		{
		}
		else
		{
			int i = 0;
			while ((i < possibleValues.length) &&
				!possibleValues[i].equals(selectedValue))
			{
				++i;
			}
			// Stored as a decimal string, which run() parses back into the feed index.
			aPrefs.put("newsCategory", new Integer(i).toString());
		}
	}

	public void run()
	{
		String cat = prefs.get("newsCategory", "0");
		int choice = new Integer(cat).intValue();
		String HTMLline;

		while (true)
		{
			try
			{
				// open socket to CNN
				sock = new Socket("rss.cnn.com", DEFAULT_PORT);
			
				reply = new DataInputStream(sock.getInputStream());
				send = new PrintStream(sock.getOutputStream());
		
		
				send.println("GET " + categoryFeeds[choice]);
				// Each fetch lists the feed's headlines afresh.
				headlines.clear();
		
				boolean eof = false;
				boolean gotone = false;
				int count = 0;
				String line = "";
				while (!eof)
				{
					try
					{
						HTMLline = reply.readLine();
						if (HTMLline != null)
						{
							if (HTMLline.startsWith("<title>"))
							{
								line = HTMLline;
								gotone = true;
							}
							else
							{
								if (gotone)
								{
									line += HTMLline;
								}
							}
							// A title that closes on the line it opened on, or on a continuation
							// line, gets that line appended a second time. The trimming below
							// keeps only the text between the first '>' and the first "</title>",
							// so the extra copy is dropped.
							if (HTMLline.endsWith("</title>"))
							{
								if (!HTMLline.startsWith("</title>"))
								{
									line += HTMLline;
								}
								++count;
								// the first two titles belong to the feed itself
								if (count > 2)
								{
									// E.g. "<title>Big news</title>" becomes "Big news".
									line = line.substring(line.indexOf(">") + 1);
									line = line.substring(0, line.indexOf("</title>"));
									headlines.add(line);
								}
								gotone = false;
							}
						}
						else
						{
							eof = true;
						}
					}
					catch (Exception e)
					{
						// A read error ends this fetch, and the headlines read so far are still
						// shown.
						e.printStackTrace();
						eof = true;
					}
				}
				sock.close();
			}
			catch (IOException e)
			{
			}
			
			// Display headlines
			String line1, line2;

			bridge.sketch(true);
			for (i = 0; i < headlines.size(); i++)
			{
				String hline = (String)headlines.get(i);
				// The M500 wraps at 34 characters and puts the second line at row 1. Other models
				// wrap at 46 characters and put it at y 8. line1 is cut back to its last space,
				// and line2 starts at that space and is cut the same way.
				if (bridge.modelNumber().equals("M500"))
				{
					if (hline.length() > 34)
					{
						line1 = hline.substring(0, 34);
						line1 = line1.substring(0, line1.lastIndexOf(" "));
						line2 = hline.substring(line1.length());
						if (line2.length() > 34)
						{
							line2 = line2.substring(0, 34);
							line2 = line2.substring(0, line2.lastIndexOf(" "));
						}
					}
					else
					{
						line1 = hline;
						line2 = "";
					}
					bridge.sketchtext(0, 0, line1);
					bridge.sketchtext(0, 1, line2);
				}
				else
				{
					if (hline.length() > 46)
					{
						line1 = hline.substring(0, 46);
						line1 = line1.substring(0, line1.lastIndexOf(" "));
						// line2 starts at the space where line1 was cut. For a 60-character
						// headline whose last space within the first 46 characters is at index 40,
						// line1 holds characters 0 to 39 and line2 starts at index 40.
						line2 = hline.substring(line1.length());
						if (line2.length() > 46)
						{
							line2 = line2.substring(0, 46);
							line2 = line2.substring(0, line2.lastIndexOf(" "));
						}
					}
					else
					{
						line1 = hline;
						line2 = "";
					}
					bridge.sketchtext(0, 0, line1);
					bridge.sketchtext(0, 8, line2);
				}
				try
				{
					sleep(15000); // sleep for 15 seconds
				}
				catch (InterruptedException ex1)
				{
					// On interrupt the sketch screen is left before the thread is stopped.
					bridge.sketch(false);
					stop();
				}
				// Clears the screen before the next headline is drawn.
				bridge.sketchclear();
			} // for all headlines
			bridge.sketch(false);

			try
			{
				sleep(60000); // sleep for 60 seconds then reload
			}
			catch (InterruptedException ex1)
			{
				bridge.sketch(false);
				stop();
			}

		} // while true
	}

}
