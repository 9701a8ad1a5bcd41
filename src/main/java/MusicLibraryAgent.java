/*
 * Shows a window for browsing a SoundBridge's music library and radio presets as one tree per tab,
 * and turns clicks and popup menu choices into bridge calls that list, filter, queue and play
 * tracks. The constructor fills the server combo box and builds only the tree for the starting
 * tab. The other tabs stay empty until stateChanged or initLibraryTree builds them the first time
 * they are needed. getTrackTreeNode turns bridge listings into nodes, and each node carries an
 * infoObject whose type picks the popup on a right-click and the action on a double-click. A
 * right-click stores the node in the actionItem fields, which actionPerformed reads when a popup
 * item fires. Many actions set bridge filters or a sort order, call listTracks, queue from the
 * result and then reset them, so the order of these calls matters.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

public class MusicLibraryAgent extends SoundBridgeWidget implements ActionListener, ItemListener, ChangeListener {

	/**
	 * One second in milliseconds.
	 */
	public static final int ONE_SECOND = 1000;
	SoundBridgeController controller;
	SoundBridge bridge;
	JScrollPane jScrollPane1;
	JEditorPane textBox;
	HTMLEditorKit htmlkit;
	// Panels, Buttons, and Lists
	ImageIcon trackIcon;
	ImageIcon artistIcon;
	ImageIcon albumIcon;
	ImageIcon genreIcon;
	ImageIcon playlistIcon;
	ImageIcon presetIcon;
	ImageIcon radioIcon;
	ImageIcon artistTitleIcon;
	ImageIcon byArtistIcon;
	ImageIcon byAlbumIcon;
	ImageIcon byGenreIcon;
	ImageIcon byTrackIcon;
	ImageIcon byPlaylistIcon;
	ImageIcon searchIcon;
	JTabbedPane tabbedPane;
	Color musicLibraryPanelColor;
	JPanel iconsPanel;
	JPanel vPanel;
	JPanel serverlistPanel;
	JPanel listbyPanel;
	JPanel buttonPanel;
	JButton refreshButton;
	JButton searchButton;
	JButton testButton;
	JButton randomButton;
	JButton spaceButton;
	JButton expandAllButton;
	JButton collapseAllButton;
	JTextField searchField;
	JComboBox serverlist;
	JComboBox listbyList;
	JCheckBox searchAll;
	JLabel serverlistLabel;
	JLabel listbyLabel;
	JLabel statusLabel;
	JTree libraryTree;
	/**
	 * Index by tab: 0 to 4 are Artist, Album, Genre, Tracks and PlayLists, 5 is Radio Presets and
	 * 6 is Search Results. A null entry means that tab's tree has not been built yet, which
	 * stateChanged and initLibraryTree both test before building.
	 */
	JTree[] libraryTrees = new JTree[7];
	/**
	 * Kept in step with libraryTrees. Refresh, connect and search replace the root of these models
	 * rather than building new trees.
	 */
	DefaultTreeModel[] treeModel = new DefaultTreeModel[7];
	DefaultMutableTreeNode top;
	JScrollPane treeView;
	/**
	 * Scroll panes that hold each tree, placed in tabbedPane at the same index.
	 */
	JScrollPane[] treeViews = new JScrollPane[7];
	boolean[] treeModelInit = new boolean[7];
	/**
	 * Scratch node reused by the loops in getTrackTreeNode.
	 */
	DefaultMutableTreeNode node;
	// Misc. Globals
	GridBagLayout gbl;
	JPopupMenu utilityMenu;
	JPopupMenu trackPopup;
	JPopupMenu artistPopup;
	JPopupMenu albumPopup;
	JPopupMenu genrePopup;
	JPopupMenu playlistPopup;
	JPopupMenu queueListPopup;
	JPopupMenu radioPopup;
	JPopupMenu presetPopup;
	JPopupMenu allTracksPopup;
	JMenuBar mbar;
	JMenu menu;
	JMenu submenu;
	JMenu subsubmenu;
	JMenuItem menuItem;
	LibraryTreeCellRenderer cellrenderer;
	ServerListRenderer slRenderer;
	MouseListener rokuPopupListener;
	/**
	 * Set on a right-click in libraryTreeSingleClick, together with the next two fields, and read
	 * by actionPerformed when a popup item fires. A menu command therefore acts on the last
	 * right-clicked node.
	 */
	String actionItemName;
	infoObject actionItemObject;
	DefaultMutableTreeNode actionItemNode;
	StatusDisplay status;
	ProgressMonitor monitor;
	String listMode; ///< The type of list being displayed in the JTree

	/**
	 * True while the server combo box is being rebuilt or changed by code, so that actionPerformed
	 * ignores the action events those changes fire.
	 */
	boolean refreshing;
	boolean cleared;
	boolean tabClicked;
	/**
	 * Handed to ServerListRenderer by setWorkingServerList.
	 */
	int[] workingServers;

	///\brief The position of the active server in the server list
	///
	///Value of -1 means no active server
	int currentServer;
	/**
	 * Holds the value currentServer had before its last change.
	 */
	int prevServer;
	SoundBridgeUIstd ui;


/** Returns a TreeNode for a (complete) list of music information for the current SoundBridge.
	*/
DefaultMutableTreeNode getTrackTreeNode(int pos) {
	// Positions 0 to 4 and 10 never read the keyword, so this fixed string only fills the
	// parameter. A search position given here would search with it.
	return getTrackTreeNode(pos, "abcde!@#$%");
}

