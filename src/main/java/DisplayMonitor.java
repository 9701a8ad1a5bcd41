/*
 * Polls the SoundBridge about every 300 ms on its own thread and copies what it reports into the
 * ControlsInterface: play state, artist, album and track text, times, volume, shuffle and repeat.
 * The loop never ends. Calling pause(true) from another thread holds it in the 300 ms sleep until
 * pause(false) is called. When the bridge reports power off, the text and time fields are blanked
 * instead.
 */
import java.util.Date;

public class DisplayMonitor extends Thread
{
	SoundBridge bridge;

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

	public void pause(boolean aPauseValue)
	{
		pausing = aPauseValue;
	}

	public DisplayMonitor(SoundBridge aSb, ControlsInterface aDisplay)
	{
		bridge = aSb;
		display = aDisplay;
		lastvol = -1;
		turnedOff = false;
		pausing = false;
	}

	/**
	 * Converts an h:mm:ss string to seconds, e.g. "1:02:03" gives 3600 + 120 + 3 = 3723; a
	 * non-number or fewer than three pieces yields 0.
	 */
	private int str2time(String aStrTime)
	{
		String[] pieces = aStrTime.split(":");
		int time = 0;
		try
		{
			time = new Integer(pieces[0]).intValue() * (60 * 60) +
						new Integer(pieces[1]).intValue() * 60 +
						new Integer(pieces[2]).intValue();
		}
		catch (Exception ex)
		{
			time = 0;
		}
		
		return time;
	}
	
	/**
	 * Scans "key: value" reply lines and returns the value of the first line whose text before its
	 * first colon equals aKey exactly, or "" when none matches.
	 */
	static String find(String[] aResp, String aKey)
	{
		for (int i = 0; i < aResp.length; ++i)
		{
			int pos = aResp[i].indexOf(':');
			if (pos >= 0)
			{
				String str = aResp[i].substring(0, pos);
				if (str.equals(aKey))
				{
					// Skips the colon and the one character after it, so "title: Song" gives
					// "Song".
					return aResp[i].substring(pos + 2);
				}
			}
		}
		
		return "";
	}
	
	public void run()
	{
		String status, resp[], str, strtime, ttime;

		int selected = -1;

		cleared = false;
		String[] oldqueue = null;
		int oldpos = -1;
		while (true)
		{
			try
			{
				do
				{
					sleep(300);
				} while (pausing);
			}
			catch (InterruptedException ex)
			{
				Logger.Log(ex, Logger.ERROR);
			}
				
			powerOn = bridge.power();
			if (powerOn)
			{
// get info from SoundBridge
				status = bridge.getTransportState();
				// A status ending in "Error" keeps the previous display state but still refreshes
				// track info; any other unrecognised status sets NOP and skips the rest of this
				// cycle.
				if (status.equals("Play"))
				{
					display.setPlay();
					turnedOff = false;
				}
				else if (status.endsWith("Error"))
				{
					// do nothing
				}
				else
				{
					now = new Date();
					if (status.equals("Stop"))
					{
						display.setStop();
					}
					else if (status.equals("Pause"))
					{
						display.setPause();
					}
					else
					{
						display.setNOP();
						continue;
					}
				}
				
				resp = bridge.getCurrentTrackInfo();
				if (resp.length == 0)
				{
					display.setArtistTitle("");
					display.setAlbumTitle("");
					display.setTrackTitle("No source");
				}
				else if (find(resp, "remoteStream").equals("1"))
				{
					String album = "";
					String song;
					String artist;
					int pos;
					str = find(resp, "title");
					// stream titles usually come as "artist - song"
					if ((pos = str.indexOf(" - ")) > 0)
					{
						// Splits at the first " - ", so "Artist - Song" gives artist "Artist" and
						// song "Song"; a title beginning with " - " is not split because pos must
						// be above 0.
						song = str.substring(pos + 3);
						artist = str.substring(0, pos);
					}
					else
					{
						song = str;
						artist = "";
					}
					str = find(resp, "album");
					if (str.length() == 0)
					{
						// With no album and no artist, the whole title goes to the album line and
						// the track line is left empty.
						if (artist.length() == 0)
						{
							album = song;
							song = "";
						}
						else
						{
							album = find(resp, "artist");
						}
					}
					else
					{
						album = str;
					}

					display.setTrackTitle(song);
					display.setArtistTitle(artist);
					display.setAlbumTitle("playing " + album);
				}
				else
				{
					str = find(resp, "artist");
					if (str.length() == 0)
					{
						display.setArtistTitle("");
					}
					else
					{
						display.setArtistTitle(str.substring(str.indexOf(':') + 1));
						str = str.substring(str.indexOf(':') + 1);
					}
					str = find(resp, "album");
					if (str.length() == 0)
					{
						display.setAlbumTitle("");
					}
					else
					{
						display.setAlbumTitle(str.substring(str.indexOf(':') + 1));
					}
	
					display.setTrackTitle(find(resp, "title"));
				}
				if (status.equals("Play") || status.equals("Pause"))
				{
					String time = bridge.getElapsedTime();
					strtime = time;
					strtime += " / ";
					ttime = "0:00:00";
					ttime = bridge.getTotalTime();
					strtime += ttime;

					// Passes the combined text plus both times in seconds, e.g. "0:01:30 /
					// 0:03:00" with 90 and 180.
					display.setElapsedTime(strtime, str2time(time), str2time(ttime));
				}
				else
				{
					display.setElapsedTime("", 10, 10);
				}

// now fix volume control to match SoundBridge
				vol = bridge.getVolume();
				uivol = display.getVolume();
				// The volume is pushed only when the control differs, so an unchanged value is not
				// set again every cycle.
				if (vol != uivol)
				{
					display.setVolume(vol);
				}

				String shuffle = bridge.getShuffleStatus();
				display.setShuffleStatus(shuffle);

				String repeat = bridge.getRepeatStatus();
				display.setRepeatStatus(repeat);
			}
			else
			{
				display.setArtistTitle("");
				display.setAlbumTitle("");
				display.setTrackTitle("");
				display.setElapsedTime("", 10, 10);
			}
		}
	}
}
