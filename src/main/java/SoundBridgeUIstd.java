/*
 * Builds one window from an AgentLayout: each listed agent number becomes an internal frame via
 * createAgent, is placed at its stored bounds and kept in agents under that number. Menu commands
 * go through actionPerformed, which either switches skins through the controller or opens a dialog
 * that edits the shared preferences and then reapplies colours. Saved layouts, colours and the
 * skin choice all live in the controller's AppPreferences. Methods that forward to one agent first
 * check that it exists and, mostly, that its window is still visible.
 */
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The "Full", "Medium" and "Custom" skins: a window whose desktop holds the agents of an
 * AgentLayout. The Now Playing agents follow the bridge through their own monitors, so of the
 * SoundBridgeUI calls only the window title is shown here.
 */
public class SoundBridgeUIstd extends JFrame implements SoundBridgeUI, ActionListener
{
	/**
	 * The index of a name is the agent number used by DEFAULT_BOUNDS, COLOR_KEYS, createAgent and
	 * the agents array.
	 */
	static final String[] AGENT_NAMES = { "Now Playing", "Audio Queue", "Music Library",
			"Remote Display", "Radio Roku", "last.fm", "Album Art" };

	/**
	 * Where each agent sits in the default layouts: x, y, width, height.
	 */
	static final int[][] DEFAULT_BOUNDS = { { 0, 0, 300, 260 }, { 0, 260, 300, 300 },
			{ 300, 0, 420, 560 }, { 720, 0, 320, 170 }, { 720, 170, 320, 390 },
			{ 1040, 0, 320, 330 }, { 1040, 330, 320, 230 } };

	/**
	 * Preference keys of the agents' background colours, by agent number.
	 */
	static final String[] COLOR_KEYS = { "nppColor", "qpColor", "mlpColor", "npdColor", null,
			"lfmColor", "aaColor" };

	SoundBridgeController controller;
	SoundBridge bridge;
	AppPreferences prefs;
	JDesktopPane desktop = new JDesktopPane();
	/**
	 * Indexed by agent number; entries for agents missing from the layout stay null.
	 */
	SoundBridgeWidget[] agents = new SoundBridgeWidget[AGENT_NAMES.length];

	static AgentLayout defaultLayout(int... aAgents)
	{
		AgentLayout layout = new AgentLayout();
		for (int i = 0; i < aAgents.length; i++)
		{
			// Each number must be 0 to 6, or the DEFAULT_BOUNDS lookup throws
			// ArrayIndexOutOfBoundsException.
			int[] b = DEFAULT_BOUNDS[aAgents[i]];
			layout.addAgent(aAgents[i], b[0], b[1], b[2], b[3]);
		}
		// The main window gets 20 pixels beyond the layout's maximum width and 70 beyond its
		// maximum height; for agents 0, 1 and 2 the default bounds reach x 720 and y 560.
		layout.setMainWindow(layout.getMaxWidth() + 20, layout.getMaxHeight() + 70);
		return layout;
	}

	public SoundBridgeUIstd(SoundBridgeController aSBC, SoundBridge aBridge, AgentLayout aLayout)
	{
		super("SoundBridge Controller");
		controller = aSBC;
		bridge = aBridge;
		// Reads the controller's static preferences, so they must be loaded before any skin is
		// built, as main does.
		prefs = SoundBridgeController.preferences;
		setContentPane(desktop);

		JMenuBar menubar = new JMenuBar();
		addMenu(menubar, "Skin", "Default: Full", "Default: Medium", "Default: Small", "User Defined");
		addMenu(menubar, "Layout", "Save Layout", "Open Layout", "Delete Layout");
		addMenu(menubar, "Settings", "Preferences", "Color Scheme", "Pixel Color");
		setJMenuBar(menubar);

		for (int i = 0; i < aLayout.numberOfAgents(); i++)
		{
			int[] spec = aLayout.getAgentSpecification(i);
			// spec[0] is the agent number and spec[1] to spec[4] its x, y, width and height.
			SoundBridgeWidget agent = createAgent(spec[0]);
			agents[spec[0]] = agent;
			desktop.add(agent);
			agent.setBounds(spec[1], spec[2], spec[3], spec[4]);
			agent.setVisible(true);
		}
		// The album art agent is wired only into agents 0, 3 and 5 that are present; the casts
		// rely on createAgent's number-to-class mapping.
		AlbumArtAgent art = (AlbumArtAgent) agents[6];
		if (art != null)
		{
			if (agents[0] != null) ((ControlsAgent) agents[0]).setAlbumArtAgent(art);
			if (agents[3] != null) ((ControlsAgentRemote) agents[3]).setAlbumArtAgent(art);
			if (agents[5] != null) ((lastfmAgent) agents[5]).setAlbumArtAgent(art);
		}
		// Colours are applied only after all agents exist, since applyColors reaches into their
		// content panes.
		applyColors();

		setSize(aLayout.getMainWindowWidth(), aLayout.getMainWindowHeight());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		show();
	}

