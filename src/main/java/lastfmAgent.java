/*
 * Shows a last.fm radio panel that drives a SoundBridge. The constructor lays out a bar of search
 * buttons, transport buttons and a volume slider, then starts a lastfmMonitor on a second
 * SoundBridge made from the same IP address and hands it this widget. Search and session actions
 * call login, which hashes the password and fetches a session ID and stream URL through
 * sendlastfm, a raw HTTP GET over a socket; the search actions then send an adjust query and load
 * a working song that points the bridge at that stream URL. username, password, sessionID and
 * lastfmURL are loaded from preferences at construction, replaced by login, passed to the monitor
 * through setSessionID, and written back only by the Config action. The setter methods store
 * track, artist and album text and repaint, and paint draws that text and copies it into the frame
 * title.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.ProgressMonitor;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Besides acting as its own action, item and change listener, it supplies the transport and title
 * callbacks, such as setStop, setPlay, setTrackTitle and setElapsedTime, that update the buttons
 * and the painted text.
 */
public class lastfmAgent extends SoundBridgeWidget
implements ActionListener, ItemListener, ChangeListener, ControlsInterface {
	
	// constants
	public static final int ONE_SECOND = 1000;
	/**
	 * Upper bound that setTrackTitle checks trackDisplayCount against.
	 */
	public static final int TRACK_DISPLAY_THRESHOLD = 7;
	
	/**
	 * Receives every command from the buttons and the slider; setSoundBridge can replace it, while
	 * the monitor keeps the separate SoundBridge built for it in the constructor.
	 */
	SoundBridge bridge;
	SoundBridgeUIstd ui;

	
	// BUTTONS
	
    JButton artistSearchButton;
    JButton tagSearchButton;
    JButton radioSearchButton; 
    JButton friendsButton;
    JButton neighborsButton;
    JButton historyWidget; 
    JButton configButton;
    /**
     * Reassigned for each spacer the constructor makes, so after construction it refers to the
     * last spacer created.
     */
    JButton spaceButton;
    JButton userButton;
    JButton newButton;
    
    ImageIcon prevIcon; 
    ImageIcon pauseIcon; 
    ImageIcon stopIcon; 
    ImageIcon playIcon;
    ImageIcon nextIcon;
    ImageIcon shuffleIcon;
    ImageIcon repeatIcon;
    ImageIcon speakerIcon;
    ImageIcon muteIcon;
    
    /**
     * On/off icon pairs that setStop, setPause and setPlay swap, so after any of those calls
     * exactly one of the stop, play and pause buttons shows its lit icon.
     */
    ImageIcon stopOn;
    ImageIcon stopOff;
    ImageIcon playOn;
    ImageIcon playOff;
    ImageIcon pauseOn;
    ImageIcon pauseOff;
    
    JButton prevButton; 
    JButton pauseButton; 
    JButton stopButton; 
    JButton playButton;
    JButton nextButton;
    JButton speakerButton;

    JLabel elapsedTimeLabel; 
    JLabel totalTimeLabel;

    JSlider volumeSlider; 
    
    JLabel volumeValue; 
    
    JMenuBar mbar;
    JMenu menu;
    JMenu submenu;
    JMenu subsubmenu;
    JMenuItem menuItem;

    /**
     * setElapsedTime sets its maximum to the track total and its value to the elapsed time, and
     * turns off indeterminate mode.
     */
    JProgressBar playingTimeBar = new JProgressBar();

    MouseListener rokuPopupListener;
    
    String actionItemName;
    
	infoObject actionItemObject;
	
	StatusDisplay status;
	
	ProgressMonitor monitor; 
	
	String listMode;
	
	/**
	 * -1 means not muted; any other value is the volume saved by the speaker button when it muted,
	 * restored and reset to -1 on the next press.
	 */
	int mutedVolume;
	
	/**
	 * Stays null if building the monitor's SoundBridge throws SocketException; stop and
	 * frameClosing check for that.
	 */
	lastfmMonitor lfmmonitor;
	
	Font trackFont;
	Font artistFont;
	Font albumFont;
	Font buttonFont;
	
	/**
	 * Read by paint; a null track or artist is not drawn, and setStop sets all three to empty
	 * strings.
	 */
	String trackName;
	String artistName;
	String albumName;
	
	/**
	 * Empty until read from preferences or set by login and the Config dialog; the search buttons
	 * need username and password non-empty, and Play needs sessionID and lastfmURL non-empty.
	 */
	String username = "";
	String password = "";
	String sessionID = "";
	String lastfmURL = "";
	
	/**
	 * Incremented by setTrackTitle and cycled back to 0 against TRACK_DISPLAY_THRESHOLD.
	 */
	int trackDisplayCount;
	
	/**
	 * While true the title setters still store their text but skip repaint; setStop sets it and
	 * setPlay clears it.
	 */
	boolean stopped;
	
	AppPreferences prefs;
	
//----------------------------------------------------------------
//
// constructor
//
//----------------------------------------------------------------
	
	public lastfmAgent(SoundBridge aBridge, AppPreferences aPreferences, 
					   SoundBridgeUIstd aUI) {
		super("last.fm");
		GridBagConstraints gbc = new GridBagConstraints();

		prefs = aPreferences;
		ui = aUI;
	
		// load last.fm settings
		username = prefs.get("lastfmUserName", "");
		password = prefs.get("lastfmPassword", "");
		sessionID = prefs.get("lastfmSessionID", "");
		lastfmURL = prefs.get("lastfmURL", "");
		
		this.mutedVolume = -1;

		trackDisplayCount = 0;
	
		stopped = false;

		// trackFont, artistFont and albumFont are used by paint and trim; buttonFont sizes the
		// text buttons in the bar.
		trackFont = new Font( "Arial", Font.BOLD, 20);
		artistFont = new Font( "Arial", Font.BOLD | Font.ITALIC, 12);
		albumFont = new Font( "Arial", Font.PLAIN, 12);
		buttonFont = new Font( "Arial", Font.PLAIN, 9);

		bridge = aBridge;

		// 1st load images
		stopOn = getImage("stop-on.gif");
		stopOff = getImage("stop-off.gif");
		playOn = getImage("play-on.gif");
		playOff = getImage("play-off.gif");
		pauseOn = getImage("pause-on.gif");
		pauseOff = getImage("pause-off.gif");
		speakerIcon = getImage("speaker2.gif");
		muteIcon = getImage("mute.gif");

		// construct a border object that can be used to ensure that a button has no border  when it is not selected.
		Border eborder = BorderFactory.createEmptyBorder();
		
		// Holds plain JButtons instead of menus; each one reaches actionPerformed with the action
		// command set on it.
		JMenuBar menubar = new JMenuBar(); 

		artistSearchButton = new JButton("Artist");
		artistSearchButton.setMargin(new Insets(0,2,0,2));
		artistSearchButton.setFont(buttonFont);
		artistSearchButton.setActionCommand("artistSearch");
		artistSearchButton.addActionListener( this);
		menubar.add(artistSearchButton);
		
		tagSearchButton = new JButton("Tag");
		tagSearchButton.setMargin(new Insets(0,2,0,2));
		tagSearchButton.setFont(buttonFont);
		tagSearchButton.setActionCommand("tagSearch");
		tagSearchButton.addActionListener( this);
		menubar.add(tagSearchButton);

		radioSearchButton = new JButton("Radio");
		radioSearchButton.setMargin(new Insets(0,2,0,2));
		radioSearchButton.setFont( buttonFont);
		radioSearchButton.setActionCommand("radioSearch");
		radioSearchButton.addActionListener( this);

		// Blank, borderless, opaque and with no listener, so it only adds a gap between button
		// groups.
		spaceButton = new JButton("     ");
		spaceButton.setMargin(new Insets(0,0,0,0));
		spaceButton.setFont(buttonFont);
		spaceButton.setOpaque(true);
		spaceButton.setBorder(eborder);
		menubar.add(spaceButton);
		
		newButton = new JButton("New");
		newButton.setMargin(new Insets(0,2,0,2));
		newButton.setFont( buttonFont);
		newButton.setActionCommand("newsession");
		newButton.addActionListener( this);
		menubar.add(newButton);
		
		userButton = new JButton("User");
		userButton.setMargin(new Insets(0,2,0,2));
		userButton.setFont( buttonFont);
		userButton.setActionCommand("user");
		userButton.addActionListener( this);
		menubar.add(userButton);
		
		friendsButton = new JButton("Friends");
		friendsButton.setMargin(new Insets(0,2,0,2));
		friendsButton.setFont( buttonFont);
		friendsButton.setActionCommand("friends");
		friendsButton.addActionListener( this);
		menubar.add(friendsButton);
		
		neighborsButton = new JButton("Neighbors");
		neighborsButton.setMargin(new Insets(0,2,0,2));
		neighborsButton.setFont( buttonFont);
		neighborsButton.setActionCommand("neighbors");
		neighborsButton.addActionListener( this);
		menubar.add(neighborsButton);

		spaceButton = new JButton("     ");
		spaceButton.setMargin(new Insets(0,0,0,0));
		spaceButton.setFont(buttonFont);
		spaceButton.setOpaque(true);
		spaceButton.setBorder(eborder);
		menubar.add(spaceButton);

		historyWidget = new JButton("History");
		historyWidget.setMargin(new Insets(0,2,0,2));
		historyWidget.setFont( buttonFont);
		historyWidget.setActionCommand("history");
		historyWidget.addActionListener( this);

		spaceButton = new JButton("     ");
		spaceButton.setMargin(new Insets(0,0,0,0));
		spaceButton.setFont(buttonFont);
		spaceButton.setOpaque(true);
		spaceButton.setBorder(eborder);
		
		configButton = new JButton("Config");
		configButton.setMargin(new Insets(0,2,0,2));
		configButton.setFont( buttonFont);
		configButton.setActionCommand("config");
		configButton.addActionListener( this);
		menubar.add(configButton);
		
		setJMenuBar( menubar);
		
		// This size is replaced when pack runs at the end of the constructor, which sizes the
		// frame to the 300 by 260 preferred size set there.
		setSize( 260, 100);
		setMaximizable(false);

		// The column constraint "align center" centers cell contents; the info panel and button
		// panel each span 3 cells and wrap, leaving the Volume label, slider and percentage label
		// as the three cells of the last row.
		MigLayout lm = new MigLayout("","align center","");
		getContentPane().setLayout(lm);

		
		// info panel
		JPanel infoPanel = new JPanel(new MigLayout());
		infoPanel.setMinimumSize( new Dimension( 270, 110));
		infoPanel.setPreferredSize( new Dimension( 270, 110));
		infoPanel.setMaximumSize( new Dimension( 270, 110));
		infoPanel.setOpaque(false);
		getContentPane().add(infoPanel, "span 3,wrap");
		
		// buttons panel
		JPanel buttonPanel = new JPanel( new MigLayout());
		eborder = BorderFactory.createEmptyBorder();
		
		stopIcon = getImage("stop-off.gif");
		stopButton = new JButton( stopIcon);
		stopButton.setBorder( eborder);
		// With no border and no filled content area, each transport button shows only its icon.
		stopButton.setBorderPainted( false);
		stopButton.addActionListener( this);
		stopButton.setContentAreaFilled( false);

		buttonPanel.add(stopButton);

		playIcon = getImage("play-off.gif");
		playButton = new JButton( playIcon);
		playButton.setBorder( eborder);
		playButton.setBorderPainted( false);
		playButton.addActionListener( this);
		playButton.setContentAreaFilled( false);

		buttonPanel.add(playButton);

		pauseIcon = getImage("pause-off.gif");
		pauseButton = new JButton( pauseIcon);
		pauseButton.setBorder( eborder);
		pauseButton.setBorderPainted( false);
		pauseButton.addActionListener( this);
		pauseButton.setContentAreaFilled( false);
		
		buttonPanel.add( pauseButton);

		nextIcon = getImage("next.gif");
		nextButton = new JButton( nextIcon);
		nextButton.setBorder( eborder);
		nextButton.setBorderPainted( false);
		nextButton.addActionListener( this);
		nextButton.setContentAreaFilled( false);
		buttonPanel.add( nextButton);

		speakerIcon = getImage("speaker2.gif");
		muteIcon = getImage("mute.gif");
		speakerButton = new JButton( speakerIcon);
		speakerButton.setBorder( eborder);
		speakerButton.setBorderPainted( false);
		speakerButton.addActionListener( this);
		speakerButton.setContentAreaFilled( false);
		buttonPanel.setOpaque(false);
		buttonPanel.add( speakerButton);
		
		// add buttonPanel to our layout
		getContentPane().add(buttonPanel, "span 3,wrap");
		
		// label controlling volume
		gbc.anchor = GridBagConstraints.EAST;
		getContentPane().add(new JLabel("Volume: "));

		// volume slider control 
		gbc.anchor = GridBagConstraints.WEST;
		// The 0 to 100 range matches the percentage shown in volumeValue and the values sent to
		// bridge.setVolume.
		volumeSlider = new JSlider( 0, 100);
		volumeSlider.addChangeListener( this);
		volumeSlider.setOpaque( false);
		// The fixed 150 by 35 size is applied only when the mrj.version system property is set;
		// otherwise the slider keeps its default size.
		if( System.getProperty("mrj.version") != null) {
			volumeSlider.setMinimumSize( new Dimension( 150, 35));
			volumeSlider.setPreferredSize( new Dimension( 150, 35));
			volumeSlider.setMaximumSize( new Dimension( 150, 35));
		}
		getContentPane().add( volumeSlider);
				
		// label displaying volume value
		volumeValue = new JLabel( "0%");
		volumeValue.setOpaque( false);
		getContentPane().add( volumeValue,"wrap");

		
		
		// make sure we have decent minimum dimensions for our window
		setMinimumSize( new Dimension( 300, 260));
		setPreferredSize( new Dimension( 300, 260));
				
		// The widget is laid out and visible before lfmmonitor is created and started below.
		pack();
		show();
		
		// set up monitor bridge
		try {
			// The monitor gets its own SoundBridge for the same IP address, plus the UI, this
			// widget and the saved session ID.
			SoundBridge monitorBridge = new SoundBridge( bridge.iIPAddress);
			lfmmonitor = new lastfmMonitor( monitorBridge, ui, this, sessionID);
			lfmmonitor.start();
		}
		catch( SocketException e) {
			// The failure is only logged at debug level and lfmmonitor stays null.
			Logger.Log( e, Logger.DEBUG);
		}
	}
		
//----------------------------------------------------------------
//
// dispose
//
//----------------------------------------------------------------
	
	public void dispose() {
		// Only hides the frame; it neither calls super.dispose nor stops the monitor, which stop
		// and frameClosing do.
		setVisible( false);
	}
			
//----------------------------------------------------------------
//
// getImage
//
//----------------------------------------------------------------
	
	ImageIcon getImage( String aFileName) {
		// The name is resolved against this class's package as a resource; a name with no resource
		// makes getResource return null and the next line fail on url.toString().
		URL url = getClass().getResource( aFileName);
		Logger.Log( url.toString());
		return( new ImageIcon( url)); 
	}	

	
//----------------------------------------------------------------
//
// image2pixels
//
//----------------------------------------------------------------
	
	int[] image2pixels( Image aImage) {
		// Image.getWidth and getHeight return -1 while the size is still unknown, so the image
		// must be fully loaded for the array to match its pixels.
		int w = aImage.getWidth( null);
		int h = aImage.getHeight( null);
		int[] pixels = new int[ w * h];
		// Grabs the full image into pixels as default-RGB ints with a scan width of w, so pixel
		// (x, y) lands at index y * w + x.
		PixelGrabber pg = new PixelGrabber( aImage, 0, 0, w, h, pixels, 0, w);	    
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			Logger.Log("interrupted waiting for pixels!", e, Logger.ERROR);
			return null;
		}
		// An aborted or failed grab returns null, as does an interrupt during grabPixels; callers
		// must check for null.
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			Logger.Log("image fetch aborted or errored", Logger.ERROR);
			return null;
		}	
		return pixels;
	}
	
