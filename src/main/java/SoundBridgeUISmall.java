/*
 * Builds and runs the compact Swing window that controls one SoundBridge. The window has a single
 * now-playing panel with track, artist and album labels, a progress bar, transport buttons and a
 * volume slider, plus a utility popup menu. The constructor asks the bridge for its visualizer
 * list and model number, so a reachable bridge must be passed in before the window is made. User
 * actions reach actionPerformed and stateChanged and become direct calls on bridge, while the
 * SoundBridgeUI setters let other code push status back into the labels, icons, slider and bar.
 * Mute state lives in mutedVolume, and the shuffle button reads the shuffle label's text to pick
 * its next command.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.net.SocketException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The frame is its own listener: every menu item and transport button is wired to actionPerformed,
 * and the volume slider to stateChanged. The public setters are how outside code updates what the
 * window shows.
 */
public class SoundBridgeUISmall extends JFrame implements SoundBridgeUI, ActionListener, ItemListener, MouseListener, KeyListener, ChangeListener
{
	//---------------------------------------------------------------------------------
	//
	// FIELDS
	//
	//---------------------------------------------------------------------------------

	SoundBridge			bridge;

	// Images and Icons
	ImageIcon				rokulogo, sbicon, recordImage;
	/**
	 * Icons for the transport buttons; nextIcon is loaded twice in the constructor and the second
	 * load is the one the button gets.
	 */
	ImageIcon				prevIcon, pauseIcon, stopIcon, playIcon, nextIcon;
	ImageIcon				shuffleIcon, repeatIcon, speakerIcon, muteIcon;
	ImageIcon				trackIcon, artistIcon, albumIcon, genreIcon, playlistIcon, radioIcon;
	ImageIcon				artistTitleIcon, byArtistIcon, byAlbumIcon, byGenreIcon, byTrackIcon, byPlaylistIcon;
	/**
	 * On/off image pairs that setStop, setPause and setPlay swap so that exactly one of stop, play
	 * and pause shows as on.
	 */
	ImageIcon				stopOn, stopOff, playOn, playOff, pauseOn, pauseOff;

	// Transport buttons
	JButton					prevButton, pauseButton, stopButton, playButton, nextButton, shuffleButton, repeatButton, speakerButton;
	/**
	 * Declared buttons that the constructor below never creates, so they stay null.
	 */
	JButton					refreshButton, byArtistButton, byAlbumButton, byGenreButton, byTrackButton, byPlaylistButton, searchButton;
	ImageIcon				searchIcon;

	// Major panels for display
	JPanel					nowPlayingPanel, queuePanel, musicLibraryPanel;
	JPanel					iconsPanel, vPanel, listbyPanel;

	// Important labels
	JLabel					artistField, albumField, trackField, artistLabel, albumLabel, listbyLabel, rokuLabel, m1000Label;
	/**
	 * Label text set through setShuffleStatus and setRepeatStatus; the shuffle button handler
	 * reads shuffleStatus to decide which command to send.
	 */
	JLabel					shuffleStatus, repeatStatus;

	// Main pane buttons
	JButton					rokuButton, m1000Button, clearButton;
	JButton					upButton, downButton;

	// Lower panes
	JTextField				searchField;
	JComboBox				serverlist, listbyList;
	JCheckBox				searchAll;
	JLabel					statusLabel;
	JList					queueList;

	// Tree view
	JTree					libraryTree;
	DefaultTreeModel		treeModel;
	JScrollPane				treeView;
	DefaultMutableTreeNode	node;

	// Layout
	GridBagLayout			gbl;

	// Info fields
	JLabel					elapsedTimeLabel, totalTimeLabel;

	// Volume
	JSlider					volumeSlider;
	/**
	 * Shows the slider value as a percentage, kept in step by stateChanged, setVolume and the mute
	 * handler.
	 */
	JLabel					volumeValue;

	// Popup menus
	JPopupMenu				utilityMenu, trackPopup, artistPopup, albumPopup, genrePopup, playlistPopup, queueListPopup, radioPopup;
	/**
	 * Scratch references reused while building the popup menus; after the constructor they point
	 * at whichever menu was built last.
	 */
	JMenu					menu, submenu, subsubmenu;
	/**
	 * Reused for every menu item; each item is added to its menu before this is reassigned, so
	 * reuse is harmless.
	 */
	JMenuItem				menuItem;

	// Playing time indicator
	JProgressBar			playingTimeBar;

	// Tree display
	LibraryTreeCellRenderer	cellrenderer;

	// Event stuff
	MouseListener			rokuPopupListener;
	String					actionItemName;
	infoObject				actionItemObject;
	String					listMode;

	// Audio stuff
	int						mutedVolume;
	/**
	 * Both flags are set false in the constructor and not read anywhere in this class.
	 */
	boolean					refreshing, cleared;

	// Controller
	SoundBridgeController	controller;