	void addMenu(JMenuBar aMenubar, String aTitle, String... aItems)
	{
		JMenu menu = new JMenu(aTitle);
		for (int i = 0; i < aItems.length; i++)
		{
			JMenuItem menuItem = new JMenuItem(aItems[i]);
			menuItem.addActionListener(this);
			menu.add(menuItem);
		}
		aMenubar.add(menu);
	}

	SoundBridgeWidget createAgent(int aWhich)
	{
		switch (aWhich)
		{
			case 0: return new ControlsAgent(bridge);
			case 1: return new AudioQueue(bridge, this);
			case 2: return new MusicLibraryAgent(bridge, this);
			case 3: return new ControlsAgentRemote(bridge);
			case 4: return new RadioRokuAgent(bridge);
			case 5: return new lastfmAgent(bridge, prefs, this);
			default: return new AlbumArtAgent(bridge);
		}
	}

	/**
	 * The agent of that number while its window is open, else null.
	 */
	SoundBridgeWidget openAgent(int aWhich)
	{
		SoundBridgeWidget agent = agents[aWhich];
		return (agent != null && agent.isVisible()) ? agent : null;
	}

	void applyColors()
	{
		for (int i = 0; i < agents.length; i++)
		{
			// Agent 4 has no colour key and is skipped; an empty stored value keeps the agent's
			// default background.
			String color = (COLOR_KEYS[i] == null) ? "" : prefs.get(COLOR_KEYS[i], "");
			if (agents[i] != null && color.length() > 0)
				agents[i].getContentPane().setBackground(Color.decode(color));
		}
		if (agents[3] != null)
		{
			// The remote display uses two keys of its own: "rdColor" for the background and
			// "rdpColor" for lit pixels; repaint makes a pixel colour change show at once.
			DisplayCanvas display = ((ControlsAgentRemote) agents[3]).remoteDisplay;
			String color = prefs.get("rdColor", "");
			if (color.length() > 0) display.setBackground(Color.decode(color));
			color = prefs.get("rdpColor", "");
			if (color.length() > 0) display.pixelColor = Color.decode(color);
			display.repaint();
		}
	}

	/**
	 * Saved layouts are stored under "layout." + name; "layoutNames" lists the names.
	 */
	String[] layoutNames()
	{
		String names = prefs.get("layoutNames", "");
		// Names are separated by ";", which is why Save Layout turns ";" in a name into ",".
		return (names.length() == 0) ? new String[0] : names.split(";");
	}

	void saveLayout(String aName)
	{
		// Records the current window size and the bounds of each agent whose window is still
		// visible; closed agents are left out.
		AgentLayout layout = new AgentLayout(getWidth(), getHeight());
		for (int i = 0; i < agents.length; i++)
		{
			if (openAgent(i) != null)
			{
				Rectangle r = agents[i].getBounds();
				layout.addAgent(i, r.x, r.y, r.width, r.height);
			}
		}
		prefs.put("layout." + aName, layout.encode());
		List<String> names = new ArrayList<String>(Arrays.asList(layoutNames()));
		// A name is appended only once, so saving under an existing name overwrites that layout in
		// place.
		if (!names.contains(aName)) names.add(aName);
		prefs.put("layoutNames", String.join(";", names));
	}

