import java.awt.Frame;
import java.io.File;
import java.net.SocketException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The program's start. Connects a controlling SoundBridge to the saved address (or one the user
 * finds), opens the saved skin and runs one soundBridgeMonitor, on its own connection, for
 * whichever skin is open. The preferences live in the file named by the system property
 * "sbc.preferences", by default .sbc.properties in the user's home.
 */
public class SoundBridgeController
{
	static AppPreferences preferences;

	String version = "SoundBridge Controller 1.0";
	SoundBridge bridge;
	JFrame ui;
	soundBridgeMonitor monitor;

	public static void savePreferences()
	{
		preferences.save();
	}

	/**
	 * Asks whether to discover a SoundBridge or to type its address, and stores the address as
	 * the default. Cancel ends the program.
	 */
	static String findBridge()
	{
		final Object[] options = { "Discover one", "Specify one", "Cancel" };
		JFrame frame = new JFrame("SoundBridge Discovery");
		String ipAddress = "";
		while (ipAddress.length() == 0)
		{
			int choice = JOptionPane.showOptionDialog(frame,
					"How would you like to find the SoundBridge?", "Find a Sound Bridge",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			if (choice == 2) System.exit(0);
			if (choice == 1)
			{
				String ipa = JOptionPane.showInputDialog(frame, "Enter the IP Address of a SoundBridge",
						"Specify Sound Bridge", JOptionPane.PLAIN_MESSAGE);
				if (ipa != null) ipAddress = ipa;
			}
			else
			{
				DiscoveryUI dui = new DiscoveryUI(frame);
				dui.show();
				ipAddress = DiscoveryUI.value;
			}
		}
		frame.dispose();
		preferences.put("bridgeIPAddress", ipAddress);
		return ipAddress;
	}

	/**
	 * "Small" is SoundBridgeUISmall; "Medium" shows Now Playing, Audio Queue and Music Library;
	 * "Custom" is what SkinDialog stored and any other name a saved layout, each falling back to
	 * "Full", all seven agents.
	 */
	static AgentLayout layoutFor(String aSkin)
	{
		if (aSkin.equals("Medium")) return SoundBridgeUIstd.defaultLayout(0, 1, 2);
		String stored = preferences.get(aSkin.equals("Custom") ? "customLayout" : "layout." + aSkin, "");
		if (stored.length() > 0) return new AgentLayout(stored);
		return SoundBridgeUIstd.defaultLayout(0, 1, 2, 3, 4, 5, 6);
	}

	/**
	 * Swaps the open skin for aSkin, with the monitor paused meanwhile, and remembers the choice.
	 */
	public void changeUI(String aSkin)
	{
		if (monitor != null) monitor.pause(true);
		if (ui != null) ui.dispose();
		if (aSkin.equals("Small")) ui = new SoundBridgeUISmall(this, bridge);
		else ui = new SoundBridgeUIstd(this, bridge, layoutFor(aSkin));
		preferences.put("skin", aSkin);
		if (monitor != null)
		{
			monitor.setSBUI((SoundBridgeUI) ui);
			monitor.pause(false);
		}
	}

	/**
	 * Opens the Preferences dialog. After OK the chosen idle daemon asks for its own settings.
	 */
	static void editPreferences(Frame aParent, SoundBridgeUI aUI)
	{
		PreferencesDialog pd = new PreferencesDialog(aParent, preferences);
		pd.show();
		// Only OK sets idleTimeSetting.
		if (pd.idleTimeSetting == 0) return;
		try
		{
			IdleDaemon daemon = soundBridgeMonitor.idleDaemon(null, aUI, preferences);
			if (daemon != null) daemon.config(aUI, preferences);
		}
		catch (Exception ex)
		{
			Logger.Log(ex, Logger.ERROR);
		}
		savePreferences();
	}

	public static void main(String[] args)
	{
		Logger.addStream(System.out);
		preferences = new AppPreferences(new File(System.getProperty("sbc.preferences",
				new File(System.getProperty("user.home"), ".sbc.properties").getPath())));
		SoundBridgeController controller = new SoundBridgeController();
		String address = preferences.get("bridgeIPAddress", "");
		SoundBridge monitorBridge = null;
		while (monitorBridge == null)
		{
			if (address.length() == 0) address = findBridge();
			try
			{
				// Commands are only sent by a controlling bridge; the monitor only reads.
				controller.bridge = new SoundBridge(address, true);
				monitorBridge = new SoundBridge(address);
			}
			catch (SocketException ex)
			{
				JOptionPane.showMessageDialog(null, "Cannot connect to the SoundBridge at " + address,
						"Error!", JOptionPane.ERROR_MESSAGE);
				address = "";
			}
		}
		controller.changeUI(preferences.get("skin", "Full"));
		controller.monitor = new soundBridgeMonitor(monitorBridge, (SoundBridgeUI) controller.ui, preferences);
		controller.monitor.start();
	}
}