//----------------------------------------------------------------
//
// setSoundBridge
//
//----------------------------------------------------------------
	
	public void setSoundBridge( SoundBridge aBridge) {
		// Changes only where commands go; the running monitor keeps the SoundBridge it was started
		// with.
		bridge = aBridge;
	}
	
//----------------------------------------------------------------
//
// stop
//
//----------------------------------------------------------------
	
	public void stop() {
		// Same action as frameClosing: ends the monitor if one was started.
		if( lfmmonitor != null) {
			lfmmonitor.stop();
		}
	}	
		
//----------------------------------------------------------------
//
// frameClosing
//
//----------------------------------------------------------------
	
	public void frameClosing() {
		if( lfmmonitor != null) {
			lfmmonitor.stop();
		}
	}	
	
//----------------------------------------------------------------
//
// lookup
//
//----------------------------------------------------------------
	
	// find a specific keyword and return matching stuff. info is an array of strings and key is the keyword to find
	String lookup( String[] info, String key, String delimiter) {		
		Logger.Log( "Looking up " + key, Logger.DEBUG);
		for( int i=0; i < info.length; i++) {
			// Each entry is split on delimiter, which String.split treats as a regular expression,
			// and only parsed[1] is returned; for "stream_url=a?s=x" with "=" that is "a?s", which
			// login then turns into "a?s=" followed by the session ID.
			String[] parsed = info[ i].split( delimiter);
			if( parsed[0].equals(key)) {
				// A key with nothing after the delimiter, such as "session=", splits to one
				// element because split drops trailing empty strings.
				if( parsed.length > 1) {
					return( parsed[1]);
				} else {
					return( "");
				}
			}
		}
		// An empty info array or a key on no line also gives "", so callers cannot tell a missing
		// key from an empty value.
		return( "");
	}	
			
	