/** Returns a TreeNode for the music information contained within the music indices, alphabetical order, and informative lists */
DefaultMutableTreeNode getTrackTreeNode(int pos, String aSearchKeywords) {

	// Maps pos to a bridge call. 0 to 4 list every artist, album, genre, track or playlist; 5 to 9
	// search those same five kinds by keyword; 10 lists the radio presets; 11 searches artists,
	// albums and tracks under one root. Any other pos returns null. The root label carries the
	// count, so three artists give "Artist List (3)" and a null listing gives "(0)". The method
	// also sets the listMode field as a side effect.
	DefaultMutableTreeNode top = null;
	String[] nodetext = null;

	// The wait cursor covers the bridge round trips and is reset just before the return.
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	switch(pos) {
		case 0: {
			nodetext = bridge.listArtists();
			top = new DefaultMutableTreeNode(
				"Artist List (" + (nodetext == null ? 0 :nodetext.length) + ")");
			listMode = "Artist";
			break;
		}
		case 1: {
			nodetext = bridge.listAlbums();
			top = new DefaultMutableTreeNode(
				"Album List (" + (nodetext == null ? 0 : nodetext.length) + ")");
			listMode = "Album";
			break;
		}
		case 2: {
			nodetext = bridge.listGenres();
			top = new DefaultMutableTreeNode(
				"Genre List (" + (nodetext == null ? 0 : nodetext.length) + ")");
			listMode = "Genre";
			break;
		}
		case 3: {
			nodetext = bridge.listTracks();
			top = new DefaultMutableTreeNode(
				"Track List (" + (nodetext == null ? 0 :nodetext.length) + ")");
			listMode = "Track";
			break;
		}
		case 4: {
			nodetext = bridge.listPlaylists();
			top = new DefaultMutableTreeNode(
				"PlayLists (" + (nodetext == null ? 0 :nodetext.length) + ")");
			listMode = "Playlist";
			break;
		}
		case 5: {
			listMode = "Artist";
			nodetext = bridge.searchArtists(aSearchKeywords);
			top = new DefaultMutableTreeNode(
				"Artists (" + (nodetext == null ? 0 :nodetext.length) + ")");
			break;
		}
		case 6: {
			listMode = "Album";
			nodetext = bridge.searchAlbums(aSearchKeywords);
			top = new DefaultMutableTreeNode(
				"Albums (" + (nodetext == null ? 0 :nodetext.length) + ")");
			break;
		}
		case 7: {
			listMode = "Genre";
			nodetext = bridge.searchGenres(aSearchKeywords);
			top = new DefaultMutableTreeNode(
				"Genres (" + (nodetext == null ? 0 :nodetext.length) + ")");
			break;
		}
		case 8: {
			listMode = "Track";
			nodetext = bridge.searchTracks(aSearchKeywords);
			top = new DefaultMutableTreeNode(
				"Tracks (" + (nodetext == null ? 0 :nodetext.length) + ")");
			break;
		}
		case 9: {
			listMode = "Playlist";
			nodetext = bridge.searchPlaylists(aSearchKeywords);
			top = new DefaultMutableTreeNode(
				"Playlists (" + (nodetext == null ? 0 :nodetext.length) + ")");
			break;
		}
		case 10: {
			listMode = "Radio";
			Logger.Log("Listing Radio Stations", Logger.DEBUG);
			// The radio root label counts presets with presetCount, not with the length of the
			// list returned below.
			int presetcount = bridge.presetCount();
			top = new DefaultMutableTreeNode("Radio (" + presetcount + ")");
			nodetext = bridge.listPresets();
			// The null test in the loop condition leaves the root empty when there is no listing.
			// Each preset keeps its index as its position, which later gives its slot name.
			for (int i=0;nodetext != null && i<nodetext.length;i++) {
				node = new DefaultMutableTreeNode(nodetext[i]);
				infoObject info = new infoObject("Preset", nodetext[i], i);
				node.setUserObject(info);
				top.add(node);
			}
			break;
		}
		case 11: {
			// The children are added here because the shared loop below handles only positions up
			// to 9. Nodes come in the order artists, albums, tracks; genres and playlists are not
			// searched.
			listMode = "AllSearch";
			String searchText = aSearchKeywords;
			top = new DefaultMutableTreeNode("All Types");
			nodetext = bridge.searchArtists(searchText);
			if (nodetext != null ) {
				for (int i=0;i<nodetext.length;i++) {
					node = new DefaultMutableTreeNode(nodetext[i]);
					infoObject info = new infoObject("Artist", nodetext[i]);
					node.setUserObject(info);
					top.add(node);
				}
			}
			nodetext = bridge.searchAlbums(searchText);
			if (nodetext != null ) {
				for (int i=0;i<nodetext.length;i++) {
					node = new DefaultMutableTreeNode(nodetext[i]);
					infoObject info = new infoObject("Album", nodetext[i]);
					node.setUserObject(info);
					top.add(node);
				}
			}
			nodetext = bridge.searchTracks(searchText);
			if (nodetext != null ) {
				for(int i=0;i<nodetext.length;i++) {
					node = new DefaultMutableTreeNode(nodetext[i]);
					infoObject info = new infoObject("Track", nodetext[i]);
					node.setUserObject(info);
					top.add(node);
				}
			}
			break;
		}
		default: break;
	}

	//Now that the nodetext has been gathered, we can populate the top node
	if (pos <= 9 && nodetext != null) {
		infoObject info;
		for (int i=0;i<nodetext.length;i++) {
			node = new DefaultMutableTreeNode(nodetext[i]);
			if (listMode.equals("Playlist") || listMode.equals("Radio")) {
				info = new infoObject(listMode, nodetext[i], i);
			}
			else info = new infoObject(listMode, nodetext[i]);
			node.setUserObject(info);
			top.add(node);
		}

	}
	setCursor(Cursor.getDefaultCursor());

	return top;
}

/**
 * Loads an image from the classpath, relative to this class's package. A missing resource gives a
 * null URL, so the log call throws NullPointerException before any icon is made.
 */
ImageIcon getImage(String aFileName) {
	URL url = getClass().getResource(aFileName);
	Logger.Log(url.toString());
	return (new ImageIcon(url));
}

/**
 * Copies the whole image into w*h ints, row by row with a scan width of w. A 2x3 image gives 6
 * ints, with pixel (x, y) at y*2+x. Returns null if the wait is interrupted or the grab aborts.
 */
int[] image2pixels(Image aImage) {
	int w = aImage.getWidth(null);
	int h = aImage.getHeight(null);
	int[] pixels = new int [w*h];
					PixelGrabber pg = new PixelGrabber(aImage, 0, 0, w, h, pixels, 0, w);
					try {
		 				pg.grabPixels();
						} catch (InterruptedException e) {
							Logger.Log("interrupted waiting for pixels!", e, Logger.ERROR);
							return null;
						}
						if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
							Logger.Log("image fetch aborted or errored", Logger.ERROR);
							return null;
						}
	return pixels;
}

/** Returns the first parameter in the 'info' string vector that matches 'key'
	* i.e. String patterns will be of the form: "key: parameter" so matching the key
	* will return the parameter assuming the case is correct.
	* Returns an empty string if no match is found!
	*/
String lookup(String[] info, String key) {
	// Each entry is split at its first ": " only, so "name: Jazz: Live" yields "Jazz: Live". The
	// first exact key match wins. An entry that is just "name" yields "". A null array throws.
	Logger.Log("Looking up " + key, Logger.DEBUG);
	for (int i=0;i<info.length;i++) {
		String[] parsed = info[i].split(": ", 2);
		if (parsed[0].equals(key)) {
			if (parsed.length > 1) return parsed[1];
			else return "";
	}
	}
	return "";
}

/**
 * Leaves only Radio Presets, tab 5, enabled among the first six tabs. The search tab, index 6, is
 * not touched.
 */
public void enableRadioTabs() {
	tabbedPane.setEnabledAt(0, false);
	tabbedPane.setEnabledAt(1, false);
	tabbedPane.setEnabledAt(2, false);
	tabbedPane.setEnabledAt(3, false);
	tabbedPane.setEnabledAt(4, false);
	tabbedPane.setEnabledAt(5, true);
}

/**
 * Enables tabs 0 to 5. The search tab, index 6, is not touched.
 */
public void enableMusicTabs() {
	tabbedPane.setEnabledAt(0, true);
	tabbedPane.setEnabledAt(1, true);
	tabbedPane.setEnabledAt(2, true);
	tabbedPane.setEnabledAt(3, true);
	tabbedPane.setEnabledAt(4, true);
	tabbedPane.setEnabledAt(5, true);
}

/**
 * Builds the whole window. It sets up the menu bar buttons and the popup menus, fills the server
 * combo box and selects the entry that matches the bridge's current connection. It then builds the
 * tree for the starting tab only, either artists or presets, and adds placeholder panes for the
 * other tabs.
 */
