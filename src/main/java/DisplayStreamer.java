/*
 * Streams the SoundBridge display to a DisplayCanvas on a separate thread. It opens its own
 * connection to the same bridge address and subscribes to display update events. After each event
 * it decodes the display data into one integer per cell for the canvas. If that connection fails,
 * run returns at once.
 */
import java.net.SocketException;

public class DisplayStreamer extends Thread
{

	SoundBridge bridge;
	DisplayCanvas bridgeDisplay;

	int displayWidth;
	int displayHeight;
	int displayLines;

	public DisplayStreamer(SoundBridge aSb, DisplayCanvas aDC,
					int aWidth, int aHeight, int aLines)
	{
		displayWidth = aWidth;
		displayHeight = aHeight;
		displayLines = aLines;
		bridgeDisplay = aDC;
		try
		{
			bridge = new SoundBridge(aSb.IPAddress());
		}
		catch (SocketException ex)
		{
			bridge = null;
			Logger.Log(ex, Logger.ERROR);
		}
	}

	/**
	 * Each cell reads displayLines characters starting at cell index times displayLines. The
	 * letters a to f count as 10 to 15, other letters as 0, and other characters are parsed as
	 * decimal. Only the first two values are used: with displayHeight 16, "3f" gives 3 * 16 + 15 =
	 * 63.
	 */
	int[] display2pixels()
	{
		int[] d = new int[displayLines];

		String disp = bridge.getDisplayData();
		int[] data = new int[displayWidth * displayLines];
		for (int i = 0; i < (displayWidth * displayLines); ++i)
		{
			for (int j = 0; j < displayLines; ++j)
			{
				String digit = disp.substring(i * displayLines + j, i * displayLines + j + 1);
				if (digit.length() == 0)
				{
					Logger.Log("DD length=0 i = " + i, Logger.ERROR);
				}
				if (digit.compareTo("a") >= 0)
				{
					if (digit.equals("a"))
					{
						d[j] = 10;
					}
					else if (digit.equals("b"))
					{
						d[j] = 11;
					}
					else if (digit.equals("c"))
					{
						d[j] = 12;
					}
					else if (digit.equals("d"))
					{
						d[j] = 13;
					}
					else if (digit.equals("e"))
					{
						d[j] = 14;
					}
					else if (digit.equals("f"))
					{
						d[j] = 15;
					}
					else
					{
						d[j] = 0;
					}
				}
				else
				{
					d[j] = new Integer(digit).intValue();
				}
			}
			data[i] = (d[0] * displayHeight + d[1]);
		}
		return data;
	}

	public void run()
	{
		if (bridge == null)
		{
			return;
		}
		// If the subscription fails the thread simply ends; otherwise it redraws once per event
		// and never stops.
		if (bridge.displayUpdateEventsSubscribe())
		{
			while (true)
			{
				bridge.rcp.getInputStream(1); // blocking!!!
				bridgeDisplay.setPixelData(display2pixels());
			}
		}
	}
}