//----------------------------------------------------------------
//
// sendlastfm
//
//----------------------------------------------------------------
	
	String[] sendlastfm( String aHost, String data) throws UnknownHostException, IOException {
		DataInputStream input = null;
		PrintStream output = null;
		ServerSocket netsock = null;
		DataInputStream reply = null;
    	PrintStream send = null;
    	Socket sock = null;
    	
		// The socket opens before the try, so a connection failure throws UnknownHostException or
		// IOException with nothing to close.
		sock = new Socket( aHost, 80);
		// The socket is closed on every way out: a reply, none, a failure, or a failed read.
		try {
			reply = new DataInputStream( sock.getInputStream());
			send = new PrintStream( sock.getOutputStream());
		
			// data is used as the request path unchanged; callers encode only the parts they pass
			// through URLEncoder.
			String query = "GET "+ data + " HTTP/1.1\r\n";
			Logger.Log( "<lastfm> Making query to "+aHost+" of \""+query+"\"", Logger.DEBUG);
			// The Host header is fixed whatever aHost is, and every call shown passes that same
			// host; println's line separator after the last header's CRLF ends the header block.
			send.println( query+
	               "Host: ws.audioscrobbler.com\r\n" +
	               "User-Agent: Last.fm Client 1.5.1.30182 (Windows)\r\n");
		
			String[] newlines;
			String response = "";
			// DataInputStream.readLine strips the line terminator, so the blank line between
			// headers and body comes back as an empty string.
			String str = reply.readLine();
			// A null first line skips to returning a one-element array holding ""; a first line
			// containing response=FAILED returns null at once.
			if( str == null || str.indexOf("response=FAILED") < 0) {  // server did not report a failure
				if ( str != null) {
					// Lines are joined with "#" until one contains "bootstrap" or the stream ends;
					// the bootstrap line itself is left out, and a reply line that itself holds
					// "#" is split in two by the later split.
					while( !(str.contains("bootstrap"))) {
						response = response + str + "#";
						str = reply.readLine();
						if( str == null) {
							break;
						}
					}
					Logger.Log( "<lastfm> response is \""+response +"\"", Logger.DEBUG);
			    	// This close is repeated by the finally block; closing an already closed
			    	// Socket has no effect.
			    	sock.close();
			    	// An HTTP reply reports a failure in its body, after the status line and headers.
			    	if( response.indexOf("response=FAILED") >= 0) {
			    		return null;
			    	}
			    	// now parse response to get rid of the leading header lines up to the first empty line
			    	String[] lines = response.split("#");
			    	int i;
			    	for( i=0; i<lines.length; i++) {
			    		if( lines[i].length() == 0) {
			    			break;
			    		}
			    	}
			    	// mark indexes the blank separator line, so a non-empty result always starts
			    	// with that empty entry; with no blank line mark equals lines.length and the
			    	// result is an empty array.
			    	int mark = i;
			    	newlines = new String[ lines.length - i];
			    	for( i = mark; i< lines.length; i++) {
			    		newlines[i-mark] = lines[i];
			    	}
			    	return( newlines);
				}
				// Reached only when the first line was null.
				newlines = new String[1];
		    	newlines[0] = "";
				return( newlines);
			} else {
				return null;
			}
		} finally {
			sock.close();
		}
	}	
		