public MusicLibraryAgent(SoundBridge aBridge, SoundBridgeUIstd aUI) {

	super("Music Library");

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;

	Font mediumFont = new Font("Arial", Font.BOLD, 18);
	Font smallFont = new Font("Arial", Font.BOLD | Font.ITALIC, 8);
	Font miniFont = new Font("Arial", Font.PLAIN, 12);
	Font tinyFont = new Font("Arial", Font.BOLD | Font.ITALIC, 16);
	Font buttonFont = new Font("Arial", Font.PLAIN, 9);

	// -1 until a server is chosen or a tree is built.
	currentServer = -1;
	prevServer = -1;
	bridge = aBridge;
	ui = aUI;

	listMode = "Artist";
	refreshing = false;
	cleared = false;

	Border eborder = BorderFactory.createEmptyBorder();

	JMenuBar menubar = new JMenuBar();

	// Refresh and Search are recognised in actionPerformed by their source, and Test Servers and
	// Random by their action command.
	refreshButton = new JButton("Refresh");
	refreshButton.setMargin(new Insets(0,2,0,2));
	refreshButton.setFont(buttonFont);
	refreshButton.setActionCommand("refreshServers");
	refreshButton.addActionListener(this);
	menubar.add(refreshButton);

	searchButton = new JButton("Search");
	searchButton.setMargin(new Insets(0,2,0,2));
	searchButton.setFont(buttonFont);
	searchButton.setActionCommand("search");
	searchButton.addActionListener(this);
	menubar.add(searchButton);

	testButton = new JButton("Test Servers");
	testButton.setMargin(new Insets(0,2,0,2));
	testButton.setFont(buttonFont);
	testButton.setActionCommand("testServers");
	testButton.addActionListener(this);
	menubar.add(testButton);

	// Blank button with an empty border and no listener, used as a gap in the menu bar.
	spaceButton = new JButton("     ");
	spaceButton.setMargin(new Insets(0,0,0,0));
	spaceButton.setFont(buttonFont);
	spaceButton.setOpaque(true);
	spaceButton.setBorder(eborder);
	menubar.add(spaceButton);

	randomButton = new JButton("Random");
	randomButton.setMargin(new Insets(0,2,0,2));
	randomButton.setFont(buttonFont);
	randomButton.setActionCommand("randomSongs");
	randomButton.addActionListener(this);
	menubar.add(randomButton);

	spaceButton = new JButton("     ");
	spaceButton.setMargin(new Insets(0,0,0,0));
	spaceButton.setFont(buttonFont);
	spaceButton.setOpaque(true);
	spaceButton.setBorder(eborder);

	expandAllButton = new JButton("Expand All");
	expandAllButton.setMargin(new Insets(0,2,0,2));
	expandAllButton.setFont(buttonFont);
	expandAllButton.setActionCommand("expandAll");
	expandAllButton.addActionListener(this);

	collapseAllButton = new JButton("Collapse All");
	collapseAllButton.setMargin(new Insets(0,2,0,2));
	collapseAllButton.setFont(buttonFont);
	collapseAllButton.setActionCommand("collapseAll");
	collapseAllButton.addActionListener(this);

	setJMenuBar(menubar);

	// Popup items get no explicit action command, so their command is their text, which
	// actionPerformed matches string by string. Renaming an item changes which branch it reaches.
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

	artistPopup = new JPopupMenu("Artist");
	menuItem = new JMenuItem("Add all tracks to queue");
	menuItem.addActionListener(this);
	artistPopup.add(menuItem);
	menuItem = new JMenuItem("Play all tracks now");
	menuItem.addActionListener(this);
	artistPopup.add(menuItem);

	albumPopup = new JPopupMenu("Album");
	menuItem = new JMenuItem("Add entire album to queue");
	menuItem.addActionListener(this);
	albumPopup.add(menuItem);
	menuItem = new JMenuItem("Play album now");
	menuItem.addActionListener(this);
	albumPopup.add(menuItem);

	genrePopup = new JPopupMenu("Genre");
	menuItem = new JMenuItem("Add entire genre to queue");
	menuItem.addActionListener(this);
	genrePopup.add(menuItem);

	playlistPopup = new JPopupMenu("Playlist");
	menuItem = new JMenuItem("Add playlist to queue");
	menuItem.addActionListener(this);
	playlistPopup.add(menuItem);
	menuItem = new JMenuItem("Play playlist now");
	menuItem.addActionListener(this);
	playlistPopup.add(menuItem);

	queueListPopup = new JPopupMenu("Queue");
	menuItem = new JMenuItem("Play now");
	menuItem.addActionListener(this);
	queueListPopup.add(menuItem);
	menuItem = new JMenuItem("Delete");
	menuItem.addActionListener(this);
	queueListPopup.add(menuItem);
	menuItem = new JMenuItem("Get track details");
	// The explicit command keeps this item out of the "Get track details" branch, which looks up
	// actionItemName instead.
	menuItem.setActionCommand("getQueueTrackDetails");
	menuItem.addActionListener(this);
	queueListPopup.add(menuItem);

	// Preset and radio popups share the "Play station" text, so both reach one branch, which
	// checks the node type.
	presetPopup = new JPopupMenu("Preset Internet Radio");
	menuItem = new JMenuItem("Play station");
	menuItem.addActionListener(this);
	presetPopup.add(menuItem);
	menuItem = new JMenuItem("Get station info");
	menuItem.addActionListener(this);
	presetPopup.add(menuItem);
	menuItem = new JMenuItem("Change station info");
	menuItem.addActionListener(this);
	presetPopup.add(menuItem);

	radioPopup = new JPopupMenu("Internet Radio");
	menuItem = new JMenuItem("Play station");
	menuItem.addActionListener(this);
	radioPopup.add(menuItem);

	allTracksPopup = new JPopupMenu("All Tracks");
	menuItem = new JMenuItem("Add all tracks to queue");
	menuItem.addActionListener(this);
	allTracksPopup.add(menuItem);

	trackIcon = getImage("note.jpg");
	artistIcon = getImage("artist.gif");
	albumIcon = getImage("album.png");
	// No genre image is loaded; null goes to the renderer in that slot.
	genreIcon = null;
	playlistIcon = getImage("playlist.gif");
	presetIcon = getImage("preset.gif");
	radioIcon = getImage("radio.gif");

	cellrenderer = new LibraryTreeCellRenderer(
		trackIcon, artistIcon, albumIcon, genreIcon, playlistIcon, presetIcon, radioIcon);

	// The first row holds the label and the combo box outside the grid. The combo box spans the
	// row and wraps, and the tab pane spans the next row.
	MigLayout lm = new MigLayout("", "[right]25[fill][c][min]", "[nogrid][grow][]");
	getContentPane().setLayout(lm);

	serverlistLabel = new JLabel("Servers:");
	serverlistLabel.setBackground(Color.green);
	getContentPane().add(serverlistLabel);

	workingServers = null;
	// Combo box layout: index 0 is "-- Disconnected --", index 1 is "unknown", and the bridge's
	// servers start at index 2. A null list leaves only the two placeholders.
	String[] strings = bridge.getServerList();
	if (strings == null) {
		strings = new String[2];
		strings[0] = "-- Disconnected --";
		strings[1] = "unknown";
		serverlist = new JComboBox(strings);
	} else {
		serverlist = new JComboBox(strings);
		serverlist.insertItemAt("-- Disconnected --", 0);
		serverlist.insertItemAt("unknown", 1);
	}
	boolean radio;
	// Three starting states: a failed query selects Disconnected, a media server connection
	// selects that server by name, and internet radio selects the last entry.
	if (bridge.getConnectedServer().equals("GenericError")) {
		serverlist.setSelectedIndex(0);
		radio = false;
	}
	else if (bridge.isConnectedToInternetRadio() == false) {
		// pos starts at "unknown". A server found at list index i is shown at i+2, so with servers
		// {"A","B"} and "B" connected, i is 1 and pos is 3. No match leaves pos at 1.
		int pos = 1;
		String[] connectedserver = bridge.getActiveServerInfo();
		String conserver = lookup(connectedserver, "Name");
		Logger.Log("Looking for " + conserver, Logger.DEBUG);
		int i;
		for(i=0;i<strings.length;i++) {
			if (strings[i].equals(conserver)) {
				pos = i;
				break;
			}
		}
		if (i<strings.length) {
			pos += 2;
		}
			serverlist.setSelectedIndex(pos);
			radio = false;
	} else {
		// strings.length+1 is the last combo entry, for example 4 with three servers.
		// actionPerformed also treats the last entry as internet radio.
		serverlist.setSelectedIndex(strings.length+1);
		currentServer = strings.length;
		radio = true;
	}
		// Added after the initial selection, so setting it above does not trigger a reconnect.
		serverlist.addActionListener(this);
	getContentPane().add(serverlist, "span,growx,wrap");


	tabbedPane = new JTabbedPane();
	jScrollPane1 = new JScrollPane();
	// Read-only pane that renders HTML through the editor kit.
	textBox = new JEditorPane();
	htmlkit = new HTMLEditorKit();
	textBox.setEditorKit(htmlkit);

	textBox.setEditable(false);
	jScrollPane1.setViewportView(textBox);


	// Only the starting tab's tree is built now; the others are built on first selection.
	DefaultMutableTreeNode top;
	int tab;
	if(radio) {
		top = getTrackTreeNode(10);
		tab = 5;
	} else {
		bridge.listArtists();
		top = getTrackTreeNode(0);
		tab = 0;
	}

	treeModel[tab] = new DefaultTreeModel(top);
	libraryTrees[tab] = new JTree(treeModel[tab]);
	libraryTrees[tab].getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	libraryTrees[tab].setCellRenderer(cellrenderer);
	ToolTipManager.sharedInstance().registerComponent(libraryTrees[tab]);
	treeView = new JScrollPane(libraryTrees[tab]);



	// Final copy so the listener below can capture the tab index.
	final int tmptab = tab;
	// Dispatch single and double clicks on tree rows.
	MouseListener ml = new MouseAdapter() {
			public void mouseClicked(final MouseEvent aME) {
				// getRowForLocation gives -1 for a click outside any row, so those clicks are
				// ignored, as are clicks with a count above 2.
				int selRow = libraryTrees[tmptab].getRowForLocation(aME.getX(), aME.getY());
				TreePath selPath = libraryTrees[tmptab].getPathForLocation(aME.getX(), aME.getY());
				if(selRow != -1) {
					if(aME.getClickCount() == 1) {
						libraryTreeSingleClick(selRow, selPath, aME);
					} else if(aME.getClickCount() == 2) {
						libraryTreeDoubleClick(selRow, selPath, aME);
					}
				}
			}
		};

	libraryTrees[tab].addMouseListener(ml);

	// Tab 0 gets the built view in music mode and an empty placeholder otherwise. The change
	// listener is added after the first tab, so adding that tab, which selects it, does not call
	// stateChanged.
	treeViews[0] = new JScrollPane();
	if(tab == 0) {
		treeViews[0] = treeView;
		tabbedPane.add("Artist", treeView);
	} else {
		treeViews[0] = new JScrollPane();
		tabbedPane.add("Artist", treeViews[0]);
	}
	tabbedPane.addChangeListener(this);

	treeViews[1] = new JScrollPane();
	tabbedPane.add("Album", treeViews[1]);

	treeViews[2] = new JScrollPane();
	tabbedPane.add("Genre", treeViews[2]);

	treeViews[3] = new JScrollPane();
	tabbedPane.add("Tracks", treeViews[3]);

	treeViews[4] = new JScrollPane();
	tabbedPane.add("PlayLists", treeViews[4]);

	// In radio mode the built preset view goes in tab 5, and the music tabs are disabled.
	if (tab == 5) {
			treeViews[5] = treeView;
			tabbedPane.add("Radio Presets", treeView);
		enableRadioTabs();
	} else {
		treeViews[5] = new JScrollPane();
		tabbedPane.add("Radio Presets", treeViews[5]);
		enableMusicTabs();
	}

	// This fires stateChanged, but the tree for this tab already exists, so nothing is rebuilt.
	tabbedPane.setSelectedIndex(tab);
	getContentPane().add(tabbedPane, "span,growx");

	setOpaque(true);

	pack();
	show();

}

