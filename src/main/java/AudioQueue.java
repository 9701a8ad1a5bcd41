/*
 * Shows a SoundBridge's play queue in a Swing list and turns the user's edits into bridge calls.
 * Buttons and popup items reach actionPerformed, a double-click reaches mouseClicked and keys
 * reach keyReleased. The editing paths call the bridge to remove, insert or play by list index,
 * and most then have the QueueMonitor refresh or select a row. A move is a remove, a search on the
 * track's title and an insert at the neighbouring index. Save writes an XML file of titles and
 * artists, and open re-searches each title and inserts the hits. The monitor starts at the end of
 * the constructor and frameClosing stops it.
 */
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AudioQueue extends SoundBridgeWidget implements  ActionListener, MouseListener, KeyListener {

	JButton saveButton;
	JButton openButton;
	JButton clearButton;
	JButton deleteButton;
	JButton upButton;
	JButton downButton;
	JButton spaceButton;
	JToggleButton infoLevel1;
	JToggleButton infoLevel2;
	JToggleButton infoLevel3;

	/**
	 * Assigned once in the constructor; clear() swaps the list's model, never the list itself.
	 */
	final JList queueList;
	JPopupMenu queueListPopup;
	JMenuItem jmi;
	JMenu menu;
	JMenuBar menubar;

	SoundBridge bridge;
	SoundBridgeUIstd ui;
	QueueMonitor monitor;
	int dragstart;
	String dragName;
	boolean mousedragged;
	boolean cleared;
	boolean locked;

	String tracks[];

	ImageIcon getImage(String aFileName)
	{
		// Resolve the image resource relative to this class and pass it to the ImageIcon constructor
		java.net.URL url = getClass().getResource(aFileName);
		Logger.Log(url.toString());
		return(new ImageIcon(url));
	}

	/**
	 * Each entry is "key: value" and the first matching key wins. A missing key, or a key with no
	 * value, gives "". A value that holds ": " itself is kept whole, so "title: A: B" gives "A: B".
	 */
	String lookup(String aList[],String aKey)
	{
		Logger.Log("Looking up "+aKey,Logger.DEBUG);
		for(int i=0 ; i<aList.length ; i++)
		{
			String tmp[] = aList[i].split(": ", 2);
			if (tmp[0].equals(aKey))
			{
				if (tmp.length > 1) return tmp[1];
				else return "";
			}
		}
		return "";
	}

	public AudioQueue(SoundBridge aBridge,SoundBridgeUIstd aUI)
	{
		super("Audio Queue");
		Font font = new Font("Arial",Font.PLAIN, 12);
		Font buttonfont = new Font("Arial",Font.PLAIN, 9);
		// Column one grows and holds the list's scroll pane; column two is right-aligned and holds
		// the up, delete and down panel.
		MigLayout lm = new MigLayout("","[grow][right]","[grow][]" );
		getContentPane().setLayout( lm );
		Border eborder = BorderFactory.createEmptyBorder();

		bridge = aBridge;
		ui = aUI;
		mousedragged = false;
		cleared = true;
		locked = false;
		tracks = new String[1];
		tracks[0] = "";

		menubar = new JMenuBar();

		// Open, Save and Clear sit in the menu bar as plain buttons, and their action commands
		// pick the branch in actionPerformed.
		openButton = new JButton("Open");
		openButton.setMargin(new Insets(0,2,0,2));
		openButton.setFont(buttonfont);
		openButton.setActionCommand("openSavedQueue");
		openButton.addActionListener(this);
		menubar.add(openButton);

		saveButton = new JButton("Save");
		saveButton.setMargin(new Insets(0,2,0,2));
		saveButton.setFont(buttonfont);
		saveButton.setActionCommand("saveQueue");
		saveButton.addActionListener(this);
		menubar.add(saveButton);
		
		// A blank, borderless button with no listener, used only as a gap between Save and Clear.
		spaceButton = new JButton("     ");
		spaceButton.setMargin(new Insets(0,0,0,0));
		spaceButton.setFont(buttonfont);
		spaceButton.setOpaque(true);
		spaceButton.setBorder(eborder);
		menubar.add(spaceButton);
		
		clearButton = new JButton("Clear");

		clearButton.setMargin(new Insets(0,2,0,2));
		clearButton.setFont(buttonfont);
		clearButton.setActionCommand("clearQueue");
		clearButton.addActionListener(this);
		menubar.add(clearButton);

		setJMenuBar(menubar);

		//Create the popup menu.
		queueListPopup = new JPopupMenu("Queue");

		// Popup items share actionPerformed with the buttons and act on the selected row, which
		// the right-click handler sets before showing the popup.
		JMenuItem menuItem = new JMenuItem("Play track now");
		menuItem.setActionCommand("playTrack");
		menuItem.addActionListener(this);
		queueListPopup.add(menuItem);

		menuItem = new JMenuItem("Delete track");
		menuItem.setActionCommand("deleteTrack");
		menuItem.addActionListener(this);
		queueListPopup.add(menuItem);
		
		menuItem = new JMenuItem("Get track details");
		menuItem.setActionCommand("getQueueTrackDetails");
		menuItem.addActionListener(this);
		queueListPopup.add(menuItem);
		
		JPanel qbPanel = new JPanel();
		qbPanel.setLayout(new MigLayout("insets 0","[center]","[][grow][]"));
		// The up and down buttons get no action command, so actionPerformed recognises them by
		// event source instead.
		upButton = new JButton(getImage("up.gif"));
		upButton.addActionListener(this);
		qbPanel.add( upButton,"wrap");
		
		deleteButton = new JButton(getImage("delete.gif"));
		deleteButton.setMargin(new Insets(1,1,1,1));
		// Same command as the popup's Delete item, so both take the same branch.
		deleteButton.setActionCommand("deleteTrack");
		deleteButton.addActionListener(this);
		qbPanel.add( deleteButton,"wrap");
		
		downButton = new JButton(getImage("down.gif"));
		downButton.addActionListener(this);
		qbPanel.add(downButton);
		qbPanel.setOpaque(false);

		queueList = new JList();
		queueList.addKeyListener(this);
		queueList.addMouseListener(this);
		queueList.setFont(font);
		// The list starts on an empty model before any queue data arrives.
		clear();

		JScrollPane scrollPane = new JScrollPane(queueList);
		getContentPane().add(scrollPane ,"grow");
		getContentPane().add(qbPanel,"grow,wrap");

		setSize(260,100);

		// Built last, once the list and this window exist; until then monitor is null, which
		// frameClosing checks for.
		monitor = new QueueMonitor(bridge,this);
		monitor.start();

	}

	public void frameClosing()
	{
		if(monitor!=null) monitor.stop();
	}

	/**
	 * "&" must be replaced first, or the "&" of "&lt;" would become "&amp;lt;". For example, R&B
	 * "x" becomes R&amp;B &quot;x&quot;. Values are written inside double-quoted attributes, so
	 * apostrophes are left as they are.
	 */
	public String xmlize(String aOrigString)
	{
		String ret = aOrigString.replace("&","&amp;");
		ret = ret.replace("<","&lt;");
		ret = ret.replace(">","&gt;");
		ret = ret.replace("\"","&quot;");
		return ret;
	}

	/**
	 * Branches are tried in order: clearQueue first, then the up and down buttons by source, then
	 * the remaining commands by name.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("clearQueue"))
		{
			// Playback is stopped before the device queue is cleared; the list itself is not
			// changed in this branch.
			bridge.stop();
			bridge.clearQueue();
		}

		else if(e.getSource()==upButton)
		{
			int pos = queueList.getSelectedIndex();
			// pos > 0 rules out both the top row and no selection (-1). With row 3 selected, the
			// track is removed at 3, found by title, inserted at 2, and row 2 is selected.
			if (pos > 0)
			{
				// The title, less the now-playing marker, is read before the remove, because the
				// remove and refresh change what the list holds.
				String actionItemName = queueList.getSelectedValue().toString().replaceFirst("^>> ", "");
				bridge.queueRemove(pos);
				// queueInsert takes only a position, so what it inserts comes from this search on
				// the title.
				bridge.searchTracks(actionItemName);
				bridge.queueInsert(pos-1);
				monitor.setSelectedIndex(pos-1);
				monitor.refreshQueue();
			}

		}
		else if(e.getSource()==downButton)
		{
			int pos = queueList.getSelectedIndex();
			int i=queueList.getModel().getSize();
			// Neither no selection nor the last row can move down: with 5 rows, pos must be 0 to
			// 3.
			if (pos >= 0 && pos < i-1)
			{
				String actionItemName = queueList.getSelectedValue().toString().replaceFirst("^>> ", "");
				bridge.queueRemove(pos);
				bridge.searchTracks(actionItemName);
				bridge.queueInsert(pos+1);
				monitor.setSelectedIndex(queueList.getSelectedIndex()+1);
				monitor.refreshQueue();
			}
		}
		else if (e.getActionCommand().equals("deleteTrack"))
		{
			int pos = queueList.getSelectedIndex();
			bridge.queueRemove(pos);
			monitor.refreshQueue();
		}
		else if (e.getActionCommand().equals("playTrack"))
		{
			int pos = queueList.getSelectedIndex();
			bridge.playIndex(pos);
			monitor.refreshQueue();
		}
		else if (e.getActionCommand().equals("getQueueTrackDetails"))
		{
			String info="";
			String tmp="";
			int pos = queueList.getSelectedIndex();
			// The queue is listed before the per-track details are asked for, the same order the
			// save branch uses.
			bridge.listNowPlayingQueue();
			String details[] = bridge.getQueueTrackDetails(pos);
			tmp = lookup(details,"title");
			// Each line is added only when its field is non-empty, so missing tags leave no empty
			// labels.
			if (tmp.length() > 0) info +="Song: "+tmp+"\n";
			tmp = lookup(details,"artist");
			if (tmp.length() > 0) info +="Artist: "+tmp+"\n";
			tmp = lookup(details,"album");
			if (tmp.length() > 0) info +="Album: "+tmp+"\n";
			tmp = lookup(details,"year");
			if (tmp.length() > 0) info +="Year: "+tmp+"\n";
			tmp = lookup(details,"trackNumber");
			if (tmp.length() > 0) info +="Track #"+tmp+"\n";	
			tmp = lookup(details,"composer");
			if (tmp.length() > 0) info +="Composer: "+tmp+"\n";
			// A blank line separates the song tags from the file and stream facts.
			info += "\n";
			tmp = lookup(details,"format");
			if (tmp.length() > 0) info +="Format: "+tmp+"\n";
			tmp = lookup(details,"resource[0] bitrate");
			if (tmp.length() > 0) info +="Bitrate: "+tmp+" Kbps\n";
			tmp = lookup(details,"resource[0] sizeBytes");
			if (tmp.length() > 0) info +="Size: "+tmp+" bytes\n";
			tmp = lookup(details,"resource[0] url");
			if (tmp.length() > 0) {
				try {
					// Only the host of the first resource's URL is shown; a malformed URL just
					// leaves the Host line out.
					URL src = new URL(lookup(details,"resource[0] url"));
					info +="Host: "+src.getHost()+"\n";
				}
				catch (MalformedURLException e1) {}

			}
			JOptionPane.showMessageDialog(this,info, "Track Information", JOptionPane.PLAIN_MESSAGE);	
		}
		else if (e.getActionCommand().equals("openSavedQueue"))
		{
			// The chooser opens at the filesystem root.
			JFileChooser filechooser = new JFileChooser(new File(File.separator));
			Logger.Log("<AQ Open> Opening the QUEUE OPEN dialog",Logger.DEBUG);
			int result = filechooser.showOpenDialog(this);
			if (result != JFileChooser.CANCEL_OPTION)
			{
				String openFilename =  filechooser.getSelectedFile().toString();
				Logger.Log("<AQ Open> Opening from \""+openFilename+"\"");
				// The file is closed on every way out of this block.
				try (BufferedReader queueFile = new BufferedReader(new FileReader(openFilename)))
				{
					DOMParser parser = new DOMParser();

					try {
						// Queue files carry no DTD; refuse one so no external entities get resolved
						parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						InputSource input = new InputSource(queueFile);
						parser.parse(input);

					}
					catch (IOException ex) {
						Logger.Log(ex,Logger.DEBUG);
						return;			
					} catch (SAXException ex) {
						Logger.Log(ex,Logger.DEBUG);
						return;
					}
					Document doc = parser.getDocument();
					Node topNode = doc.getDocumentElement();
					NodeReader nr = new NodeReader(topNode);
					Logger.Log("<AQ Open> nr ("+nr.getChildCount()+")=\n"+nr+"\n",Logger.DEBUG);
					// The root element must be named exactly audioqueue, the name the save branch
					// writes.
					if (nr.getRootNodeName().compareTo("audioqueue") != 0)
					{
						Logger.Log("The data is not audio queue data.",Logger.ERROR);
						queueFile.close();
						return;
					}

					String info,moreinfo;
					info = nr.getRootAttribute("server");
					String server = info;

					Logger.Log("<AQ Open> Name of the server is \""+info+"\"",Logger.DEBUG);
					// The UI is given the server name before the name is checked against the
					// bridge's list.
					ui.setServer(server);
					String resp[] = bridge.getServerList();
					int i;
					// This loop only logs; i reaching resp.length means no listed server equals
					// the name exactly.
					for(i=0;i<resp.length;i++) {
						if(resp[i].compareTo(info)==0) {
							Logger.Log("<AQ Open> Disconnecting...",Logger.DEBUG);
							Logger.Log("<AQ Open> Connecting to "+resp[i],Logger.DEBUG);
							break;
						} 
					}
					if(i==resp.length) {
						JOptionPane.showMessageDialog(this,"Server \""+info+"\" is not available", "Error!", JOptionPane.ERROR_MESSAGE);
						queueFile.close();
						return;
					}
					// Tracks are inserted at 0, 1, 2... in file order, so a loaded queue goes in
					// ahead of what is already queued. i counts the tracks whose search found
					// them, so the loaded ones stay together.
					Node n = nr.getFirstChild();
					i=0;
					while(n!=null)
					{
						Logger.Log("   ["+n.getNodeName()+"]",Logger.DEBUG);
						if (n.getNodeName().compareTo("track") == 0) {
							NamedNodeMap attribs = n.getAttributes();
							// A track element with no title throws here; the outer catch prints it
							// and loading stops, keeping the tracks already inserted.
							info = attribs.getNamedItem("title").getNodeValue();
							// The artist attribute is only written when the track has one
							Node artistNode = attribs.getNamedItem("artist");
							moreinfo = artistNode != null ? artistNode.getNodeValue() : "";
							Logger.Log("<AQ Open> Adding "+info+" ("+moreinfo+") to the audio queue",Logger.DEBUG);
							// A non-empty artist narrows the title search to that artist.
							if (moreinfo.length() > 0)
								bridge.setArtistListFilter(moreinfo);
							resp = bridge.searchTracks(info);
							// A search with no results skips the track without advancing i.
							if(resp!=null && resp.length > 0)
								bridge.queueInsert(i++);
						}
						// The filter is reset after every child, track or not, so an artist never
						// carries over to the next search.
						bridge.setArtistListFilter("");
						n=nr.getNextChildBrother();
					}
					queueFile.close();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			} else // The user selected Cancel on the dialog
				Logger.Log("<AQ Open> Cancel selected on Queue Open",Logger.DEBUG);

		}
		else if (e.getActionCommand().equals("saveQueue"))
		{
			// The chooser opens at the filesystem root, as for opening.
			JFileChooser filechooser = new JFileChooser(new File(File.separator));
			Logger.Log("Opening the QUEUE SAVE dialog",Logger.DEBUG);
			int result = filechooser.showSaveDialog(this);
			if (result != JFileChooser.CANCEL_OPTION)
			{
				String saveFilename =  filechooser.getSelectedFile().toString();
	
				Logger.Log("Saving into \""+saveFilename+"\"");
				// An existing file of that name is overwritten, and closed however the writing ends.
				try (PrintStream queueFileWriter = new PrintStream(new FileOutputStream(saveFilename))) {
					// resp[1] is treated as the server's name line: "Name: Kitchen" gives
					// "Kitchen".
					String resp[] = bridge.getActiveServerInfo();
					String tmp = resp[1].replaceFirst("Name: ", "");
					// Output looks like <audioqueue server="Kitchen"> with one <track title="..."
					// artist="..."></track> line per queued track, the layout the open branch
					// reads back.
					queueFileWriter.println("<audioqueue server=\""+xmlize(tmp)+"\">");
					resp = bridge.listNowPlayingQueue();
					// One track element per entry of the queue listing, with details fetched by
					// the same index.
					for (int i=0; i<resp.length; i++) {
						String details[] = bridge.getQueueTrackDetails(i);
						String info = xmlize(lookup(details,"title"));
						String moreinfo = xmlize(lookup(details,"artist"));
						queueFileWriter.print("   <track title=\""+info);
						// The artist attribute is left out when empty, which the open branch
						// accepts.
						if (moreinfo.length() > 0)
							queueFileWriter.print("\" artist=\""+moreinfo.trim());
						queueFileWriter.println("\"></track>");
	
					}
					queueFileWriter.println("</audioqueue>");
					queueFileWriter.close();
				}
				catch (Exception e2) {
					// Any failure, including opening the file, is logged as an error, and whatever
					// was already written stays in the file.
					Logger.Log("Error in file write",e2,Logger.ERROR);
				}
			}
			else // The user selected Cancel on the dialog
				Logger.Log("Cancel selected on Queue Save",Logger.DEBUG);
		}

	}

	/*
	 * Left Double click would play, right click would pop up menu.
	 */
	
	public void mouseClicked(MouseEvent e){
		if(e.getSource()==queueList) {
			if(e.getButton()==MouseEvent.BUTTON3) {
				// locationToIndex gives the nearest row, or -1 on an empty list; that row is
				// selected before the popup shows so its items act on it.
				int index = queueList.locationToIndex(e.getPoint());
				monitor.setSelectedIndex(index);
				queueListPopup.show(e.getComponent(),e.getX(), e.getY());
			}
			else if (e.getButton()==MouseEvent.BUTTON1 && e.getClickCount()==2)
			{
				int index = queueList.locationToIndex(e.getPoint());

				// Skips the -1 that an empty list gives.
				if (index >= 0)
					bridge.playIndex(index);
			}
		}
	}

	/**
	 * Required by MouseListener; press, release, enter and exit do nothing.
	 */
	public void mousePressed(MouseEvent e){
	}

	public void mouseReleased(MouseEvent e){
	}

	public void mouseEntered(MouseEvent e){
	}

	public void mouseExited(MouseEvent e){
	}

	public void mouseDragged(MouseEvent e){
	}

	public void mouseMoved(MouseEvent e){
	}

	/**
	 * Keys are handled on release instead.
	 */
	public void keyPressed(KeyEvent e){
	}

	public void keyReleased(KeyEvent e)
	{
		Logger.Log("Key Pressed = "+e.getKeyCode(),Logger.DEBUG);
		// Delete removes the selected track on the device.
		if (e.getKeyCode() == KeyEvent.VK_DELETE) 
		{
			int pos = queueList.getSelectedIndex();
			bridge.queueRemove(pos);
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP && KeyEvent.getKeyModifiersText(e.getModifiers()).equals("Ctrl")) {
			int pos = queueList.getSelectedIndex();
			if (pos > 0){
				// List elements are the Strings QueueMonitor sets.
				String actionItemName = queueList.getSelectedValue().toString().replaceFirst("^>> ", "");
				bridge.queueRemove(pos);
				bridge.searchTracks(actionItemName);
				bridge.queueInsert(pos-1);
				monitor.setSelectedIndex(queueList.getSelectedIndex()-1);
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN && KeyEvent.getKeyModifiersText(e.getModifiers()).equals("Ctrl")) {
			int pos = queueList.getSelectedIndex();
			int i=queueList.getModel().getSize();
			// Same bounds as the down button: the last row and no selection stay put.
			if (pos >= 0 && pos < i-1){
				String actionItemName = queueList.getSelectedValue().toString().replaceFirst("^>> ", "");
				bridge.queueRemove(pos);
				bridge.searchTracks(actionItemName);
				bridge.queueInsert(pos+1);
				monitor.setSelectedIndex(queueList.getSelectedIndex()+1);
			}
		}
	}

	public void keyTyped(KeyEvent e){
	}


	public void append (String aTitle)
	{
		Logger.Log("Appending to Queue",Logger.ERROR);
		// Rebuilds the whole title array: with 3 rows, a 4-element array gets the new title at
		// index 3, which becomes the selected row.
		int len = length();
		String titles[] = new String[len+1];
		for(int i=0 ; i<len ; i++)
		{
			titles[i] = queueList.getModel().getElementAt(i).toString();
		}
		titles[len] = aTitle;
		// The now-playing index is read from the bridge, not the list, and passed along with the
		// titles.
		int pos = bridge.getNowPlayingIndex();
		setQueue(titles,pos);
		monitor.setSelectedIndex(len);
		Logger.Log("Done Appending to Queue",Logger.ERROR);
	}

	public int length()
	{
		return queueList.getModel().getSize();
	}

	public void clear()
	{
		// A fresh empty model replaces the old one rather than emptying it.
		queueList.setModel( new DefaultListModel());
		cleared = true;
	}

	public void setQueue(String[] aTracks,int aNowPlayingPos)
	{
		// The list is filled through the monitor, not here.
		monitor.setQueue(aTracks,aNowPlayingPos);
	}

	public void setQueuePos(int aNowPlayingPos)
	{
		// Selects the row through the monitor, then scrolls the list so that row is visible.
		monitor.setSelectedIndex(aNowPlayingPos);
		queueList.ensureIndexIsVisible(aNowPlayingPos);
		
	}

	public void refresh()
	{
		monitor.refreshQueue();
	}

	public void run() {
		
	}

}