//----------------------------------------------------------------
//
// login
//
//----------------------------------------------------------------
	
	void login() {
    	// The password itself is never sent; its MD5 hex digest is appended after passwordmd5=
    	// below.
    	String loginstr = "/radio/handshake.php?username=" + username + "&passwordmd5=";
    	// getBytes uses the platform default charset, so the digest depends on how that charset
    	// encodes the password.
    	byte[] defaultBytes = password.getBytes();
    	String passwordMD5;
    		try{
    			MessageDigest algorithm = MessageDigest.getInstance("MD5");
    			algorithm.reset();
    			algorithm.update(defaultBytes);
    			byte messageDigest[] = algorithm.digest();
			    StringBuffer hexString = new StringBuffer();
			    for (int i=0;i<messageDigest.length;i++) {
			        // Masking with 0xFF turns a negative byte into 0 to 255 before hex conversion,
			        // and single digits get a leading 0: byte -1 gives "ff" and byte 10 gives
			        // "0a", so the 16-byte digest yields 32 hex characters.
			        String hex = Integer.toHexString(0xFF & messageDigest[i]);
			        if (hex.length() == 1) {
			            hexString.append('0');
			        }
			        hexString.append(hex);
			    }
			    messageDigest.toString();
			    passwordMD5 = hexString + "";
    		}
    		catch(NoSuchAlgorithmException nsae){
    			// An empty hash skips the request below, leaving sessionID and lastfmURL as they
    			// were.
    			passwordMD5 = "";
    		}

    	Logger.Log( "<lastfm> Logging in with username = "+username);
    	
    	// Only the missing-MD5 case makes this false; an empty password still hashes to 32
    	// characters and is sent.
    	if( passwordMD5.length() > 0) {
		   	try {
		    	loginstr += passwordMD5;
		    	String[] response = sendlastfm( "ws.audioscrobbler.com", loginstr);
		    	// lookup returns "" when the reply has no session line, and the Config action
		    	// tests sessionID only for the literal "FAILED"; if the request throws, both
		    	// fields keep their old values and the stack trace is printed.
		    	sessionID = lookup( response, "session", "=");
		    	// The play and search actions hand this value to the bridge as the working song's
		    	// playlistURL.
		    	lastfmURL = lookup( response, "stream_url", "=") + "=" + sessionID;
		    	
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//----------------------------------------------------------------
	//
	// connectToAServer
	//
	//----------------------------------------------------------------
	
	public void connectToAServer() {
	   // disconnect and then reconnect and start
       bridge.disconnectServer();
       // Only a "GenericError" reply leads to picking a server from the list.
       String resp = bridge.getConnectedServer();  // reconnect server unknown if need be (no server)
       if( resp.equals("GenericError")) {  // need to pick server
          String[] servers = bridge.getServerList();
          // Connects to the last entry of the server list, index length - 1; with three servers
          // that is index 2.
          bridge.connectServer( servers.length - 1);
       }
   }
		 		 		 		 		 
//----------------------------------------------------------------
//
// actionPerformed
//
//----------------------------------------------------------------
	
	public void actionPerformed( ActionEvent e) {

		// play/pause/stop events
		if( e.getSource() == pauseButton) {
			// Transport buttons are matched by event source, since none is given an action
			// command; their icons change before the bridge is told to act.
			setPause();
			bridge.pause();
		} else if ( e.getSource() == stopButton) {
			setStop();
			bridge.stop();
		} else if( e.getSource() == playButton) {
			// Play needs both a session and a stream URL, which come from preferences or an
			// earlier login.
			if( sessionID.length() != 0 && lastfmURL.length() != 0) {
				String status = bridge.getTransportState();
		   		 // Only a disconnected bridge gets the stream reloaded: it reconnects a server,
		   		 // clears the working song and loads lastfmURL as a remote-stream playlist.
		   		 if( status.equals( "Disconnected")) {
		   			 connectToAServer();
		   			 bridge.clearWorkingSong();
		   			 bridge.setWorkingSongInfo("title", "l a s t . f m");
		   			 bridge.setWorkingSongInfo("playlistURL", lastfmURL); 
		   			 bridge.setWorkingSongInfo("remoteStream", "1");
		   			 bridge.playWorkingSong();
		   		 }
				// setPlay and bridge.play run in both cases, so a connected bridge simply resumes
				// what it holds.
				setPlay();
				bridge.play();
			}
			else { // someone hit the play button when they have no session established
				JOptionPane.showMessageDialog(this, "There is no previous access recorded for last.fm.\n" +
						                      "Please provide a search to get started.", "Error!", JOptionPane.PLAIN_MESSAGE );
			}
		
		} else if( e.getSource() == nextButton) {
			// Skip uses the current sessionID without logging in again; the reply is ignored, and
			// the bridge is stopped and restarted even if the request throws.
			String query = "/radio/control.php?session="+sessionID+"&command=skip";
        	try {
				sendlastfm( "ws.audioscrobbler.com", query);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			bridge.stop();
			bridge.play();
		} else if( e.getSource() == speakerButton) {
			// Example: at volume 40 the first press saves 40, sends 0 and shows the mute icon; the
			// next press sends 40 back and resets mutedVolume to -1. These slider changes do not
			// reach the bridge through stateChanged, since a programmatic setValue is not an
			// adjusting change.
			if( mutedVolume == -1) {
				mutedVolume = bridge.getVolume();
				bridge.setVolume( 0);
				volumeSlider.setValue( 0);
				volumeValue.setText( "0%");
				speakerButton.setIcon( muteIcon);
			}
			else{ 
				bridge.setVolume( mutedVolume);				 
				volumeSlider.setValue( mutedVolume);
				volumeValue.setText( mutedVolume + "%");
				speakerButton.setIcon( speakerIcon);
				mutedVolume = -1;
			}
		// artist Search
		}else if(e.getActionCommand().equals("artistSearch")) {
            //show a method for the user  to interact with 
			if( username.length() != 0 && password.length() != 0) {
	               // Cancel returns null and an empty entry gives "", and both leave everything
	               // unchanged.
	               String artist = JOptionPane.showInputDialog(this,"Enter artist's name","Specify artist",JOptionPane.PLAIN_MESSAGE);
	                if( artist != null && artist.length()>0) {
	                   String status = bridge.getTransportState();
	                   if( status.equals( "Disconnected")) {
	                	   connectToAServer();
	 		           }                      
	                   // A new session first, so the query carries it.
	                   login();
	                   // The monitor gets the new session at once, before the adjust request is
	                   // sent.
	                   lfmmonitor.setSessionID(sessionID);
	                   String query = "/radio/adjust.php?session="+sessionID+"&url=";          
	                   query += "lastfm://artist/"; 

	                   String artist2 = URLEncoder.encode( artist, StandardCharsets.UTF_8);
	                   query += artist2;
	                   try { 
	                      
	    				  // null means the reply reported response=FAILED; an empty array or [""]
	    				  // still counts as success and loads the stream.
	    				  String[] response = sendlastfm("ws.audioscrobbler.com", query);
	                      if (response == null) {
	                         JOptionPane.showMessageDialog(this, "There is an error response from last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
	                      }
	                      else {
	                         // The working song points at lastfmURL, the stream for the session
	                         // just made, with album text naming the search; playWorkingSong then
	                         // starts it.
	                         bridge.clearWorkingSong();  
	                         bridge.setWorkingSongInfo("playlistURL", lastfmURL); 
	                         bridge.setWorkingSongInfo("title", "l a s t . f m");
	                         bridge.setWorkingSongInfo("album", artist + ": similar artists");
	                         bridge.setWorkingSongInfo("remoteStream", "1");
	                         bridge.playWorkingSong();
	                         }              
		                   } 
	    				  catch (UnknownHostException e1) 
		                   {
		    				e1.printStackTrace();
		                   } 
		                  catch (IOException e1) 
	                       {
		    				e1.printStackTrace();
	                       }
	            }
				}
			
		   else { 
			  JOptionPane.showMessageDialog(this, "Please enter username and password for last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
			   }	
		}
		// tag Search
			else if (e.getActionCommand().equals("tagSearch")) {
	            //show a method for the user  to interact with 
				if( username.length() != 0 && password.length() != 0) {
	               String artist = JOptionPane.showInputDialog(this,
		                "Enter tag","Specify tag",
		                JOptionPane.PLAIN_MESSAGE);
	               if( artist != null && artist.length()>0) {
	                  String status = bridge.getTransportState();
	                  if( status.equals( "Disconnected")) {
	                	   connectToAServer();
	 				      }                     
	                  // A new session first, so the query carries it.
	                  login();
	                  lfmmonitor.setSessionID(sessionID);
	                  String query = "/radio/adjust.php?session="+sessionID+"&url=";          
	                  query += "lastfm://globaltags/";
	                  String artist2 = URLEncoder.encode( artist, StandardCharsets.UTF_8);
	                  query += artist2;
	                  try { 

        				  String[] response = sendlastfm("ws.audioscrobbler.com", query);
	                      if (response == null) {
	                         JOptionPane.showMessageDialog(this, "There is an error response from last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
	                      }
	                      else {
	                         bridge.clearWorkingSong();  
	                         bridge.setWorkingSongInfo("title", "l a s t . f m");
	                         bridge.setWorkingSongInfo("album", "tag = " + artist);
	                         bridge.setWorkingSongInfo("playlistURL", lastfmURL); 
	                         bridge.setWorkingSongInfo("remoteStream", "1");
		                 	 bridge.playWorkingSong();
	                        }              
	              	    } catch (UnknownHostException e1) {
		               	    e1.printStackTrace();
	                     } catch (IOException e1) {
	                	    e1.printStackTrace();
		                }
		  	              
				}
			}
				else { 
					JOptionPane.showMessageDialog(this, "Please enter username and password for last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
				   }			
			} 
			// new session
			else if( e.getActionCommand().equals("newsession")) {
        				// Unlike the searches, this runs login without checking that username and
        				// password are set, then passes the new session to the monitor.
        				login();
				        lfmmonitor.setSessionID(sessionID);

	                    String status = bridge.getTransportState();
	                    // If disconnected, the stream is reloaded with the new lastfmURL; in every
	                    // case the bridge is then stopped and played again.
	                    if( status.equals( "Disconnected")) {
	                 	    connectToAServer();
		                    bridge.clearWorkingSong();  
		                    bridge.setWorkingSongInfo("title", "l a s t . f m");
		                    bridge.setWorkingSongInfo("playlistURL", lastfmURL); 
 		                    bridge.setWorkingSongInfo("remoteStream", "1");
		                    bridge.playWorkingSong();
		                 }
				 bridge.stop();
				 bridge.play();

			} 
            // user search
			else if (e.getActionCommand().equals("user")) {
	               String artist = "";
					if( username.length() != 0 && password.length() != 0) {
	                   artist = JOptionPane.showInputDialog(this,"Enter user's name","Specify user",JOptionPane.PLAIN_MESSAGE);
	                   if( artist != null && artist.length() > 0){
	                      String status = bridge.getTransportState();
	                      if( status.equals( "Disconnected")) {
	                 	       connectToAServer();
	                     }                      
   	                   login();
 		               lfmmonitor.setSessionID(sessionID);
  	                   String query = "/radio/adjust.php?session="+sessionID+"&url=";          
	                   query += "lastfm://user/"; 
	                   String artist2 = URLEncoder.encode( artist, StandardCharsets.UTF_8);
	                   query += artist2;
	                   try {
	                      String[] response = sendlastfm( "ws.audioscrobbler.com", query);
	                      if (response == null) {
	                         JOptionPane.showMessageDialog(this, "There is an error response from last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
	                       }
		                  else {
		                     bridge.clearWorkingSong();  
		                     bridge.setWorkingSongInfo("title", "l a s t . f m");
		                     bridge.setWorkingSongInfo("album", "User " + artist);
			                 bridge.setWorkingSongInfo("playlistURL", lastfmURL); 
			                 bridge.setWorkingSongInfo("remoteStream", "1");
			                 bridge.playWorkingSong();
		                	}              
		                 } catch (UnknownHostException e1) {
		    			    e1.printStackTrace();
		                 } catch (IOException e1) {
		    				e1.printStackTrace();
		                 }
					}
					}
					else { 
						 JOptionPane.showMessageDialog(this, "Please enter username and password for last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
						}			
			} 
			// friends search
			else if( e.getActionCommand().equals("friends")) {
                //show a method for the user  to interact with				
				if( username.length() != 0 && password.length() != 0) {
                   // Fetches the friend list as text for the stored username; this branch and the
                   // neighbors branch use the existing sessionID without calling login.
                   String query = "/1.0/user/"+username+"/friends.txt";
                   try {
                	    String[] response = sendlastfm("ws.audioscrobbler.com", query);
                        // Zero entries means the reply had no blank line after the headers;
                        // otherwise entry 0 is always that blank line.
                        if (response.length == 0) {
                        	JOptionPane.showMessageDialog(this, "You have no friends in last.fm (how lonely)", "Error!", JOptionPane.PLAIN_MESSAGE );
                    	}
    	           else {
                        // Each non-empty line loses its first character; the blank entry 0 stays
                        // "" in the list and is the option preselected in the dialog below.
                        for( int i=0; i<response.length; i++) {
                        	if( response[i].length() > 0) {
                                    response[i] = response[i].substring(1);
                        	}
                        }
        	              	// we chop off the first character as it is some weird garbage
		                    // now put up a dialog to let the user select a friend 
                            Object artist = JOptionPane.showInputDialog(null, "Pick a friend:", "Friend", JOptionPane.QUESTION_MESSAGE, null, response, response[0]);
	                        Logger.Log("<lastfm> Picked friend " + artist, Logger.DEBUG);
	                        if ( artist != null) {  // not cancelled
	                           query = "/radio/adjust.php?session="+sessionID+"&url=";          
	                           query += "lastfm://user/";
	                           String artist2 = URLEncoder.encode( artist.toString(), StandardCharsets.UTF_8);
	                           query += artist2;
	                           try { 
	                              String status = bridge.getTransportState();
	                              if( status.equals( "Disconnected")) {
	                         	       connectToAServer();
	 		                      }                      
		                          response = sendlastfm("ws.audioscrobbler.com", query);
		                          bridge.clearWorkingSong();  
		                          bridge.setWorkingSongInfo("title", "l a s t . f m");
		                          bridge.setWorkingSongInfo("album", "User " + artist.toString());
			                      bridge.setWorkingSongInfo("playlistURL", lastfmURL); 
			                      bridge.setWorkingSongInfo("remoteStream", "1");
			                      bridge.playWorkingSong();
		                  	    } catch (UnknownHostException e1) {
		                  	    	e1.printStackTrace();
		                  	    } catch (IOException e1) {
		                  	    	e1.printStackTrace();
		                  	    }
	                        }
    	               }
                    } catch (UnknownHostException e1) {
                    	e1.printStackTrace();
                    } catch (IOException e1) {
    	                e1.printStackTrace();
                    }
					}
					else { 
						JOptionPane.showMessageDialog(this, "Please enter username and password for last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
					}			
			} 
			// neighbor search
			else if( e.getActionCommand().equals("neighbors")) {
       			if( username.length() != 0 && password.length() != 0) {
                   // Same steps as the friends branch, reading neighbours.txt and offering the
                   // names under the Neighbors title.
                   String query = "/1.0/user/"+username+"/neighbours.txt";
                   try {
                      String[] response = sendlastfm("ws.audioscrobbler.com", query);
 	        	      for( int i=0; i<response.length; i++) {
		        	   	 if( response[i].length() > 0) {
		                     response[i] = response[i].substring(1);
		        	     }
		               }
	                   // now put up a dialog to let the user select a neighbor
                       Object artist = JOptionPane.showInputDialog(null, "Pick a neighbor:", "Neighbors", JOptionPane.QUESTION_MESSAGE, null, response, response[0]);
	                   Logger.Log("<lastfm> Picked neighbor " + artist, Logger.DEBUG);
    	               if ( artist != null) {  // not cancelled
	                      query = "/radio/adjust.php?session="+sessionID+"&url=";          
	                      query += "lastfm://user/";
	                      String artist2 = URLEncoder.encode( artist.toString(), StandardCharsets.UTF_8);
	                      query += artist2;
	                      try {
	                    	  String status = bridge.getTransportState();
	                    	  if( status.equals( "Disconnected")) {
	                    		  connectToAServer();
	 		                    }                      
  		                      response = sendlastfm("ws.audioscrobbler.com", query);
		                      bridge.clearWorkingSong();  
		                      bridge.setWorkingSongInfo("title", "l a s t . f m");
		                      bridge.setWorkingSongInfo("album", "User " + artist.toString());
  	    	                  bridge.setWorkingSongInfo("playlistURL", lastfmURL); 
  	    	                  bridge.setWorkingSongInfo("remoteStream", "1");
  	            	          bridge.playWorkingSong();
					      } catch (UnknownHostException e1) {
                           	e1.printStackTrace();
                          } catch (IOException e1) {
                           	e1.printStackTrace();
                          }
	                   }
                     } catch (UnknownHostException e1) {
                            e1.printStackTrace();
                     } catch (IOException e1) {
                            e1.printStackTrace();
                     }
				     }
	                 else {
	                       JOptionPane.showMessageDialog(this, "Please enter username and password for last.fm", "Error!", JOptionPane.PLAIN_MESSAGE );
	                     }			
			            } 
						else if( e.getActionCommand().equals("config")) {
				// The dialog starts with the current credentials, and the fields are read back as
				// soon as show returns.
				lastfmConfigDialog lfcd = new lastfmConfigDialog( this, username, password);
				lfcd.show();
				username = lfcd.getlastfmUserName();
				password = lfcd.getlastfmPassword();
			    // login runs with the new values before anything is saved, so a "FAILED" session
			    // leaves preferences unchanged, though username and password keep the new values
			    // in memory.
			    login();
			    if( sessionID.equals( "FAILED")) {
			    	JOptionPane.showMessageDialog(this, "The user name or password was incorrect.", "Error!", JOptionPane.PLAIN_MESSAGE );
		    	} else {
				    // Saved together, so the next construction starts with a matching user,
				    // session and stream URL.
				    prefs.put("lastfmUserName", username);
				    prefs.put("lastfmPassword", password);
				    lfmmonitor.setSessionID( sessionID);
				    prefs.put("lastfmSessionID", sessionID);
				    prefs.put("lastfmURL", lastfmURL);
			    }
		} 
	}	
	
//----------------------------------------------------------------
//
// itemStateChanged
//
//----------------------------------------------------------------
	
	public void itemStateChanged( ItemEvent e) {
		Logger.Log( "ItemStateChanged");
		
	}

//----------------------------------------------------------------
//
// stateChanged
//
//----------------------------------------------------------------
	
	public void stateChanged( ChangeEvent e) {
		// check which component sent the event
		if( e.getSource() == volumeSlider) {
			JSlider source = (JSlider)e.getSource();
			// Only changes made while the user drags reach the bridge; setValue calls from
			// setVolume and the mute toggle are not adjusting changes and are passed over here.
			if ( source.getValueIsAdjusting()) {
				Logger.Log( "Volume changed");
				bridge.setVolume( volumeSlider.getValue());
				volumeValue.setText( volumeSlider.getValue() + "%");
			}
		} 	
		// complain if we receive some unrecognized event
		else {
			Logger.Log( "Some state changed!");
		}
	}
	
//----------------------------------------------------------------
//
// mouse and key events (unused)
//
//----------------------------------------------------------------
	
	public void mouseClicked( MouseEvent e) { }
	public void mousePressed( MouseEvent e) { }
	public void mouseReleased( MouseEvent e) { }
	public void mouseEntered( MouseEvent e) { }
	public void mouseExited( MouseEvent e) { }
	public void mouseDragged( MouseEvent e) { }
	public void mouseMoved( MouseEvent e) { }
	public void keyPressed( KeyEvent e) { }
	public void keyReleased( KeyEvent e) { }
	public void keyTyped( KeyEvent e) { }
	
//----------------------------------------------------------------
//
// setStop
//
//----------------------------------------------------------------
	
	public void setStop() {
		// The titles are cleared while stopped still has its old value, so a playing widget
		// repaints with empty text; stopped is then set, and later title updates are stored
		// without repainting.
		stopButton.setIcon( stopOn);
		playButton.setIcon( playOff);
		pauseButton.setIcon( pauseOff);
		setArtistTitle("");
		setAlbumTitle("");
		setTrackTitle("");
		// The frame title set next survives repaints, because paint changes the title only when
		// the track or artist text is non-empty.
		stopped = true;
		((JFrame)getTopLevelAncestor()).setTitle("SBC: stopped");
	}
	
//----------------------------------------------------------------
//
// setPause
//
//----------------------------------------------------------------
	
	public void setPause() {
		// Leaves stopped as it was, so a pause after playing still lets title updates repaint.
		stopButton.setIcon( stopOff);
		playButton.setIcon( playOff);
		pauseButton.setIcon( pauseOn);
	}
	
//----------------------------------------------------------------
//
// setPlay
//
//----------------------------------------------------------------
	
	public void setPlay() {
		// Clears stopped but does not repaint; the next title setter call does.
		stopButton.setIcon( stopOff);
		playButton.setIcon( playOn);
		pauseButton.setIcon( pauseOff);
		stopped = false;
	}
	
//----------------------------------------------------------------
//
// setNOP
//
//----------------------------------------------------------------
	
	public void setNOP() {
	}
	
//----------------------------------------------------------------
//
// getVolume
//
//----------------------------------------------------------------
	
	public int getVolume() {
		// Returns the slider's position, not a value read back from the bridge.
		return volumeSlider.getValue();
	}
	
//----------------------------------------------------------------
//
// setVolume
//
//----------------------------------------------------------------
	
	public void setVolume( int vol) {
		// Updates only the slider and label; a programmatic setValue is not an adjusting change,
		// so stateChanged does not send it back to the bridge, and mutedVolume is left as it is.
		volumeSlider.setValue( vol);
		volumeValue.setText( vol + "%");
	}
		
//----------------------------------------------------------------
//
// setArtistTitle(aArtist)
//
//----------------------------------------------------------------
	
	public void setArtistTitle( String aArtist) {
		artistName = aArtist;
		if( !stopped)
			repaint();
	}

//----------------------------------------------------------------
//
// setArtistTitle(aArtist, aTitle)
//
//----------------------------------------------------------------
	
	public void setArtistTitle( String aArtist, String aTitle) {
		artistName = aArtist;
		if( !stopped)
			repaint();
	}
	
//----------------------------------------------------------------
//
// setAlbumTitle(aAlbum)
//
//----------------------------------------------------------------
	
	public void setAlbumTitle( String aAlbum) {
		albumName = aAlbum;
		if( !stopped)
			repaint();
	}

	
//----------------------------------------------------------------
//
// setAlbumTitle(aAlbum, aTitle)
//
//----------------------------------------------------------------
	
	public void setAlbumTitle( String aAlbum, String aTitle) {
		albumName = aAlbum;
		if( !stopped)
			repaint();
	}
	
//----------------------------------------------------------------
//
// setTrackTitle(aTrack)
//
//----------------------------------------------------------------
	
	public void setTrackTitle( String aTrack) {
		// The counter below advances even while stopped; only the repaint depends on that state.
		trackName = aTrack;
		if( !stopped)
			repaint();
		// The post-increment compares the old value: from 8 the count would become 9 but is reset
		// to 0, so it cycles through 0 to 8.
		if( trackDisplayCount++ > TRACK_DISPLAY_THRESHOLD) {
			trackDisplayCount = 0;
		}
	}
	
//----------------------------------------------------------------
//
// setRadioTitle(aTitle,aTitle2)
//
//----------------------------------------------------------------
	
	public void setRadioTitle( String a1, String a2) {
	}
	
	
	
//----------------------------------------------------------------
//
// setElapsedTime
//
//----------------------------------------------------------------
	
	public void setElapsedTime( String aString, int aElapsed, int aTotal) {
		// Example: aElapsed 90 with aTotal 240 fills the bar to 37.5 percent; aString is the text
		// the bar can show.
		playingTimeBar.setIndeterminate( false);
		playingTimeBar.setMaximum( aTotal);
		playingTimeBar.setValue( aElapsed);
		playingTimeBar.setString( aString);
	}
	
//----------------------------------------------------------------
//
// setTotalTime
//
//----------------------------------------------------------------
	
	public void setTotalTime( String aString, int aSeconds) {
	}

//----------------------------------------------------------------
//
// setShuffleStatus
//
//----------------------------------------------------------------
	
	public void setShuffleStatus( String aStatus) {
	}

//----------------------------------------------------------------
//
// setRepeatStatus
//
//----------------------------------------------------------------
	
	public void setRepeatStatus( String aStatus) {
	}

//----------------------------------------------------------------
//
// setCurrentTrack
//
//----------------------------------------------------------------
	
	public void setCurrentTrack( int aTrack) {
	}

//----------------------------------------------------------------
//
// setAlbumArtAgent
//
//----------------------------------------------------------------
	
	AlbumArtAgent artAgent = null;
	
	/**
	 * Keeps the agent in artAgent, declared just above.
	 */
	public void setAlbumArtAgent( AlbumArtAgent aAgent) {
		artAgent = aAgent;
	}

//----------------------------------------------------------------
//
// trim
//
//----------------------------------------------------------------
	public String trim( Graphics aG, String aString, Font aFont, int aWidth) {
		// Metrics come from the Graphics passed in, so widths match the font as paint draws it.
		FontMetrics fm = aG.getFontMetrics( aFont);
		String str = aString;
		
		// A null string is returned as null, and paint then skips drawing it.
		if (str == null)
			return( str);
		// Whole trailing words are dropped until the rest fits, and " ..." is added whenever the
		// string started too wide; the fit test does not count the suffix. Example: "One Two
		// Three" that is too wide but fits as "One Two" becomes "One Two ...".
		if( fm.stringWidth( str) > aWidth) {
			while( fm.stringWidth( str) > aWidth) {
				// A last word too wide on its own is kept, as Now Playing keeps it.
				if( str.lastIndexOf(" ") < 0) break;
				str = str.substring( 0, str.lastIndexOf(" "));
			}
			return( str + " ...");
		}
		else {
			return( str);
		}
	}

//----------------------------------------------------------------
//
// paint
//
//----------------------------------------------------------------

	public void paint( Graphics g) {
		// With a 300-pixel-wide frame, these margins give a rounded rectangle 270 wide and 110
		// high starting 15 in and 50 down, and text may use 240 pixels.
		int margin = 15;
		int topmargin = 50;
		// super.paint draws the components first, so the rectangle and text are painted on top of
		// them.
		super.paint( g);
		
		String titlestr = "";
		
		// background
		
		g.setColor( new Color( 51, 0, 100));
		g.fillRoundRect( margin, topmargin, getWidth() - 2 * margin, topmargin + 60, 15, 15);
		
		// content
		g.setFont( trackFont);
		g.setColor( Color.white);
		// The track sits at baseline y 75, the "by" artist line at 110 and the album at 130, all
		// within the rectangle that runs from y 50 to 160.
		String str = trim( g, trackName, trackFont, getWidth() - 4 * margin);
		if( str != null) {
			g.drawString( str, margin + 5, topmargin + 25);
			// The title uses the trimmed track but the untrimmed artist name: track "Song" and
			// artist "Band" give "SBC: Song/Band".
			titlestr = str;
		}
		if( artistName != null) {
			g.setFont( artistFont);
			g.setColor( Color.white);
			// An empty artist draws nothing and adds nothing to the title, while an empty album is
			// still drawn as an empty string.
			if( artistName.length() > 0) {
				str = trim( g, "by " + artistName, artistFont, getWidth() - 4 * margin);
				g.drawString( str, margin + 15, topmargin + 60);
				titlestr += "/" + artistName;
			}
		}
		if( albumName != null) {
			g.setFont( albumFont);
			g.setColor( Color.white);
			str = trim( g, albumName, albumFont, getWidth() - 4 * margin);
			g.drawString( str, margin + 10, topmargin + 80);
		}
		// With no track or artist text the title is left as it was, which keeps "SBC: stopped"
		// after setStop clears them.
		if( titlestr.length() > 0) {
			((JFrame)getTopLevelAncestor()).setTitle("SBC: " + titlestr);
		}
	}
}