public void dispose() {
	// Only hides the window, so its trees and combo box stay intact for a later show.
	setVisible(false);
}

public void setSoundBridge(SoundBridge aBridge) {
	// The combo box and the trees keep what the previous bridge listed until they are refreshed or
	// rebuilt.
	bridge = aBridge;
}

/**
 * Selects the combo entry at server index + 2. Selecting it fires actionPerformed, which connects.
 * Music tabs are enabled only when the match is not the last server: with three servers, a match
 * at 0 or 1 enables them, while a match at 2 or no match (i = 3) does not.
 */
public void setServer(String aServer) {
	String[] servers;
	servers = bridge.getServerList();
	int i;
	for(i=0;i<servers.length;i++) {
		if (servers[i].equals(aServer)) {
			serverlist.setSelectedIndex(i+2);
			break;
		}
	}
	if (i<servers.length-1) {
		enableMusicTabs();
	}
}

/**
 * Builds the tree for a tab only when none exists. Tab 5 lists presets (position 10) and other
 * tabs use their own index. The new scroll pane replaces the tab's placeholder. currentServer
 * becomes the selected combo index minus 2, which is the server's index in the bridge list.
 */
public void initLibraryTree(int aSelectedTree) {
	int selected;
	selected = aSelectedTree;
	if (libraryTrees[selected] == null) {
		// Writes the shared top field, which the connect branches in actionPerformed later use as
		// a root.
		if (selected == 5) top = getTrackTreeNode(10);
		else top = getTrackTreeNode(selected);
		treeModel[selected] = new DefaultTreeModel(top);
		libraryTrees[selected] = new JTree(treeModel[selected]);
		libraryTrees[selected].getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		libraryTrees[selected].setCellRenderer(cellrenderer);
		ToolTipManager.sharedInstance().registerComponent(libraryTrees[selected]);
		treeViews[selected] = new JScrollPane(libraryTrees[selected]);
		final int treenum = selected;
		// Dispatch single and double clicks on tree rows.
		MouseListener ml = new MouseAdapter() {
		 public void mouseClicked(final MouseEvent aME) {
			 int selRow = libraryTrees[treenum].getRowForLocation(aME.getX(), aME.getY());
			 TreePath selPath = libraryTrees[treenum].getPathForLocation(aME.getX(), aME.getY());
			 if(selRow != -1) {
				 if(aME.getClickCount() == 1) {
					 libraryTreeSingleClick(selRow, selPath, aME);
				 } else if(aME.getClickCount() == 2) {
					 libraryTreeDoubleClick(selRow, selPath, aME);
				 }
			 }
		 }
		};
		libraryTrees[selected].addMouseListener(ml);
		treeViews[selected] = new JScrollPane(libraryTrees[selected]);
		tabbedPane.setComponentAt(selected, treeViews[selected]);
		prevServer = currentServer;
		currentServer = serverlist.getSelectedIndex() - 2;
		updateUI();
	}
}

public void refresh() {
	// Set while the combo box is rebuilt, so that the action events from removeAllItems and
	// addItem do not reconnect.
	refreshing = true;
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	String info = (String)serverlist.getSelectedItem();
	String[] strings = bridge.getServerList();
	serverlist.removeAllItems();
	serverlist.addItem("-- Disconnected --");
	serverlist.addItem("unknown");
	int pos = -1;
	// The old selection is kept by name if the server still exists. Previously selected "B" at
	// list index 1 ends up at combo index 3; otherwise "unknown" is selected.
	for(int i=0;i<strings.length;i++) {
		if (strings[i].equals(info)) pos = i+2;
		serverlist.addItem(strings[i]);
	}
	if(pos > -1) {
		serverlist.setSelectedIndex(pos);
	} else {
		serverlist.setSelectedIndex(1);
	}
	int tab = tabbedPane.getSelectedIndex();
	DefaultMutableTreeNode top;
	// Any tab index of 5 or more is filled with the preset listing. The model for the selected tab
	// must already exist.
	if(tab < 5) top = getTrackTreeNode(tab);
	else top = getTrackTreeNode(10);

	treeModel[tab].setRoot(top);
	libraryTrees[tab].scrollRowToVisible(0);
	setCursor(Cursor.getDefaultCursor());
	refreshing = false;
}

/**
 * Dispatches first on source (the combo box, then the refresh button), then on action command,
 * where popup items match by their text. Popup commands act on the actionItem fields set by the
 * last right-click.
 */