	//---------------------------------------------------------------------------------
	//
	//	METHODS
	//
	//---------------------------------------------------------------------------------

	private void add(Component c, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h)
	{
	    // Places c on the frame's content pane in cell (x, y) spanning w by h cells. The caller's
	    // gbc is mutated, so any anchor or fill set earlier carries over to later calls.
	    gbc.gridx = x; gbc.gridy = y;
	    gbc.gridwidth = w;  gbc.gridheight = h;
	    gbl.setConstraints(c, gbc);
	    getContentPane().add(c);
	}


	/**
	 * Same as the helper above but adds to panel jp. gbl must be jp's layout for the constraints
	 * to take effect, as with nowPlayingPanel in the constructor.
	 */
	private void add(JPanel jp, Component c, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h)
	{
	    gbc.gridx = x; gbc.gridy = y;
	    gbc.gridwidth = w;  gbc.gridheight = h;
	    gbl.setConstraints(c, gbc);
	    jp.add(c);
	}


	/**
	 * Resolves the name with Class.getResource, relative to this class's location on the
	 * classpath, logs the resolved URL and returns a new icon for it.
	 */
	ImageIcon getImage(String aFileName)
	{
		URL url = getClass().getResource(aFileName);
		Logger.Log(url.toString());
		new ImageIcon(url);
		return new ImageIcon(url);
	}

	/**
	 * Copies the image into one int per pixel in the default RGB model, row by row; pixel (x, y)
	 * lands at pixels[y*w + x], so a 4x3 image gives 12 ints with (1, 2) at index 9.
	 */
	int[] image2pixels(Image aImage)
	{
		// peel pixels out image and save into ints
		int w = aImage.getWidth(null);
		int h = aImage.getHeight(null);
		int pixels[] = new int[w*h];

		// Offset 0 and scansize w make the array a dense row-major grid with no padding between
		// rows.
		PixelGrabber pg = new PixelGrabber(aImage, 0, 0, w, h, pixels, 0, w);
		try
		{
			// Blocks until the grab finishes; an interrupt ends the method with null instead of a
			// partly filled array.
			pg.grabPixels();
		}
		catch (InterruptedException e)
		{
			Logger.Log("interrupted waiting for pixels!", e, Logger.ERROR);
			return null;
		}

		// An aborted or failed fetch still returns normally from grabPixels, so the ABORT status
		// bit must be checked separately; callers get null in that case too.
		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			Logger.Log("image fetch aborted or errored", Logger.ERROR);
			return null;
		}

