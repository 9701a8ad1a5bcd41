/*
 * Runs as a background thread that fetches a weather forecast page over a raw socket, picks out
 * the temperature, current conditions, humidity, wind and three forecast texts, and shows them in
 * turn on a SoundBridge display with the sketch commands. Each pass of the loop opens a new
 * connection, reads the page line by line looking for fixed markers, trims the captured lines,
 * then shows a conditions page for a minute and each non-empty forecast for 15 seconds. Layout and
 * wrap widths depend on whether the device reports model "M500". Interrupting the thread during
 * any sleep turns the sketch display off and ends it. config prompts for the forecast code that
 * run reads from the preferences.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class WeatherDaemon extends IdleDaemon
{
	SoundBridge bridge;
	SoundBridgeUI sbui;
	AppPreferences prefs;
	
	int vol;
	int idletime;
	int len;
	
	static final int DEFAULT_PORT = 80;
	protected DataInputStream reply = null;
	protected PrintStream send = null;
	protected Socket sock = null;
		
	public WeatherDaemon(SoundBridge aSb, SoundBridgeUI aSbui, AppPreferences aPrefs)
	{
		super(aSb, aSbui);
		sbui = aSbui;
		prefs = aPrefs;
		// As a daemon thread it does not keep the JVM running on its own.
		this.setDaemon(true);
		
		try {
			// Drawing goes through a SoundBridge of its own, built from the given device's
			// address.
			bridge = new SoundBridge(aSb.IPAddress());
		} catch (SocketException e) {}
	}
	
	/**
	 * Leaves every field null; config still works on such an instance because it uses only its
	 * parameters.
	 */
	public WeatherDaemon()
	{
		sbui = null;
		prefs = null;
		bridge = null;
	}
	
	/**
	 * Shows the current code as the default answer. Cancel returns null and keeps the stored code;
	 * any other answer, empty included, is stored as entered.
	 */
	public void config(SoundBridgeUI aSbui, AppPreferences aPrefs)
	{
		String wcode = aPrefs.get("WeatherCode", "");
		
		JFrame frame = new JFrame("");

		String ipa = (String) JOptionPane.showInputDialog(
				frame, "Give the Yahoo Weather Code",
				"Specify Weather Code", JOptionPane.PLAIN_MESSAGE, null,
				null, wcode);
		
		if (ipa != null)
			aPrefs.put("WeatherCode", ipa);

	}
	
	String parseWeatherReport(String aReport, int aLength1, int aLength2, int aLineNeeded)
	{
	
		int len = aReport.length();
		String line1 = aReport.substring(0, len > aLength1 ? aLength1 : len);
		
		String line2 = "";;
		if (len > aLength1)
		{
			// This needs a space within the first aLength1 characters; otherwise lastIndexOf gives
			// -1 and substring throws.
			line1 = line1.substring(0, line1.lastIndexOf(" "));
		
			len = aReport.length();
			line2 = aReport.substring(line1.length()+1, len > line1.length()+aLength2 ? line1.length()+aLength2 : len);
		
			if (line2.lastIndexOf(" ") >=0 )
				line2 = line2.substring(0, line2.lastIndexOf(" "));
		
			// Keeps text through the last full stop, dropping any partial sentence after it.
			if (line2.lastIndexOf(".") >=0 )
				line2 = line2.substring(0, line2.lastIndexOf(".")+1);
		}
		
		if (aLineNeeded == 1)
			return line1;
		else 
			return line2;
	
	}
	
	public void run()
	{
		// Each pass fetches once and displays once; the loop only ends by interruption during a
		// sleep or by an uncaught exception.
		while (true)
		{
			String today = "";
			String tonight = "";
			String tomorrow = "";
			String currently = "";
			String humidity = "";
			String windspeed = "";
			String temp = "";
		
			try
			{
				sock = new Socket("weather.yahoo.com", DEFAULT_PORT);
			
				reply = new DataInputStream(sock.getInputStream());

				send = new PrintStream(sock.getOutputStream());
				
				// Without a stored code, a fixed default code is requested.
				String weathercode = prefs.get("WeatherCode", "USMI0396");
				
	
				send.println("GET /forecast/" + weathercode + "_f.html");
			
				String HTMLline;
									
			
				boolean eof = false;
			
				boolean gotone = false;
								
				// Reading stops at end of stream or at the first exception; whatever was captured
				// up to then is still displayed.
				while (!eof)
				{
					try {
						HTMLline = reply.readLine();
					
						if (HTMLline != null)
						{
						
	// get weather
	//<TD><font face=Arial size=3>Currently:</font> 
	//<td><font face=Arial size=3>&nbsp;57&deg;F</font>
	//<font face=Arial size=2>
	// </font><br> <b>Barometer:</b> </font><font face=Arial size=2>30.53 &quot;[29.92 &quot;]&nbsp;On the Rise
	// </font><br> <b>Humidity:</b> </font><font face=Arial size=2>19 %
	// </font><br> <b>Wind:</b> </font><font face=Arial size=2>from the SW at 8 mph <
						
							if (HTMLline.startsWith("<td><font face=Arial size=2><b>Barometer:"))
							{
								String barometer = "";
								
								HTMLline = reply.readLine();												
								
								HTMLline = reply.readLine();						
								
								
								while (HTMLline.startsWith("</font>"))
								{
									barometer = barometer + HTMLline + " ";
									HTMLline = reply.readLine();
								}

							}
							else if (HTMLline.startsWith("<td><font face=Arial size=2><b>Wind:"))
							{

								// The wind value is the second line after the marker; it is cut at
								// its first "<" after reading ends.
								HTMLline = reply.readLine();												
								
								windspeed = reply.readLine();
								
							
							}
							else if (HTMLline.startsWith("<td><font face=Arial size=2><b>Humidity:"))
							{

								// The humidity value is the second line after the marker and is
								// shown as read.
								HTMLline = reply.readLine();												
								
								humidity = reply.readLine();
								
							}

							
							else if (HTMLline.startsWith("<b>Today:"))
							{
								gotone = true;
								today = HTMLline;
							}
							else if (HTMLline.startsWith("<b>Tonight:"))
							{
								gotone = true;
								tonight = HTMLline;
							}
							else if (HTMLline.startsWith("<b>Tomorrow:"))
							{
								gotone = true;
								tomorrow = HTMLline;
							}
							else if (HTMLline.indexOf("size=3>Currently:</font>") > -1)
							{
								// The temperature is on the second line after the marker, from its
								// fourth character up to "&deg;"; a line without "&deg;" makes
								// substring throw, which ends the read. The conditions text
								// follows three lines later.
								HTMLline = reply.readLine();						
								temp = reply.readLine();
								temp = temp.substring(3, temp.indexOf("&deg;"));					

								HTMLline = reply.readLine();												
								HTMLline = reply.readLine();
								currently = reply.readLine();							
							}		
							
						}					
						else
							eof = true;
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					eof = true;
				}
			}
			sock.close();

		}
		catch (IOException ioe)
		{

		}
			// This trimming runs even when the connection failed, in which case every field is
			// still empty and the pages show only their labels.
			if (windspeed.indexOf("<") > -1)
				windspeed = windspeed.substring(0, windspeed.indexOf("<"));
			
			// Drops a fixed 28-character prefix and keeps the text up to the closing font tag.
			if (currently.indexOf("</font") > -1)
				currently = currently.substring(28, currently.indexOf("</font"));
										
			// The forecast starts 5 chars past "</b>", which skips the tag and one space, and ends
			// before "<p>", or at the end of a line without one. "<b>Today:</b> Sunny.<p>" gives
			// "Sunny.". Text is capped at 116 chars, and empty forecasts are never cut.
			if (today.length() > 0)
			{
				int pos = today.indexOf("</b>");
				today = today.substring(pos+5, (today + "<p>").indexOf("<p>"));
				if (today.length() > 116)
					today = today.substring(0,116);
			}
			
			if (tonight.length() > 0)
			{
				int pos = tonight.indexOf("</b>");
				tonight = tonight.substring(pos+5, (tonight + "<p>").indexOf("<p>"));
				if (tonight.length() > 116)
					tonight = tonight.substring(0,116);
			}
			
			if (tomorrow.length() > 0)
			{
				int pos = tomorrow.indexOf("</b>");
				tomorrow = tomorrow.substring(pos+5, (tomorrow + "<p>").indexOf("<p>"));
				if (tomorrow.length() > 116)
					tomorrow = tomorrow.substring(0, 116);
			}
						
			
			bridge.sketchclear();
		
			// M500 and other models get different positions and wrap widths: 28 and 36 on M500,
			// otherwise 38, 36 or 34 for the first line and 46 for the second.
			if (bridge.modelNumber().equals("M500"))
			{
				bridge.sketch(true);

				bridge.sketchtext(1, 0, temp);
				bridge.sketchtext(6, 0, "Currently: " + currently);
				bridge.sketchtext(6, 1, "Humidity: " + humidity + "   Wind: " + windspeed );


				try
				{	
					// The conditions page stays up for a minute; an interrupt here turns the
					// sketch display off and ends the thread.
					sleep(60000);
				}
				catch (InterruptedException ex)
				{
					bridge.sketch(false);
					return;
				}
			
				bridge.sketchclear();
						
				// Each forecast page appears only when its text was found, and shows for 15
				// seconds with the temperature kept in the corner.
				if (today.length() > 0)
				{	
					bridge.sketchtext(1, 0, temp);
					
					String line1 = parseWeatherReport(today, 28, 36, 1);
					
					String line2 = parseWeatherReport(today, 28, 36, 2);
						
					bridge.sketchtext(5, 0, "Today: " + line1);
					if (line2.length() > 0)
						bridge.sketchtext(5, 1, line2);
				

				
					try
					{	
						sleep(15000);
					}
					catch (InterruptedException ex)
					{
						bridge.sketch(false);
						return;
					}
					
					bridge.sketchclear();
				}
				
				if (tonight.length() > 0)
				{
					bridge.sketchtext(1, 0, temp);
					
					String line1 = parseWeatherReport(tonight, 28, 36, 1);
					
					String line2 = parseWeatherReport(tonight, 28, 36, 2);
					
					bridge.sketchtext(5, 0, "Tonight: " + line1);
					if (line2.length() > 0)
						bridge.sketchtext(5, 1, line2);

						try
						{	
							sleep(15000);
						}
						catch (InterruptedException ex)
						{
							bridge.sketch(false);
							return;
						}
												
						bridge.sketchclear();	
		
				}
				
				if (tomorrow.length() > 0)
				{
					bridge.sketchtext(1, 0, temp);
						
					String line1 = parseWeatherReport(tomorrow, 28, 36, 1);
					
					String line2 = parseWeatherReport(tomorrow, 28, 36, 2);
						
					bridge.sketchtext(5, 0, "Tomorrow: " + line1);
					if (line2.length() > 0)
						bridge.sketchtext(5, 1, line2);
					
				
					try
					{	
						sleep(15000);
					}
					catch (InterruptedException ex)
					{
						bridge.sketch(false);
						return;
					}
				}
					
					
					// On M500 the loop goes straight back to fetching after the last page, with no
					// pause.
					bridge.sketch(false);
			}
			else
			{
				bridge.sketch(true);
				bridge.sketchfont(2);
				bridge.sketchtext(2, 0, temp);

				bridge.sketchfont(1);
				bridge.sketchtext(22, 0, "Currently: " + currently);
				bridge.sketchtext(22, 8, "Humidity: " + humidity + "   Wind: " + windspeed );


				try
				{	
					sleep(60000);
				}
				catch (InterruptedException ex)
				{
					bridge.sketch(false);
					return;
				}
			
				bridge.sketchclear();
						
				if (today.length() > 0)
				{
					bridge.sketchfont(2);
					bridge.sketchtext(2, 0, temp);

					bridge.sketchfont(1);

					
					String line1 = parseWeatherReport(today, 38, 46, 1);
					
					bridge.sketchtext(20, 0, "Today: " + line1);
					
					String line2 = parseWeatherReport(today, 38, 46, 2);	
					
					if (line2.length() > 0)
						bridge.sketchtext(20, 8, line2);
				
					try
					{	
						sleep(15000);
					}
					catch (InterruptedException ex)
					{
						bridge.sketch(false);
						return;
					}
					
					bridge.sketchclear();
				}
				
				if (tonight.length() > 0)
				{
					bridge.sketchfont(2);
					bridge.sketchtext(2, 0, temp);

					bridge.sketchfont(1);
					
					// The first-line width shrinks as the label grows: 38 with "Today: " (7
					// chars), 36 with "Tonight: " (9), 34 with "Tomorrow: " (10).
					String line1 = parseWeatherReport(tonight, 36, 46, 1);
					
				
					bridge.sketchtext(20, 0, "Tonight: " + line1);

					String line2 = parseWeatherReport(tonight, 36, 46, 2);
					
					if (line2.length() > 0)
						bridge.sketchtext(20, 8, line2);

						try
						{	
							sleep(15000);
						}
						catch (InterruptedException ex)
						{
							bridge.sketch(false);
							return;
						}
						
						
						bridge.sketchclear();
				}
				
				if (tomorrow.length() > 0)
				{
					bridge.sketchfont(2);
					bridge.sketchtext(2, 0, temp);

					bridge.sketchfont(1);
					
					String line1 = parseWeatherReport(tomorrow, 34, 46, 1);
										
					bridge.sketchtext(20, 0, "Tomorrow: " + line1);
					
					String line2 = parseWeatherReport(tomorrow, 34, 46, 2);
					
					if (line2.length() > 0)
						bridge.sketchtext(20, 8, line2);
					
				
					try
					{	
						sleep(15000);
					}
					catch (InterruptedException ex)
					{
						bridge.sketch(false);
						return;
					}
				}
					
					
					// Unlike the M500 branch, other models wait a further minute with the display
					// off before the next fetch.
					bridge.sketch(false);
					try
					{	
						sleep(60000);
					}
					catch (InterruptedException ex)
					{
						bridge.sketch(false);
						return;
					}
				}
				
			}	
	}
}