public void actionPerformed(ActionEvent e) {

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;

	if (e.getSource() == serverlist) {
		// Ignores combo changes made while the list is being rebuilt.
		if (refreshing) return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		prevServer = currentServer;
		int pos;
		// Here currentServer takes the raw combo index, including the two placeholder entries.
		currentServer = pos = serverlist.getSelectedIndex();
		if (pos == 0) {
			bridge.disconnectServer();
			// There is no server to connect to.
			setCursor(Cursor.getDefaultCursor());
			return;
		} else if (pos == 1) {
			serverlist.setSelectedIndex(currentServer + 1);
		}
		// The last entry is internet radio. It gets up to five connect attempts, with combo index
		// pos mapped to server index pos-2. After the first failure, pos is recomputed from a
		// fresh server list as its length+1, the index of the last entry; if the list grew from 3
		// to 4 servers, pos becomes 5 and the bridge is asked for server 3.
		if (pos == serverlist.getItemCount()-1) {
			int tries;
			for (tries=0;tries<5;tries++) {
				bridge.disconnectServer();
				if (bridge.connectServer(pos-2)) break;
				if (tries == 0) {
					String[] strings = bridge.getServerList();
					pos = strings.length + 1;
				}
			}
			// All five attempts failed: the error is shown, "unknown" is selected and the preset
			// tree is emptied.
			if (tries == 5) {
				JOptionPane.showMessageDialog(this, "Cannot connect to the server", "Error!", JOptionPane.ERROR_MESSAGE);
				serverlist.setSelectedIndex(1);
				// The tree is built only once its tab has been shown.
				if (treeModel[5] != null) treeModel[5].setRoot(null);
			} else {
				enableRadioTabs();
				// Dropped so that initLibraryTree lists the presets again instead of showing the
				// tree built last.
				libraryTrees[5] = null;
				if(libraryTrees[5] == null) {
					initLibraryTree(5);
				}
				// Shows the preset tab; initLibraryTree above has already built it from a fresh
				// listing.
				tabbedPane.setSelectedIndex(5);
				treeModel[5].setRoot(top);
				libraryTrees[5].scrollRowToVisible(0);
			}
		} else {
			// Any other server gets two connect attempts.
			int tries;
			for (tries=0;tries<2;tries++) {
				bridge.disconnectServer();
				if (bridge.connectServer(pos-2)) break;
			}
			if (tries == 2) {
				JOptionPane.showMessageDialog(this, "Cannot connect to the server", "Error!", JOptionPane.ERROR_MESSAGE);
				serverlist.setSelectedIndex(1);
				if (treeModel[0] != null) treeModel[0].setRoot(null);
			} else {
				String[] resp = bridge.getServerCapabilities();
				// A first capability entry ending in "None" means the server cannot be queried, so
				// only the radio tab is offered.
				if (resp[0].endsWith("None")) {
					JOptionPane.showMessageDialog(this, "This server does not support queries.", "Error!", JOptionPane.ERROR_MESSAGE);
					if (treeModel[0] != null) treeModel[0].setRoot(null);
					enableRadioTabs();
					tabbedPane.setSelectedIndex(5);
				} else {
					enableMusicTabs();
					// Dropping trees 0 to 4 makes each one rebuild from the new server the next
					// time its tab is shown. The artist tree is rebuilt at once.
					for(int i=0;i<5;i++) libraryTrees[i] = null;
					if(libraryTrees[0] == null) {
						initLibraryTree(0);
					}
					tabbedPane.setSelectedIndex(0);
					treeModel[0].setRoot(top);
					libraryTrees[0].scrollRowToVisible(0);
				}
			}
		}
		setCursor(Cursor.getDefaultCursor());
	} else if (e.getSource() == refreshButton) {
		// The same steps as refresh(): rebuild the combo box while ignoring its events, keep the
		// selection by name, then re-list the current tab.
		refreshing = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String info = (String)serverlist.getSelectedItem();
		String[] strings = bridge.getServerList();
		serverlist.removeAllItems();
		serverlist.addItem("-- Disconnected --");
		serverlist.addItem("unknown");
		int pos = -1;
		for(int i=0;i<strings.length;i++) {
			if (strings[i].equals(info)) pos = i+2;
			serverlist.addItem(strings[i]);
		}
		if(pos > -1) {
			serverlist.setSelectedIndex(pos);
		} else {
			serverlist.setSelectedIndex(1);
		}
		int tab = tabbedPane.getSelectedIndex();
		if(tab < 5) top = getTrackTreeNode(tab);
		else top = getTrackTreeNode(10);
		treeModel[tab].setRoot(top);
		libraryTrees[tab].scrollRowToVisible(0);
		setCursor(Cursor.getDefaultCursor());
		refreshing = false;
	} else if (e.getActionCommand().equals("randomSongs")) {
		// The dialog's choices are read as soon as show returns.
		RandomDialog rd = new RandomDialog(this, bridge);
		rd.show();
		int[] chosen = rd.getChosenTracks();
		String selectedArtist = rd.getSelectedArtist();
		String selectedGenre = rd.getSelectedGenre();
		if (chosen != null) {
			// The queue length is read before the filters are set, so new tracks go after the
			// current end. With 4 queued tracks and chosen {7, 2}, track 7 is inserted at 4 and
			// track 2 at 5, both as indices into the filtered listTracks listing.
			String[] strings = bridge.listNowPlayingQueue();
			if(!"All Artists".equals(selectedArtist)) {
				bridge.setArtistListFilter(selectedArtist);
			}
			if(!selectedGenre.equals("All Genres")) {
				bridge.setGenreListFilter(selectedGenre);
			}
			bridge.listTracks();
			for(int i=0;i<chosen.length;i++) {
				Logger.Log("<Random> Adding track #" + chosen[i], Logger.DEBUG);
				bridge.queueInsert(chosen[i], strings.length+i);
			}
		}
	} else if (e.getActionCommand().equals("testServers")) {
		TestServerDialog tsd = new TestServerDialog(this, bridge);
		tsd.show();
	} else if (e.getSource() == searchButton) {
		// Tab 6 holds the search results, so a category tab must be selected to search.
		if(tabbedPane.getSelectedIndex() == 6) {
			JOptionPane.showMessageDialog(this, "Please select a tab/category to search", "Error!", JOptionPane.PLAIN_MESSAGE);
		} else {
			SearchDialog sd = new SearchDialog(this);
			sd.show();
			String info = sd.getKeyword();
			// An empty keyword does nothing.
			if(info.length() > 0) {
				// Search-all uses position 11. Otherwise tab+5 maps tabs 0 to 4 to searches 5 to
				// 9, so the Genre tab, 2, searches genres with 7. Tab 5 re-lists presets.
				if(sd.getSearchAll()) {
					top = getTrackTreeNode(11, info);
				} else {
					int tab = tabbedPane.getSelectedIndex();
					if(tab < 5) top = getTrackTreeNode(tab+5, info);
					else top = getTrackTreeNode(10, info);
				}
				// The results tab is created on the first search and added as index 6; later
				// searches only replace its root. Its listener uses index 6 directly.
				if(treeModel[6] == null) {
					treeModel[6] = new DefaultTreeModel(top);
					libraryTrees[6] = new JTree(treeModel[6]);
					libraryTrees[6].getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
					libraryTrees[6].setCellRenderer(cellrenderer);
					ToolTipManager.sharedInstance().registerComponent(libraryTrees[6]);
					treeViews[6] = new JScrollPane(libraryTrees[6]);
					MouseListener ml = new MouseAdapter() {
						public void mouseClicked(final MouseEvent aME) {
							int selRow = libraryTrees[6].getRowForLocation(aME.getX(), aME.getY());
							TreePath selPath = libraryTrees[6].getPathForLocation(aME.getX(), aME.getY());
							if(selRow != -1) {
								if(aME.getClickCount() == 1) {
									libraryTreeSingleClick(selRow, selPath, aME);
								} else if(aME.getClickCount() == 2) {
									libraryTreeDoubleClick(selRow, selPath, aME);
								}
							}
						}
					};
					libraryTrees[6].addMouseListener(ml);
					treeViews[6] = new JScrollPane(libraryTrees[6]);
					tabbedPane.add("Search Results", treeViews[6]);
					tabbedPane.setComponentAt(6, treeViews[6]);
					tabbedPane.setEnabledAt(6, true);
				}
				treeModel[6].setRoot(top);
				libraryTrees[6].scrollRowToVisible(0);
				tabbedPane.setSelectedIndex(6);
			}
		}
	} else if (e.getActionCommand().equals("Add to queue")) {
		// The title search runs first so that queueAppend works from its result; the queue widget
		// is then redrawn.
		bridge.searchTracks(actionItemName);
		bridge.queueAppend();
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Add & Play now")) {
		// A track's position encodes where it came from. Positive values are 1-based indices in an
		// album listing, whose info is "artist|album" or just "album". Negative values are
		// -(1-based index) in an All Tracks or playlist listing, whose info is a name. Zero means
		// no position, so the track is found by a title search instead.
		String nodeinfo = actionItemObject.info;
		int listpos = actionItemObject.position();
		if(listpos > 0) {
			listpos--;
			String artist, album;
			// "X|Y" with position 3 filters artist X and album Y, sorts by album track, inserts
			// listing index 2 at the queue's end, and plays that queue slot.
			if(nodeinfo.indexOf("|") >= 0) {
				int pos = nodeinfo.indexOf("|");
				artist = nodeinfo.substring(0, pos);
				album = nodeinfo.substring(pos+1);
			} else {
				artist = "";
				album = nodeinfo;
			}
			String[] resp = bridge.listNowPlayingQueue();
			if (artist.length()>0) bridge.setArtistListFilter(artist);
			bridge.setAlbumListFilter(album);
			bridge.setTrackListSort("albumTrack");
			bridge.listTracks();
			bridge.queueInsert(listpos, resp.length);
			bridge.setTrackListSort("alpha");
			bridge.setArtistListFilter("");
			bridge.setAlbumListFilter("");
			bridge.playIndex(resp.length);
		} else if(listpos < 0) {
			// Position -4 becomes -3 here, and then listing index 3 is inserted.
			listpos++;
			String[] resp = bridge.listNowPlayingQueue();
			bridge.setArtistListFilter(nodeinfo);
			bridge.listTracks();
			bridge.queueInsert(-listpos, resp.length);
			bridge.setArtistListFilter("");
			bridge.playIndex(resp.length);
		} else {
			// resp.length is the queue length before the insert, so playIndex plays the newly
			// added last entry.
			String[] resp = bridge.listNowPlayingQueue();
			bridge.searchTracks(actionItemName);
			bridge.queueInsert(resp.length);
			bridge.playIndex(resp.length);
		}
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Get track details")) {
		String[] details = bridge.getTrackDetails(actionItemName);
		// Fields with empty values are left out. A blank line separates the tag fields from the
		// file fields. The resource URL is parsed only to show its host, and a malformed URL
		// leaves the host line out.
		String info = "Song: " + actionItemName + "\n";
		String tmp = lookup(details, "artist");
		if(tmp.length() > 0) info += "Artist: " + tmp + "\n";
		tmp = lookup(details, "album");
		if(tmp.length() > 0) info += "Album: " + tmp + "\n";
		tmp = lookup(details, "year");
		if(tmp.length() > 0) info += "Year: " + tmp + "\n";
		tmp = lookup(details, "trackNumber");
		if(tmp.length() > 0) info += "Track #" + tmp + "\n";
		tmp = lookup(details, "composer");
		if(tmp.length() > 0) info += "Composer: " + tmp + "\n";
		info += "\n";
		tmp = lookup(details, "format");
		if(tmp.length() > 0) info += "Format: " + tmp + "\n";
		tmp = lookup(details, "resource[0] bitrate");
		if(tmp.length() > 0) info += "Bitrate: " + tmp + " Kbps\n";
		tmp = lookup(details, "resource[0] sizeBytes");
		if(tmp.length() > 0) info += "Size: " + tmp + " bytes\n";
		tmp = lookup(details, "resource[0] url");
		if(tmp.length() > 0) {
			try {
				URL src = new URL(lookup(details, "resource[0] url"));
				info += "Host: " + src.getHost() + "\n";
			} catch (MalformedURLException mue) {}
		}
		JOptionPane.showMessageDialog(this, info, "Track Information", JOptionPane.PLAIN_MESSAGE);
	} else if (e.getActionCommand().equals("Play all tracks now")) {
		String nodeinfo;
		// For an All Tracks node the name is "All Tracks" and the artist or genre name is in info.
		// Under a genre it is applied as a genre filter, otherwise as an artist filter.
		if (actionItemName.equals("All Tracks")) nodeinfo = actionItemObject.info;
		else nodeinfo = actionItemName;
		if (actionItemName.equals("All Tracks") && underGenre(actionItemNode)) bridge.setGenreListFilter(nodeinfo);
		else bridge.setArtistListFilter(nodeinfo);
		bridge.listTracks();
		bridge.queueAndPlay(0);
		// Only the artist filter is reset here.
		bridge.setArtistListFilter("");
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Add all tracks to queue")) {
		String nodeinfo;
		// Chooses the filter value and the genre-or-artist filter the same way as "Play all tracks
		// now".
		if (actionItemName.equals("All Tracks")) nodeinfo = actionItemObject.info;
		else nodeinfo = actionItemName;
		if (actionItemName.equals("All Tracks") && underGenre(actionItemNode)) bridge.setGenreListFilter(nodeinfo);
		else bridge.setArtistListFilter(nodeinfo);
		bridge.listTracks();
		bridge.queueAppend();
		bridge.setArtistListFilter("");
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Add entire album to queue")) {
		// The albumTrack sort lists the album in track order. The filter and the alpha sort are
		// restored afterwards.
		bridge.setAlbumListFilter(actionItemName);
		bridge.setTrackListSort("albumTrack");
		bridge.listTracks();
		bridge.queueAppend();
		bridge.setTrackListSort("alpha");
		bridge.setAlbumListFilter("");
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Add entire genre to queue")) {
		// Queues every track in the genre, then clears the genre filter.
		bridge.setGenreListFilter(actionItemName);
		bridge.listTracks();
		bridge.queueAppend();
		bridge.setGenreListFilter("");
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Play album now")) {
		bridge.setAlbumListFilter(actionItemName);
		bridge.setTrackListSort("albumTrack");
		bridge.listTracks();
		bridge.queueAndPlay(0);
		bridge.setTrackListSort("alpha");
		bridge.setAlbumListFilter("");
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Add playlist to queue")) {
		// The queue length is read first. Each playlist entry i is then inserted at queue length +
		// i: with 5 queued and a 3-track playlist, entries 0, 1 and 2 go to 5, 6 and 7.
		String[] strings = bridge.listNowPlayingQueue();
		int listpos = actionItemObject.position();
		String[] resp = bridge.listPlaylistTracks(listpos);
		for(int i=0;i<resp.length;i++) {
			bridge.queueInsert(i, strings.length+i);
		}
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Play playlist now")) {
		// Lists the playlist chosen by its stored index, then queues and plays from entry 0.
		int listpos = actionItemObject.position();
		bridge.listPlaylistTracks(listpos);
		bridge.queueAndPlay(0);
		bridge.setArtistListFilter("");
		ui.refreshQueueWidget();
	} else if (e.getActionCommand().equals("Play station")) {
		int listpos = actionItemObject.position();
		// A preset plays by its slot, as a double-click on it does.
		if (actionItemObject.type.equals("Preset") && bridge.swVersionNumber()>=3000) {
			// Software version 3000 and up plays a preset by slot. Older versions, and any
			// non-preset node, play by listing index.
			bridge.playPreset(listpos);
		} else {
			bridge.listTracks();
			bridge.queueAndPlayOne(listpos);
		}
	} else if (e.getActionCommand().equals("Get station info")) {
		// Converts a preset index to its slot name. 0 to 5 map to A1 to A6, 6 to 11 map to B1 to
		// B6, and 12 and up use C, so index 8 gives "B" + (8%6+1) = B3 and index 14 gives C3.
		int listpos = actionItemObject.position();
		String tmp;
		if(listpos < 6) tmp = "A";
		else if (listpos < 12) tmp = "B";
		else tmp = "C";
		tmp = tmp + ((listpos%6) + 1);
		String[] resp = bridge.getPresetInfo(tmp);
		Logger.Log("Getting preset " + tmp, Logger.DEBUG);
		String title = lookup(resp, "name");
		String earl = lookup(resp, "URL");
		tmp = lookup(resp, "preset");
		String info = "Station: " + title + "\nURL: " + earl + "\nPreset slot: " + tmp;
		JOptionPane.showMessageDialog(this, info, "Preset Information", JOptionPane.PLAIN_MESSAGE);
	} else if (e.getActionCommand().equals("Change station info")) {
		// Same index-to-slot mapping as "Get station info".
		int listpos = actionItemObject.position();
		String tmp;
		if(listpos < 6) tmp = "A";
		else if (listpos < 12) tmp = "B";
		else tmp = "C";
		tmp = tmp + ((listpos%6) + 1);
		Logger.Log("Changing preset " + tmp, Logger.DEBUG);
		String[] resp = bridge.getPresetInfo(tmp);
		String title = lookup(resp, "name");
		String earl = lookup(resp, "URL");
		ChangeStationDialog csd = new ChangeStationDialog(this, bridge, tmp, title, earl);
		csd.show();
		// Re-lists after the dialog so an edited station shows its new details.
		refresh();
	}
}