		return pixels;
	}

	
	/**
	 * Builds the menus, then the now-playing panel, then packs and shows the frame. The bridge is
	 * stored before the menus are built because the visualizer submenu and the model check call
	 * it. All construction happens here, so creating a second instance opens a second window.
	 */
	public SoundBridgeUISmall(SoundBridgeController aSBC, SoundBridge aBridge)
	{
		super("SoundBridge Controller");

		// One constraints object is shared by every add call below; only anchor changes between
		// calls, while fill NONE and zero weights keep each component at its set size.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		Font trackFont = new Font("Arial", Font.BOLD, 18);
		Font littleFont = new Font("Arial", Font.ITALIC | Font.BOLD, 8);
		Font normalFont = new Font("Arial", Font.PLAIN, 12);
		Font titlefont = new Font("Arial", Font.ITALIC | Font.BOLD, 16);

		controller = aSBC;
		bridge = aBridge;

		// Add a handler to deal with the window close event.
		addWindowListener(new WindowAdapter()
		{ public void windowClosing(WindowEvent evt) { Logger.Log("Program terminating.", Logger.DEBUG); System.exit(0); } });

		// mutedVolume of -1 means not muted; any other value is the volume saved when mute was
		// pressed.
		listMode = "Artist";
		mutedVolume = -1;
		refreshing = false;
		cleared = false;

		// Load various icons
		stopOn = getImage("stop-on.gif");
		stopOff = getImage("stop-off.gif");
		playOn = getImage("play-on.gif");
		playOff = getImage("play-off.gif");
		pauseOn = getImage("pause-on.gif");
		pauseOff = getImage("pause-off.gif");
	    speakerIcon = getImage("speaker2.gif");
	    muteIcon = getImage("mute.gif");

	    // Utility menu
	    utilityMenu = new JPopupMenu("Utilities");
	    menu = new JMenu("Discovery");
	    	menuItem = new JMenuItem("Find a SoundBridge");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Set this SoundBridge as Default");
			menuItem.addActionListener(this);
			menu.add(menuItem);
	    utilityMenu.add(menu);

	    menu = new JMenu("Utilities");
	    	submenu = new JMenu("Power");
				menuItem = new JMenuItem("Power Off");
				menuItem.addActionListener(this);
				submenu.add(menuItem);
				menuItem = new JMenuItem("Power On");
				menuItem.addActionListener(this);
				submenu.add(menuItem);
			menu.add(submenu);

			submenu = new JMenu("Visualizers");
				subsubmenu = new JMenu("Size");
					menuItem = new JMenuItem("Full Size");
					menuItem.addActionListener(this);
					subsubmenu.add(menuItem);
					menuItem = new JMenuItem("Partial Size");
					menuItem.addActionListener(this);
					subsubmenu.add(menuItem);
					menuItem = new JMenuItem("Visualizer Off");
					menuItem.addActionListener(this);
					subsubmenu.add(menuItem);
				submenu.add(subsubmenu);
				// One menu item per visualizer name the bridge reports, so the list matches the
				// connected device.
				String[] strings = bridge.listVisualizers();
				for (int i=0; i<strings.length; ++i)
				{
					menuItem = new JMenuItem(strings[i]);
					// Prefixing the name lets actionPerformed tell these items apart from the
					// fixed menu labels and recover the name by cutting off the first 14
					// characters.
					menuItem.setActionCommand("setVisualizer "+strings[i]);
					menuItem.addActionListener(this);
					submenu.add(menuItem);
				}
			menu.add(submenu);
			menuItem = new JMenuItem("Set Alarms");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Set Sleep Timer");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("SoundBridge Information");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Play a URL");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Attract Attention");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Scroll a message");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Draw a picture");
			menuItem.addActionListener(this);
			// Picture drawing is disabled only when the model number is exactly "M500".
			if (bridge.modelNumber().equals("M500")) menuItem.setEnabled(false);
			menu.add(menuItem);
			menuItem = new JMenuItem("Restart SoundBridge");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			submenu = new JMenu("Debug Log");
				menuItem = new JMenuItem("Debug off");
				menuItem.addActionListener(this);
				submenu.add(menuItem);
				menuItem = new JMenuItem("Debug on");
				menuItem.addActionListener(this);
				submenu.add(menuItem);
			menu.add(submenu);
		utilityMenu.add(menu);

		utilityMenu.add(menu);
		menu = new JMenu("Controller Skin");
			menuItem = new JMenuItem("Default: Full");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Default: Medium");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("Default: Small");
			menuItem.addActionListener(this);
			menu.add(menuItem);
			menuItem = new JMenuItem("User Defined");
			menuItem.addActionListener(this);
			menu.add(menuItem);
		utilityMenu.add(menu);
		utilityMenu.addSeparator();
		menuItem = new JMenuItem("Preferences");
		menuItem.addActionListener(this);
		utilityMenu.add(menuItem);
		utilityMenu.addSeparator();
		menuItem = new JMenuItem("About SBC");
		menuItem.addActionListener(this);
		utilityMenu.add(menuItem);


	    // Context Menu for Library Tree, when a track is clicked on
	    trackPopup = new JPopupMenu("track");
			menuItem = new JMenuItem("Add to queue");
			menuItem.addActionListener(this);
			trackPopup.add(menuItem);
			menuItem = new JMenuItem("Add & Play now");
			menuItem.addActionListener(this);
			trackPopup.add(menuItem);
			menuItem = new JMenuItem("Get track details");
			menuItem.addActionListener(this);
			trackPopup.add(menuItem);

	    // Context Menu for Library Tree, when an Artist is clicked on
	    artistPopup = new JPopupMenu("Artist");
			menuItem = new JMenuItem("Add all tracks to queue");
			menuItem.addActionListener(this);
			artistPopup.add(menuItem);
			menuItem = new JMenuItem("Play all tracks now");
			menuItem.addActionListener(this);
			artistPopup.add(menuItem);

	    // Context Menu for Library Tree, when an Album is clicked on
	    albumPopup = new JPopupMenu("Album");
			menuItem = new JMenuItem("Add entire album to queue");
			menuItem.addActionListener(this);
			albumPopup.add(menuItem);
			menuItem = new JMenuItem("Play album now");
			menuItem.addActionListener(this);
			albumPopup.add(menuItem);

	    // Context Menu for Library Tree, when a Genre is clicked on
	    genrePopup = new JPopupMenu("Genre");
			menuItem = new JMenuItem("Add entire genre to queue");
			menuItem.addActionListener(this);
			genrePopup.add(menuItem);

	    // Context Menu for Library Tree, when a Playlist is clicked on
	    playlistPopup = new JPopupMenu("Playlist");
			menuItem = new JMenuItem("Add playlist to queue");
			menuItem.addActionListener(this);
			playlistPopup.add(menuItem);
			menuItem = new JMenuItem("Play playlist now");
			menuItem.addActionListener(this);
			playlistPopup.add(menuItem);

	    // Context Menu for Queue List
	    queueListPopup = new JPopupMenu("Queue");
			menuItem = new JMenuItem("Play now");
			menuItem.addActionListener(this);
			queueListPopup.add(menuItem);
			menuItem = new JMenuItem("Delete");
			menuItem.addActionListener(this);
			queueListPopup.add(menuItem);

	    // Context Menu for Internet Radio
	    radioPopup = new JPopupMenu("Internet Radio");
			menuItem = new JMenuItem("Play station");
			menuItem.addActionListener(this);
			radioPopup.add(menuItem);
			menuItem = new JMenuItem("Change station info");
			menuItem.addActionListener(this);
			radioPopup.add(menuItem);

		// Now construct the nowPlayingPanel
		gbl = new GridBagLayout();
		nowPlayingPanel = new JPanel();
		nowPlayingPanel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;

		// One column with as many rows as components: track, Artist heading, artist, Album heading
		// and album make five equal rows.
		JPanel infoPanel = new JPanel(new GridLayout(0, 1, 0, 0));
		infoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    trackField = new JLabel();
		trackField.setFont(trackFont);
		infoPanel.add(trackField);

		artistLabel = new JLabel("Artist --------------------");
	    artistLabel.setFont(littleFont);
		infoPanel.add(artistLabel);

		artistField = new JLabel();
		infoPanel.add(artistField);

		albumLabel = new JLabel("Album --------------------");
	    albumLabel.setFont(littleFont);
		infoPanel.add(albumLabel);

		albumField = new JLabel();
		infoPanel.add(albumField);

		gbc.anchor = GridBagConstraints.CENTER;
		infoPanel.setOpaque(false);
		CurvedBorder cborder = new CurvedBorder(5, Color.BLUE);
		// Row 0 across all three columns; rows 1, 3 and 4 follow, and row 2 is left empty.
		add(nowPlayingPanel, infoPanel, gbl, gbc, 0, 0, 3, 1);
		infoPanel.setMinimumSize(new Dimension(260, 100));
		infoPanel.setPreferredSize(new Dimension(260, 100));
		infoPanel.setMaximumSize(new Dimension(260, 150));

		gbc.anchor = GridBagConstraints.EAST;
		playingTimeBar = new JProgressBar();
		playingTimeBar.setValue(0);
		// The bar stays in indeterminate mode until the first setElapsedTime call gives it real
		// bounds.
		playingTimeBar.setIndeterminate(true);
		playingTimeBar.setStringPainted(true);
		gbc.anchor = GridBagConstraints.CENTER;
		add(nowPlayingPanel, playingTimeBar, gbl, gbc, 0, 1, 3, 1);

		totalTimeLabel = new JLabel("0:00");

		// Two rows of five cells, filled in add order: prev, stop, play, pause, next, then
		// shuffle, shuffle label, speaker, repeat label, repeat.
		JPanel buttonPanel = new JPanel(new GridLayout(2, 5));
		Border eborder = BorderFactory.createEmptyBorder();
		prevIcon = getImage("prev.gif");
		prevButton = new JButton(prevIcon);
		prevButton.setBorder(eborder);
		prevButton.setBorderPainted(false);
		prevButton.addActionListener(this);
		prevButton.setContentAreaFilled(false);
		buttonPanel.add(prevButton);

		// Stop, play and pause all start with their off images; none is lit until an action or
		// setter picks one.
		stopIcon = getImage("stop-off.gif");
		stopButton = new JButton(stopIcon);
		stopButton.setBorder(eborder);
		stopButton.setBorderPainted(false);
		stopButton.addActionListener(this);
		stopButton.setContentAreaFilled(false);
		buttonPanel.add(stopButton);

		nextIcon = getImage("next.gif");
		playIcon = getImage("play-off.gif");
		playButton = new JButton(playIcon);
		playButton.setBorder(eborder);
		playButton.setBorderPainted(false);
		playButton.addActionListener(this);
		playButton.setContentAreaFilled(false);
		buttonPanel.add(playButton);

		pauseIcon = getImage("pause-off.gif");
		pauseButton = new JButton(pauseIcon);
		pauseButton.setBorder(eborder);
		pauseButton.setBorderPainted(false);
		pauseButton.addActionListener(this);
		pauseButton.setContentAreaFilled(false);
		buttonPanel.add(pauseButton);

	    nextIcon = getImage("next.gif");
		nextButton = new JButton(nextIcon);
		nextButton.setBorder(eborder);
		nextButton.setBorderPainted(false);
		nextButton.addActionListener(this);
		nextButton.setContentAreaFilled(false);
		buttonPanel.add(nextButton);

	    shuffleIcon = getImage("shuffle.gif");
		shuffleButton = new JButton(shuffleIcon);
		shuffleButton.setBorder(eborder);
		shuffleButton.setBorderPainted(false);
		shuffleButton.addActionListener(this);
		shuffleButton.setContentAreaFilled(false);
		buttonPanel.add(shuffleButton);
		shuffleStatus = new JLabel();
		buttonPanel.add(shuffleStatus);
	    speakerIcon = getImage("speaker2.gif");
	    muteIcon = getImage("mute.gif");
		speakerButton = new JButton(speakerIcon);
		speakerButton.setBorder(eborder);
		speakerButton.setBorderPainted(false);
		speakerButton.addActionListener(this);
		speakerButton.setContentAreaFilled(false);
		buttonPanel.add(speakerButton);
		repeatStatus = new JLabel("", JLabel.TRAILING);
		buttonPanel.add(repeatStatus);

	    repeatIcon = getImage("repeat.gif");
		repeatButton = new JButton(repeatIcon);
		repeatButton.setBorder(eborder);
		repeatButton.setBorderPainted(false);
		repeatButton.addActionListener(this);
		repeatButton.setContentAreaFilled(false);
		buttonPanel.add(repeatButton);
		buttonPanel.setOpaque(false);
		gbc.anchor = GridBagConstraints.CENTER;
		add(nowPlayingPanel, buttonPanel, gbl, gbc, 0, 3, 3, 1);

		gbc.anchor = GridBagConstraints.EAST;
		add(nowPlayingPanel, new JLabel("Volume: "), gbl, gbc, 0, 4, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		// The 0 to 100 range maps straight onto the percent shown in volumeValue and sent to the
		// bridge.
		volumeSlider = new JSlider(0, 100);
		volumeSlider.addChangeListener(this);
		volumeSlider.setOpaque(false);
		// Pinned, so that the volume row fits beside the info panel at any volume.
		volumeSlider.setMinimumSize(new Dimension(150, 35));
		volumeSlider.setPreferredSize(new Dimension(150, 35));
		volumeSlider.setMaximumSize(new Dimension(150, 35));
		add(nowPlayingPanel, volumeSlider, gbl, gbc, 1, 4, 1, 1);
		volumeValue = new JLabel("0%");
		volumeValue.setOpaque(false);
		add(nowPlayingPanel, volumeValue, gbl, gbc, 2, 4, 1, 1);

		Border lborder = new SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED);
		TitledBorder tborder = new TitledBorder(lborder, "Now Playing", TitledBorder.LEFT, TitledBorder.TOP, titlefont);
		nowPlayingPanel.setBorder(tborder);
		nowPlayingPanel.setBackground(new Color(210,239,247));
		nowPlayingPanel.setMinimumSize(new Dimension(300, 260));
		nowPlayingPanel.setPreferredSize(new Dimension(300, 260));
		nowPlayingPanel.setMaximumSize(new Dimension(300, 260));

		setBackground(Color.white);
		// The utility menu is attached to the now-playing panel through this PopupListener.
		rokuPopupListener = new PopupListener(utilityMenu);

		nowPlayingPanel.addMouseListener(rokuPopupListener);

		// "Before" is the BorderLayout line-start position of the content pane.
		getContentPane().add(nowPlayingPanel, "Before");
		getContentPane().setBackground(Color.white);

		// pack sizes the frame from the fixed panel size of 300 by 260 plus the border before show
		// makes it visible.
		pack();
		setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		show();
	}

	public void setController(SoundBridgeController aSBC)  { controller = aSBC; }
	
	public void setSoundBridge(SoundBridge aBridge) { bridge = aBridge; }

	
	/**
	 * Scans lines in array order and returns the value of the first matching key; an empty array
	 * or no match gives the empty string.
	 */
	String lookup(String[] info, String key)
	{
		for (int i=0; i<info.length; ++i)
		{
			// Splits at the first ": " and compares the text before it with key; "Artist: Foo"
			// gives "Foo" for key "Artist", and "Artist: " gives "".
			String[] parsed = info[i].split((": "), 2);
			if (parsed[0].equals(key)) return parsed[1];
		}
		return "";
	}
		
	
	public void actionPerformed(ActionEvent e)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		// Buttons are matched by identity first; every other source is matched by action command,
		// which for a menu item is its label unless set otherwise, so these strings must equal the
		// labels exactly.
		if (e.getSource() == prevButton) { bridge.previous(); }

		else if (e.getSource() == pauseButton) { setPause(); bridge.pause(); }

		else if (e.getSource() == stopButton) { setStop(); bridge.stop(); }

		else if (e.getSource() == playButton) { setPlay(); bridge.play(); }

		else if (e.getSource() == nextButton) { bridge.next(); }

		else if (e.getSource() == repeatButton) { bridge.repeat("cycle"); }

		else if (e.getSource() == speakerButton)
				{
					// The first press saves the bridge's current volume and sets it to 0; the
					// second restores the saved value and resets mutedVolume to -1. Moving the
					// slider while muted leaves mutedVolume alone, so the next press still
					// restores the saved level.
					if (mutedVolume == -1)
					{
						// MUTE NOW
						mutedVolume = bridge.getVolume();
						bridge.setVolume(0);
						volumeSlider.setValue(0);
						volumeValue.setText("0%");
						speakerButton.setIcon(muteIcon);
					}
					else
					{
						// UnMUTE NOW
						bridge.setVolume(mutedVolume);
						volumeSlider.setValue(mutedVolume);
						volumeValue.setText(mutedVolume+"%");
						speakerButton.setIcon(speakerIcon);
						mutedVolume = -1;
					}
				}
		else if (e.getSource() == shuffleButton)
				{
					// Any label text other than "off", including the empty text before the first
					// setShuffleStatus call, sends "off".
					if (shuffleStatus.getText().equals("off")) bridge.shuffle("on");
					else bridge.shuffle("off");
				}
		else if (e.getActionCommand().equals("Power Off"))
				{
					bridge.powerOff();
				}
		else if (e.getActionCommand().equals("Power On"))
				{
					bridge.powerOn();
				}
		else if (e.getActionCommand().startsWith("setVisualizer"))
				{
					// Drops the 14-character "setVisualizer " prefix, so "setVisualizer Foo"
					// passes "Foo" to the bridge.
					String info = e.getActionCommand().substring(14);
					bridge.setVisualizer(info);
				}
		else if (e.getActionCommand().equals("Full Size"))
				{
					bridge.setVisualizerMode("full");
				}
		else if (e.getActionCommand().equals("Partial Size"))
				{
					bridge.setVisualizerMode("partial");
				}
		else if (e.getActionCommand().equals("Visualizer Off"))
				{
					bridge.setVisualizerMode("off");
				}
		else if (e.getActionCommand().equals("Set Alarms"))
				{
					// Alarm and sleep timer have no direct bridge call here; they are reached by
					// sending the remote-control key codes.
					bridge.sendRemoteCommand("CK_ALARM");
				}
		else if (e.getActionCommand().equals("Set Sleep Timer"))
				{
					bridge.sendRemoteCommand("CK_SNOOZE");
				}
		else if (e.getActionCommand().equals("Attract Attention"))
				{
					bridge.attract();
				}
		else if (e.getActionCommand().equals("Scroll a message"))
				{
					String msg = JOptionPane.showInputDialog(this, "Enter the scrolling message", "Specify message", JOptionPane.PLAIN_MESSAGE);
					// Cancel returns null and an empty entry is ignored; only non-empty text is
					// sent.
					if (msg != null && msg.length() != 0)
					{
						try
						{
							// The marquee runs on a BridgeCommand thread with its own SoundBridge
							// to the same address. If opening that connection throws
							// SocketException, nothing is sent and no message is shown.
							SoundBridge cmdBridge = new SoundBridge(bridge.IPAddress());
							BridgeCommand bc = new BridgeCommand(cmdBridge, "marquee", msg);
							bc.start();
						}
						catch (SocketException ex) {}
					}
				}
		else if (e.getActionCommand().equals("Draw a picture"))
				{
					RenderImageDialog rid = new RenderImageDialog(this);
					rid.show();
					// An empty filename means no picture was chosen; otherwise the file and the
					// dialog's time value go to the renderer thread.
					if (rid.filename.length() > 0)
					{
						try
						{
							// The picture goes through its own SoundBridge on the same address, so
							// bridge stays free for the buttons while it shows.
							SBImageRenderer sbir = new SBImageRenderer(new SoundBridge(bridge.IPAddress()), rid.filename, rid.time);
							sbir.start();
						}
						catch (SocketException ex) {}
					}
				}
		else if (e.getActionCommand().equals("Restart SoundBridge"))
				{
					bridge.restart();
				}
		else if (e.getActionCommand().equals("Debug off"))
				{
					// ERROR is used for "off" and DEBUG for "on"; the window-close message above
					// logs at DEBUG.
					Logger.setThreshold(Logger.ERROR);
				}
		else if (e.getActionCommand().equals("Debug on"))
				{
					// Lowering the threshold to DEBUG makes the debug-level messages, such as the
					// one at window close, appear.
					Logger.setThreshold(Logger.DEBUG);
				}
						
		else if (e.getActionCommand().equals("SoundBridge Information"))
				{
					sbInformation sbi = new sbInformation(this, bridge);
					sbi.show();
				}

		else if (e.getActionCommand().equals("Play a URL"))
				{
					String earl = JOptionPane.showInputDialog(null, "Enter the URL of the audio stream",
															  "Audio Stream URL",
															  JOptionPane.PLAIN_MESSAGE);
					// Only a cancelled dialog (null) is skipped; an empty entry is still sent as
					// the playlist URL.
					if (earl != null)
					{
						// The working song is cleared first so that no fields from an earlier
						// stream remain, then filled with title, URL and remote flag before being
						// played.
						bridge.clearWorkingSong();
						bridge.setWorkingSongInfo("title", "[Playing from SBC] ");
						bridge.setWorkingSongInfo("playlistURL", earl);
						bridge.setWorkingSongInfo("remoteStream", "1");
						bridge.playWorkingSong();
					}
				}
		else if (e.getActionCommand().equals("Set this SoundBridge as Default"))
				{
					// Saves the current address under the same preference key the discovery flow
					// writes.
					SoundBridgeController.preferences.put("bridgeIPAddress", bridge.IPAddress());
				}
		
		else if (e.getActionCommand().equals("About SBC"))
				{
					String info = controller.version + "\n" +
								  "by Alex Sample, alex.sample@mail.example\n" +
								  " \u00A9 2006";
					JOptionPane.showMessageDialog(this, info, "About SBC", JOptionPane.PLAIN_MESSAGE);
				}
		else if (e.getActionCommand().equals("Find a SoundBridge"))
				{
					JFrame frame = new JFrame("SoundBridge Discovery");
					final Object[] options = {"Discover one", "Specify one", "Cancel"};
					String ipAddress = "";
					while (ipAddress.length() == 0)
					{
						// Option indexes follow the options array: 0 Discover, 1 Specify, 2
						// Cancel. Closing the dialog returns -1, which falls through to the
						// discovery branch.
						int choice = JOptionPane.showOptionDialog(frame,
							 					"How would you like to find the new SoundBridge?",
												"Find a Sound Bridge",
												JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
												null, options, options[2]);
						if (choice == 2) return;
						if (choice == 1)
						{
							String ipa = JOptionPane.showInputDialog(frame, "Enter the IP Address of a SoundBridge",
																	 "Specify Sound Bridge",
																	 JOptionPane.PLAIN_MESSAGE);
							// A cancelled input box leaves ipAddress empty, so the loop asks
							// again; only a non-empty address is saved to preferences.
							if (ipa != null)
							{
								ipAddress = ipa;
								if (ipAddress.length() != 0) SoundBridgeController.preferences.put("bridgeIPAddress", ipAddress);
							}
						}
						else
						{
							frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
							DiscoveryUI dui = new DiscoveryUI(frame);
							dui.show();
							// The chosen address is read from DiscoveryUI's static field after its
							// dialog returns.
							ipAddress = DiscoveryUI.value;
							if (ipAddress.length() != 0) SoundBridgeController.preferences.put("bridgeIPAddress", ipAddress);
							
						}
						// No address yet: ask again.
						if (ipAddress.length() == 0) continue;
						SoundBridgeUI sbui;
						try
						{
							// The new window gets a bridge that is powered on first; if the
							// connection fails, sbui stays null and is still handed to the
							// monitor.
							SoundBridge uiBridge = new SoundBridge(ipAddress, true);
							uiBridge.powerOn();
							sbui = new SoundBridgeUISmall(controller, uiBridge);
						}
						catch (SocketException ex)
						{
							sbui = null;
						}
						int ic = new Integer(SoundBridgeController.preferences.get("idleConfig", "0")).intValue();
						try
						{
							// The monitor uses a separate SoundBridge to the same address, leaving
							// uiBridge for the new window's commands. With a non-empty address the
							// while loop then ends.
							SoundBridge monitorBridge = new SoundBridge(ipAddress);
							soundBridgeMonitor sbm = new soundBridgeMonitor(monitorBridge, sbui, SoundBridgeController.preferences);
							sbm.start();
						}
						catch (SocketException ex) {}
					}
				}
		else if (e.getActionCommand().equals("Default: Full")) {
			// Skin changes are delegated to the controller by name; "Small" needs no change
			// because this is already that skin.
			controller.changeUI("Full");
		}
		else if (e.getActionCommand().equals("Default: Medium")) {
			controller.changeUI("Medium");
		}
		else if (e.getActionCommand().equals("Default: Small")) {
			// Already the small skin
		}
		else if (e.getActionCommand().equals("Default: Color Scheme")) {
			ColorSchemeDialog csd = new ColorSchemeDialog(this, SoundBridgeController.preferences);
			csd.show();
			String colorstr = SoundBridgeController.preferences.get("nppColor", "");
			nowPlayingPanel.setBackground(Color.decode(colorstr));

			colorstr = SoundBridgeController.preferences.get("qpColor", "");
			queuePanel.setBackground(Color.decode(colorstr));

			colorstr = SoundBridgeController.preferences.get("mlpColor", "");
			musicLibraryPanel.setBackground(Color.decode(colorstr));
			SoundBridgeController.savePreferences();
		}
		else if (e.getActionCommand().equals("Preferences")) {
			SoundBridgeController.editPreferences(this, this);
		}
		else if (e.getActionCommand().equals("User Defined")) {
			// The skin dialog edits the shared preferences, after which the controller switches to
			// the "Custom" skin.
			SkinDialog sd = new SkinDialog(this, SoundBridgeController.preferences);
			sd.show();
			controller.changeUI("Custom");
		}
	}

	//=========================================================================
	//
	//	ITEM LISTENER STUFF	
	//
	//=========================================================================

	public void itemStateChanged(ItemEvent e)
	{
		Logger.Log("ItemStateChanged");
	}

	public void stateChanged(ChangeEvent e)
	{
		// Only the volume slider registers this listener, so the source is always that slider.
		JSlider source = (JSlider)e.getSource();
		// Only drag events from the user reach the bridge; setValue calls from setVolume or the
		// mute handler leave getValueIsAdjusting false and are not sent back.
		if (source.getValueIsAdjusting())
		{
			// Volume
			Logger.Log("Volume changed");
			bridge.setVolume(volumeSlider.getValue());
			volumeValue.setText(volumeSlider.getValue()+"%");
		}
	}

	//=========================================================================
	//
	//	MOUSE LISTENER STUFF
	//
	//=========================================================================

	public void mouseClicked(MouseEvent e) { }

	public void mousePressed(MouseEvent e) { }

	public void mouseReleased(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	//
	//	KEYBOARD LISTENER STUFF
	//
	public void keyPressed(KeyEvent e)
	{
	}
	
	public void keyReleased(KeyEvent e)
	{
	}
	
	public void keyTyped(KeyEvent e)
	{
	}
	
	//=========================================================================
	//
	//	NOW PLAYING OPERATIONS	
	//
	//=========================================================================


	public void setStop()
	{
		// Each of these three setters lights exactly one of stop, play and pause and turns the
		// other two off.
		stopButton.setIcon(stopOn);
		playButton.setIcon(playOff);
		pauseButton.setIcon(pauseOff);
	}


	public void setPause()
	{
		stopButton.setIcon(stopOff);
		playButton.setIcon(playOff);
		pauseButton.setIcon(pauseOn);
	}


	public void setPlay()
	{
		stopButton.setIcon(stopOff);
		playButton.setIcon(playOn);
		pauseButton.setIcon(pauseOff);
	}

    public void setNOP() { }

	public void setPowerOff() { }

	public void setPowerOn() { }

	//---------------------------------------------------------------------------------
	//
	//	audio methods
	//
	//---------------------------------------------------------------------------------

	public int getVolume() { return volumeSlider.getValue(); }

	/**
	 * Updates only the display; the bridge is not called, and the slider change is not forwarded
	 * because it is not an adjusting event.
	 */
	public void setVolume(int vol)
			{
				volumeSlider.setValue(vol);
				volumeValue.setText(vol+"%");
			}

	//---------------------------------------------------------------------------------
	//
	//	name display methods
	//
	//---------------------------------------------------------------------------------

	public void setArtistTitle(String aArtist)
			{
				artistField.setText(aArtist);
				// An empty artist hides the heading; any other value restores the fixed "Artist"
				// heading.
				if (aArtist.length() == 0) artistLabel.setText(""); else artistLabel.setText("Artist --------------------");
			}

	public void setArtistTitle(String aArtist, String aTitle)
			{
				artistField.setText(aArtist);
				// Uses the caller's heading text instead of the fixed one; an empty heading hides
				// it whatever the artist text is.
				if (aTitle.length() == 0) artistLabel.setText(""); else artistLabel.setText(aTitle);
			}
	
	public void setAlbumTitle(String aAlbum)
			{
				albumField.setText(aAlbum);
				// Same rule as setArtistTitle: an empty album hides the heading.
				if (aAlbum.length() == 0) albumLabel.setText(""); else albumLabel.setText("Album --------------------");
			}
	
	public void setAlbumTitle(String aAlbum, String aTitle)
			{
				albumField.setText(aAlbum);
				if (aTitle.length() == 0) albumLabel.setText(""); else albumLabel.setText(aTitle);
			}
	
	public void setTrackTitle(String aTrack) { trackField.setText(aTrack); }
	
	public void setElapsedTime(String aString, int aElapsed, int aTotal)
	{
		// Leaves indeterminate mode and fills the bar in proportion; with aTotal 240 and aElapsed
		// 60 the bar is one quarter full and shows aString as its text.
		playingTimeBar.setIndeterminate(false);

		playingTimeBar.setMaximum(aTotal);
		playingTimeBar.setValue(aElapsed);
		playingTimeBar.setString(aString);
	}
	
	public void setTotalTime(String aString, int aSeconds) { }
	
	/**
	 * This text is what the shuffle button handler compares with "off".
	 */
	public void setShuffleStatus(String aStatus) { shuffleStatus.setText(aStatus); }
	
	public void setRepeatStatus(String aStatus) { repeatStatus.setText(aStatus); }
	
	public void setNowPlayingQueue(String[] aTracks, int aNowPlayingPos) { } // NOT IMPLEMENTED

	public void setNowPlayingQueuePos(int aNowPlayingPos) { } // NOT IMPLEMENTED

	public void setCurrentTrack(int aTrack)  { } // NOT IMPLEMENTED

	public String getServerName()
	{
		return "";
	}
	
	/**
	 * Sets the frame title, replacing "SoundBridge Controller" from the constructor.
	 */
	public void setWindowTitle(String aTitle)  { setTitle(aTitle); }

}