	void deleteLayout(int aIndex)
	{
		List<String> names = new ArrayList<String>(Arrays.asList(layoutNames()));
		// The index refers to the order of layoutNames, which is the list the delete dialog was
		// given; the layout is blanked to "", which layoutFor treats as nothing stored.
		prefs.put("layout." + names.remove(aIndex), "");
		prefs.put("layoutNames", String.join(";", names));
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.startsWith("Default: "))
		{
			// substring(9) drops the nine characters of "Default: ", e.g. "Default: Medium"
			// becomes "Medium".
			controller.changeUI(cmd.substring(9));
		}
		else if (cmd.equals("User Defined"))
		{
			SkinDialog sd = new SkinDialog(this, prefs);
			sd.show();
			// Runs after Cancel too, rebuilding from whatever customLayout holds; changeUI
			// disposes this window and opens a new one.
			controller.changeUI("Custom");
		}
		else if (cmd.equals("Save Layout"))
		{
			String name = JOptionPane.showInputDialog(this, "Name of the layout", "Save Layout", JOptionPane.PLAIN_MESSAGE);
			if (name != null && name.length() > 0) saveLayout(name.replace(";", ","));
		}
		else if (cmd.equals("Open Layout"))
		{
			String[] names = layoutNames();
			if (names.length == 0)
			{
				JOptionPane.showMessageDialog(this, "No layout has been saved", "Open Layout", JOptionPane.PLAIN_MESSAGE);
				return;
			}
			Object name = JOptionPane.showInputDialog(this, "Choose a layout", "Open Layout",
					JOptionPane.PLAIN_MESSAGE, null, names, names[0]);
			// changeUI looks the chosen name up under "layout." + name.
			if (name != null) controller.changeUI(name.toString());
		}
		else if (cmd.equals("Delete Layout"))
		{
			DeleteLayoutDialog dld = new DeleteLayoutDialog(this, bridge, layoutNames());
			dld.show();
			// A negative result means no layout was chosen.
			if (dld.getDeletedLayout() >= 0) deleteLayout(dld.getDeletedLayout());
		}
		else if (cmd.equals("Preferences"))
		{
			SoundBridgeController.editPreferences(this, this);
		}
		else if (cmd.equals("Color Scheme"))
		{
			ColorSchemeDialog csd = new ColorSchemeDialog(this, prefs);
			csd.show();
			// Colours are reapplied however the dialog closed.
			applyColors();
		}
		else if (cmd.equals("Pixel Color"))
		{
			PixelColorDialog pcd = new PixelColorDialog(this, prefs);
			pcd.show();
			applyColors();
		}
	}

	/**
	 * Closes every agent first, so agents that run threads stop them.
	 */
	public void dispose()
	{
		for (int i = 0; i < agents.length; i++)
		{
			// Runs for every created agent, including ones whose window the user already closed.
			if (agents[i] != null) agents[i].doDefaultCloseAction();
		}
		super.dispose();
	}

	public void setServer(String aServer)
	{
		if (openAgent(2) != null) ((MusicLibraryAgent) agents[2]).setServer(aServer);
	}

	public void refreshQueueWidget()
	{
		if (openAgent(1) != null) ((AudioQueue) agents[1]).refresh();
	}

	public void setAlbumArtURL(String aURL)
	{
		if (openAgent(6) != null) ((AlbumArtAgent) agents[6]).setArtURL(aURL);
	}

	//--- SoundBridgeUI ---

	public void setWindowTitle(String aTitle) { setTitle(aTitle); }

	public String getServerName()
	{
		// Unlike the other forwarders, this asks agent 2 even when its window is closed; without
		// that agent the name is "".
		return (agents[2] == null) ? "" : ((MusicLibraryAgent) agents[2]).getServerName();
	}

	/**
	 * The remaining SoundBridgeUI calls do nothing in this skin.
	 */
	public void setPowerOn() { }

	public void setPowerOff() { }

	public void setPlay() { }

	public void setStop() { }

	public void setPause() { }

	public void setNOP() { }

	public void setArtistTitle(String aArtist) { }

	public void setArtistTitle(String aArtist, String aTitle) { }

	public void setAlbumTitle(String aAlbum) { }

	public void setAlbumTitle(String aAlbum, String aTitle) { }

	public void setTrackTitle(String aTrack) { }

	public void setElapsedTime(String aString, int aElapsed, int aTotal) { }

	/**
	 * Always reports 0, since this skin keeps no volume.
	 */
	public int getVolume() { return 0; }

	public void setVolume(int vol) { }

	public void setShuffleStatus(String aStatus) { }

	public void setRepeatStatus(String aStatus) { }
}