/**
 * True when aNode, an All Tracks node or one of its tracks, lists a genre's tracks: its All Tracks
 * node then sits under a Genre node rather than an Artist node.
 */
boolean underGenre(DefaultMutableTreeNode aNode) {
	// A track node first steps up to its All Tracks parent. That node's parent is an Artist or
	// Genre node, whose type decides the result.
	if (!aNode.toString().equals("All Tracks")) aNode = (DefaultMutableTreeNode)aNode.getParent();
	return ((infoObject)((DefaultMutableTreeNode)aNode.getParent()).getUserObject()).type.equals("Genre");
}

/**
 * A right-click (BUTTON3) records the node for actionPerformed and opens the popup for its type.
 * All Tracks nodes carry an artist or genre name as their type, so they fall through to
 * allTracksPopup. Any other button only selects the row in the current tab's tree.
 */
void libraryTreeSingleClick(int selRow, TreePath selPath, MouseEvent aME) {
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
	// The root is a header of plain text, with nothing to act on.
	if (!(node.getUserObject() instanceof infoObject)) return;
	String name = ((infoObject)node.getUserObject()).title;
	String nodetype = ((infoObject)node.getUserObject()).type;
	Logger.Log("<LibraryTreeSingleClick> Clicked on " + selRow + " -- " + name, Logger.DEBUG);
	if (aME.getButton() == MouseEvent.BUTTON3) {
		actionItemName = name;
		actionItemObject = (infoObject)node.getUserObject();
		actionItemNode = node;
		if (nodetype.equals("Track")) trackPopup.show(aME.getComponent(), aME.getX(), aME.getY());
		else if (nodetype.equals("Artist")) artistPopup.show(aME.getComponent(), aME.getX(), aME.getY());
		else if (nodetype.equals("Album")) albumPopup.show(aME.getComponent(), aME.getX(), aME.getY());
		else if (nodetype.equals("Genre")) genrePopup.show(aME.getComponent(), aME.getX(), aME.getY());
		else if (nodetype.equals("Playlist")) playlistPopup.show(aME.getComponent(), aME.getX(), aME.getY());
		else if (nodetype.equals("Radio")) radioPopup.show(aME.getComponent(), aME.getX(), aME.getY());
		else if (nodetype.equals("Preset")) presetPopup.show(aME.getComponent(), aME.getX(), aME.getY());
		else allTracksPopup.show(aME.getComponent(), aME.getX(), aME.getY());
	} else {
		int tab = tabbedPane.getSelectedIndex();
		libraryTrees[tab].setSelectionRow(selRow);
	}
}

/**
 * Double-clicking a track queues it. Double-clicking an artist, album, genre, playlist or All
 * Tracks node fetches its children once, because every branch checks getChildCount() == 0. Presets
 * and radio stations play. The queue widget is redrawn after every double-click.
 */
void libraryTreeDoubleClick(int selRow, TreePath selPath, MouseEvent aME) {
// Sums the bridge's lastOperationTime values for the debug timing log.
double total = 0.0;
	int tab = tabbedPane.getSelectedIndex();
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
	// The root is a header of plain text, with nothing to act on.
	if (!(node.getUserObject() instanceof infoObject)) return;
	String name = ((infoObject)node.getUserObject()).title;
	String nodetype = ((infoObject)node.getUserObject()).type;
	String nodeinfo = ((infoObject)node.getUserObject()).info;
	int listpos;
	Logger.Log("<LibraryTreeDoubleClick> Clicked on " + selRow + " -- \"" + name + "\"", Logger.DEBUG);

	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	if (nodetype.equals("Track")) {
		listpos = ((infoObject)node.getUserObject()).position();
		// Uses the same position encoding as "Add & Play now", but appends instead of playing.
		if(listpos > 0) {
			listpos--;
			String artist, album;
			if(nodeinfo.indexOf("|") >= 0) {
				int pos = nodeinfo.indexOf("|");
				artist = nodeinfo.substring(0, pos);
				album = nodeinfo.substring(pos+1);
			} else {
				artist = "";
				album = nodeinfo;
			}
			if (artist.length()>0) bridge.setArtistListFilter(artist);
			bridge.setAlbumListFilter(album);
			bridge.setTrackListSort("albumTrack");
			bridge.listTracks();
			bridge.queueAppend(listpos);
			bridge.setTrackListSort("alpha");
			bridge.setArtistListFilter("");
		} else if(listpos < 0) {
			listpos++;
			// Info of the form "n|" comes from a playlist expansion and names playlist n. For
			// example, "4|" with position -2 appends entry 1 of playlist 4. Any other info is an
			// artist or genre name from an All Tracks expansion.
			if(nodeinfo.indexOf("|") > 0) {
				int pos = nodeinfo.indexOf("|");
				pos = Integer.valueOf(nodeinfo.substring(0, pos));
				bridge.listPlaylistTracks(pos);
				bridge.queueAppend(-listpos);
			} else {
				if (underGenre(node)) bridge.setGenreListFilter(nodeinfo);
				else bridge.setArtistListFilter(nodeinfo);
				bridge.listTracks();
				bridge.queueAppend(-listpos);
				bridge.setArtistListFilter("");
			}
		} else {
			bridge.searchTracks(name);
			bridge.queueAppend();
		}
	} else if (nodetype.equals("Artist")) {
		// Adds an All Tracks child whose type is the artist name, then the artist's albums. Empty
		// album names are skipped. Because All Tracks is always added, the node is never fetched a
		// second time, even when the artist has no albums.
		if (node.getChildCount() == 0) {
			bridge.setArtistListFilter(name);
			total += bridge.rcp.lastOperationTime();
			String[] nodetext = bridge.listAlbums();
			total += bridge.rcp.lastOperationTime();
			DefaultMutableTreeNode firstnode = new DefaultMutableTreeNode("All Tracks");
			infoObject info = new infoObject(name, "All Tracks", name);
			firstnode.setUserObject(info);
			node.add(firstnode);
			for (int i=0; i<nodetext.length; i++) {
				if (nodetext[i].length() == 0) continue;
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(nodetext[i]);
				info = new infoObject("Album", nodetext[i], name);
				n.setUserObject(info);
				node.add(n);
			}
			libraryTrees[tab].scrollPathToVisible(new TreePath(firstnode.getPath()));
			bridge.setArtistListFilter("");
			total += bridge.rcp.lastOperationTime();
			Logger.Log("<DoubleClick:Artist> Render Time = " + total, Logger.DEBUG);
		}
	} else if (nodetype.equals("Album")) {
		if (node.getChildCount() == 0) {
			total = 0.0;
			String key;
			// The key becomes the track info: under artist X, album Y, the third track gets info
			// "X|Y" and position 3. With no artist, the info is just "Y".
			if (nodeinfo.length() != 0) {
				bridge.setArtistListFilter(nodeinfo);
				total += bridge.rcp.lastOperationTime();
				key = nodeinfo + "|";
			} else {
				key = "";
			}
			bridge.setTrackListSort("albumTrack");
			total += bridge.rcp.lastOperationTime();
			bridge.setAlbumListFilter(name);
			total += bridge.rcp.lastOperationTime();
			String[] nodetext = bridge.listTracks();
			bridge.setAlbumListFilter("");
			total += bridge.rcp.lastOperationTime();
			bridge.setTrackListSort("alpha");
			total += bridge.rcp.lastOperationTime();
			Logger.Log("<DoubleClick:Album> Render Time = " + total, Logger.DEBUG);
			for (int i=0; i<nodetext.length; i++) {
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(nodetext[i]);
				infoObject info = new infoObject("Track", nodetext[i], key + name, i+1);
				n.setUserObject(info);
				node.add(n);
			}
			libraryTrees[tab].expandPath(selPath);
		}
	} else if (nodetype.equals("Genre")) {
		if (node.getChildCount() == 0) {
			// When connected to internet radio, a genre's "tracks" are stations and become Radio
			// nodes. Otherwise the genre lists its artists after an All Tracks node whose type is
			// the genre name.
			if(bridge.isConnectedToInternetRadio()) {
				bridge.setGenreListFilter(name);
				String[] nodetext = bridge.listTracks();
				bridge.setGenreListFilter("");
				for (int i=0; i<nodetext.length; i++) {
					DefaultMutableTreeNode n = new DefaultMutableTreeNode(nodetext[i]);
					infoObject info = new infoObject("Radio", nodetext[i], name);
					n.setUserObject(info);
					node.add(n);
				}
				libraryTrees[tab].expandPath(selPath);
			} else {
				bridge.setGenreListFilter(name);
				String[] nodetext = bridge.listArtists();
				bridge.setGenreListFilter("");
				DefaultMutableTreeNode n = new DefaultMutableTreeNode("All Tracks");
				infoObject info = new infoObject(name, "All Tracks", name);
				n.setUserObject(info);
				node.add(n);
				for (int i=0; i<nodetext.length; i++) {
					n = new DefaultMutableTreeNode(nodetext[i]);
					info = new infoObject("Artist", nodetext[i], name);
					n.setUserObject(info);
					node.add(n);
				}
				libraryTrees[tab].expandPath(selPath);
			}
		}
	} else if (nodetype.equals("Playlist")) {
		if (node.getChildCount() == 0) {
			// Tracks get info "listpos|" and positions -(i+1), which the Track branch decodes as a
			// playlist entry.
			listpos = ((infoObject)node.getUserObject()).position();
			String[] nodetext = bridge.listPlaylistTracks(listpos);
			for (int i=0; i<nodetext.length; i++) {
				DefaultMutableTreeNode n = new DefaultMutableTreeNode(nodetext[i]);
				infoObject info = new infoObject("Track", nodetext[i], listpos + "|", -(i+1));
				n.setUserObject(info);
				node.add(n);
			}
			libraryTrees[tab].expandPath(selPath);
		}
	} else if (nodetype.equals("Preset")) {
		enableRadioTabs();
		// Selects the radio entry with refreshing set, so actionPerformed skips it and no
		// reconnect happens.
		refreshing = true;
		serverlist.setSelectedIndex(serverlist.getItemCount()-1);
		refreshing = false;
		// Uses the same index-to-slot mapping as "Get station info": index 13 gives C2.
		if(bridge.swVersionNumber()>=3000) {
			listpos = ((infoObject)node.getUserObject()).position();
			String tmp;
			if(listpos < 6) tmp = "A";
			else if (listpos < 12) tmp = "B";
			else tmp = "C";
			tmp = tmp + ((listpos%6) + 1);
			bridge.playPreset(tmp);
		} else {
			int i = ((infoObject)node.getUserObject()).position();
			bridge.listTracks();
			bridge.queueAndPlayOne(i);
		}
	} else if (nodetype.equals("Radio")) {
		// Same play path as Preset, without switching the combo box.
		if(bridge.swVersionNumber()>=3000) {
			listpos = ((infoObject)node.getUserObject()).position();
			String tmp;
			if(listpos < 6) tmp = "A";
			else if (listpos < 12) tmp = "B";
			else tmp = "C";
			tmp = tmp + ((listpos%6) + 1);
			bridge.playPreset(tmp);
		} else {
			int i = ((infoObject)node.getUserObject()).position();
			bridge.listTracks();
			bridge.queueAndPlayOne(i);
		}
	} else {
		// Here nodetype is the artist or genre name of an All Tracks node. Under a genre it filters
		// by genre, otherwise by artist.
		if (!underGenre(node)) {
			bridge.setArtistListFilter(nodetype);
		} else {
			bridge.setGenreListFilter(nodetype);
		}
		// The filter chosen above is cleared once the listing is fetched. The tracks get info set
		// to the name and negative positions, which the Track branch uses later.
		String[] nodetext = bridge.listTracks();
		if (!underGenre(node)) {
			bridge.setArtistListFilter("");
		} else {
			bridge.setGenreListFilter("");
		}
		for(int i=0;i<nodetext.length;i++) {
			DefaultMutableTreeNode n = new DefaultMutableTreeNode(nodetext[i]);
			infoObject info = new infoObject("Track", nodetext[i], nodetype, -(i+1));
			n.setUserObject(info);
			node.add(n);
		}
		libraryTrees[tab].expandPath(selPath);
	}

	// Runs after every double-click, expansions included.
	ui.refreshQueueWidget();
	setCursor(Cursor.getDefaultCursor());
}

public void itemStateChanged(ItemEvent e) {
	// Only logs the event.
	Logger.Log("ItemStateChanged");
}


/**
 * Builds a tab's tree the first time that tab is selected, using the same steps as
 * initLibraryTree. The Search Results tab exists only after a search, and that search has already
 * built its tree.
 */
public void stateChanged(ChangeEvent e) {
	if (e.getSource() == tabbedPane) {
		int server = serverlist.getSelectedIndex();
		int selected = tabbedPane.getSelectedIndex();
		if(libraryTrees[selected] == null) {
			if (selected == 5) top = getTrackTreeNode(10);
			else top = getTrackTreeNode(selected);
			treeModel[selected] = new DefaultTreeModel(top);
			libraryTrees[selected] = new JTree(treeModel[selected]);
			libraryTrees[selected].getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			libraryTrees[selected].setCellRenderer(cellrenderer);
			ToolTipManager.sharedInstance().registerComponent(libraryTrees[selected]);
			treeViews[selected] = new JScrollPane(libraryTrees[selected]);
			final int treenum = selected;
			// Dispatch single and double clicks on tree rows.
			MouseListener ml = new MouseAdapter() {
				public void mouseClicked(final MouseEvent aME) {
					int selRow = libraryTrees[treenum].getRowForLocation(aME.getX(), aME.getY());
					TreePath selPath = libraryTrees[treenum].getPathForLocation(aME.getX(), aME.getY());
					if(selRow != -1) {
						if(aME.getClickCount() == 1) {
							libraryTreeSingleClick(selRow, selPath, aME);
						} else if(aME.getClickCount() == 2) {
							libraryTreeDoubleClick(selRow, selPath, aME);
					}
					}
				}
			};
			libraryTrees[selected].addMouseListener(ml);
			treeViews[selected] = new JScrollPane(libraryTrees[selected]);
			tabbedPane.setComponentAt(selected, treeViews[selected]);
			prevServer = currentServer;
			currentServer = serverlist.getSelectedIndex() - 2;
			updateUI();
		}
	} else {
		Logger.Log("Some state changed!");
	}
}

/**
 * Mouse and key handlers that do nothing; tree clicks go to the MouseAdapters attached to each
 * tree instead.
 */
public void mouseClicked(MouseEvent e) {}

public void mousePressed(MouseEvent e) {}
public void mouseReleased(MouseEvent e) {}
public void mouseEntered(MouseEvent e) {}
public void mouseExited(MouseEvent e) {}

public void keyPressed(KeyEvent e) {}

public void keyReleased(KeyEvent e) {}
public void keyTyped(KeyEvent e) {}

public void mouseDragged(MouseEvent e) {}

public void mouseMoved(MouseEvent e) {}

/**
 * Stores the array and installs a renderer built from it on the server combo box.
 */
public void setWorkingServerList(int[] aWorkingServers) {
	workingServers = aWorkingServers;
	ServerListRenderer slRenderer = new ServerListRenderer(workingServers);
	serverlist.setRenderer(slRenderer);
}

public String getServerName() {
	// The selected combo text, which can be one of the two placeholder entries.
	return (String)serverlist.getSelectedItem();
}

}
