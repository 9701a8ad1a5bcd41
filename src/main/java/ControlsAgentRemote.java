/*
 * A "Now Playing" window that mirrors a SoundBridge's front-panel display and offers transport and
 * volume controls. The constructor picks the display geometry from the device model, lays out the
 * display canvas, a button row and a volume row, then starts a DisplayStreamer that polls the
 * display contents into the canvas and a DisplayMonitor on a second connection that reports player
 * state back through the ControlsInterface setters. Button clicks relight the play-state icons and
 * send the matching command on bridge. Only the play-state, volume, artist and album setters
 * change anything here. frameClosing must be called to stop both polling threads, since dispose
 * only hides the window.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.net.SocketException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.ProgressMonitor;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class ControlsAgentRemote extends SoundBridgeWidget implements ActionListener, 
                                    ItemListener, ChangeListener, ControlsInterface {

  public final static int ONE_SECOND = 1000;

  SoundBridge bridge;

  ImageIcon recordImage;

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
   * On/off icon pairs that setStop, setPause and setPlay swap between, so that exactly one of
   * stop, play and pause is lit.
   */
  ImageIcon stopOn, stopOff, playOn, playOff, pauseOn, pauseOff;

  JButton prevButton;
  JButton pauseButton;
  JButton stopButton;
  JButton playButton;
  JButton nextButton;
  JButton shuffleButton;
  JButton repeatButton;
  JButton speakerButton;

  JLabel shuffleStatus, repeatStatus;
  GridBagLayout gbl;

  JLabel elapsedTimeLabel, totalTimeLabel;
  JSlider volumeSlider;
  JLabel volumeValue;

  JPopupMenu utilityMenu;
  JPopupMenu trackPopup;
  JPopupMenu artistPopup;
  JPopupMenu albumPopup;
  JPopupMenu genrePopup;
  JPopupMenu playlistPopup;
  JPopupMenu queueListPopup;
  JPopupMenu radioPopup;
  JPopupMenu presetPopup;

  JMenuBar mbar;
  JMenu menu, submenu, subsubmenu;
  JMenuItem menuItem;
  JCheckBoxMenuItem cbMenuItem;
  JProgressBar playingTimeBar;
  MouseListener rokuPopupListener;
  String actionItemName;
  infoObject actionItemObject;
  StatusDisplay status;
  ProgressMonitor monitor;

  String listMode;
  /**
   * -1 means not muted; any other value is the volume that the speaker button restores on unmute.
   */
  int mutedVolume;

  boolean refreshing;
  boolean cleared;
  DisplayCanvas remoteDisplay;
  Font trackFont, artistFont, albumFont;

  String trackName, artistName, albumName, model;
  int displayLines, displayWidth, displayHeight;
  DisplayStreamer ds;
  DisplayMonitor dmonitor;
  
  AlbumArtAgent artAgent = null;

  /**
   * Resolves the file name relative to this class on the classpath; if the resource is absent,
   * getResource returns null and the logging line throws NullPointerException.
   */
  ImageIcon getImage(String aFileName) {
    
    URL url = this.getClass().getResource(aFileName);
    Logger.Log(url.toString(), Logger.DEBUG);
    
    return new ImageIcon(url);
  }

  /**
   * Copies the image into a row-major array of w*h default-RGB ints, returning null if the grab is
   * interrupted or ends with the ABORT bit set.
   */
  int[] image2pixels(Image aImage) {
    
    int w = aImage.getWidth(null);
    int h = aImage.getHeight(null);
    int[] pixels = new int[w * h];
    // With offset 0 and scansize w, pixel (x, y) lands at index y*w + x; for a 10x4 image, pixel
    // (3, 2) is at 23.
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

  public ControlsAgentRemote(SoundBridge aBridge) {
    super("Now Playing");
    
    trackFont = new Font("Arial", Font.BOLD, 20);
    artistFont = new Font("Arial", Font.BOLD | Font.ITALIC, 12);
    albumFont = new Font("Arial", Font.PLAIN, 12);
    
    bridge = aBridge;
    
    listMode="Artist";
    
    // used to store previous volume when mute is pressed.
    mutedVolume = -1;
    refreshing = false;
    cleared = false;

    stopOn = getImage("stop-on.gif");
    stopOff = getImage("stop-off.gif");
    playOn = getImage("play-on.gif");
    playOff = getImage("play-off.gif");
    pauseOn = getImage("pause-on.gif");
    pauseOff = getImage("pause-off.gif");
    speakerIcon = getImage("speaker2.gif");
    muteIcon = getImage("mute.gif");

    gbl = new GridBagLayout();
    
    setSize(260, 100);
    setMaximizable(false);
    
    getContentPane().setLayout(new MigLayout());

    Color dColor = new Color(150, 255, 47);

    // The model number is asked of the device once; the canvas geometry chosen below is fixed for
    // the life of the window.
    model = bridge.modelNumber();

    // display geometry depends on the device model
    if (model.equals("M500")) {
      // M500, M1000 and M1001 get a 2-line, 280x16 canvas; every other model gets 4 lines at
      // 512x32.
      remoteDisplay = new DisplayCanvas(2, 280, 16, dColor);
      displayLines = 2;
      displayWidth = 280;
      displayHeight = 16;
    } else if (model.equals("M1000") || model.equals("M1001")) {
      remoteDisplay = new DisplayCanvas(2, 280, 16, dColor);
      displayLines = 2;
      displayWidth = 280;
      displayHeight = 16;
    } else {
      remoteDisplay = new DisplayCanvas(4, 512, 32, dColor);
      displayLines = 4;
      displayWidth = 512;
      displayHeight = 32;
    }

    // The MigLayout size doubles the height, so the canvas cell is 280x32 for the small models and
    // 512x64 otherwise.
    String str = "width " + displayWidth + ", height " + displayHeight*2;

    // Spanning three columns lets the display cover the label, slider and percentage cells of the
    // volume row below it.
    getContentPane().add(remoteDisplay, str + ",span 3,grow,wrap");

    // Six buttons go into this 1x5 grid; because the row count is fixed at 1, GridLayout widens to
    // six columns.
    JPanel buttonPanel = new JPanel(new GridLayout(1, 5));
    // The empty border, unpainted border and unfilled content area leave only the icon image
    // visible on each button.
    Border eborder = BorderFactory.createEmptyBorder();

    prevIcon = getImage("prev.gif");
    prevButton = new JButton(prevIcon);
    prevButton.setBorder(eborder);
    prevButton.setBorderPainted(false);
    prevButton.addActionListener(this);
    prevButton.setContentAreaFilled(false);
    buttonPanel.add(prevButton);

    stopIcon = getImage("stop-off.gif");
    stopButton = new JButton(stopIcon);
    stopButton.setBorder(eborder);
    stopButton.setBorderPainted(false);
    stopButton.addActionListener(this);
    stopButton.setContentAreaFilled(false);
    buttonPanel.add(stopButton);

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

    speakerIcon = getImage("speaker2.gif");
    muteIcon = getImage("mute.gif");

    speakerButton = new JButton(speakerIcon);
    speakerButton.setBorder(eborder);
    speakerButton.setBorderPainted(false);
    speakerButton.addActionListener(this);
    speakerButton.setContentAreaFilled(false);

    buttonPanel.add(speakerButton);

    buttonPanel.setOpaque(false);

    getContentPane().add(buttonPanel, "span 3,center,wrap");

    getContentPane().add(new JLabel("Volume: "));

    volumeSlider = new JSlider(0, 100);
    volumeSlider.addChangeListener(this);
    volumeSlider.setOpaque(false);

    // The mrj.version property is set on the Mac OS Java runtime; there the slider is pinned to
    // 100x35.
    if (System.getProperty("mrj.version") != null) {
      volumeSlider.setMinimumSize(new Dimension(100,35));
      volumeSlider.setPreferredSize(new Dimension(100,35));
      volumeSlider.setMaximumSize(new Dimension(100,35));
    }

    getContentPane().add(volumeSlider, "center");

    volumeValue = new JLabel("0%");
    volumeValue.setOpaque(false);

    getContentPane().add(volumeValue);

    setMinimumSize(new Dimension (300, 150));
    setPreferredSize(new Dimension (300, 150));
    setSize(300, 150);

    // pack sizes the window from the 300x150 preferred size set just above.
    pack();	// causes appropriate size to be selected.

    // Start a thread to poll for the display contents.

    ds = new DisplayStreamer(bridge, remoteDisplay, displayWidth, displayHeight, displayLines);
    ds.start();

    // The monitor polls on a connection of its own, as in ControlsAgent, so its replies cannot mix
    // with those of the commands sent on bridge.
    try {
      // If the second connection cannot be opened, the SocketException is only logged and dmonitor
      // stays null.
      dmonitor = new DisplayMonitor(new SoundBridge(bridge.IPAddress()), this);
      dmonitor.start();
    } catch (SocketException e) {
      Logger.Log(e, Logger.DEBUG);
    }

  }

  /**
   * Only hides the window; the streamer and monitor threads keep polling until frameClosing stops
   * them.
   */
  public void dispose() {
    setVisible(false);
  }

  /**
   * Replaces only the connection used for button and slider commands; ds and dmonitor keep the
   * connections they were built with.
   */
  public void setSoundBridge(SoundBridge aBridge) {
    bridge = aBridge;
  }

  public void frameClosing() {
    ds.stop();
    dmonitor.stop();
  }

  /**
   * Returns the text after the first ": " of the first line whose key matches. For example,
   * "Title: A: B" gives "A". A missing key or a key with no value gives "".
   */
  String lookup(String[] info, String key) {

    String[] parsed;
    int i;

    Logger.Log("Looking up " + key, Logger.DEBUG);

    for (i=0;i<info.length;i++) {
      parsed =  info[i].split(": ");
      if (parsed[0].equals(key)) {
        if (parsed.length > 1) {
          return parsed[1];
        } else {
          return "";
        }
      }
    }
    return "";
  }

  // action listener
  public void actionPerformed(ActionEvent e) {
    
    if (e.getSource() == prevButton) {
      bridge.previous();
    } else if (e.getSource() == pauseButton) {
      // Icons are relit before the command goes out, so the button reacts at once whatever the
      // device replies.
      setPause();
      bridge.pause();
    } else if (e.getSource() == stopButton) {
      setStop();
      bridge.stop();
    } else if (e.getSource() == playButton) {
      setPlay();
      bridge.play();
    } else if (e.getSource() == nextButton) {
      bridge.next();
    } else if (e.getSource() == speakerButton) {
      // Mute reads the device volume, for example 40, stores it and sets 0. The next press
      // restores 40 to device, slider and label, then resets the sentinel to -1.
      if (mutedVolume == -1) { 	// implement mute
        mutedVolume = bridge.getVolume();
        bridge.setVolume(0);
        // This programmatic setValue fires stateChanged, but getValueIsAdjusting is false there,
        // so no second setVolume is sent.
        volumeSlider.setValue(0);
        volumeValue.setText("0%");
        speakerButton.setIcon(muteIcon);
      } else {			// unmute
        bridge.setVolume(mutedVolume);
        volumeSlider.setValue(mutedVolume);
        volumeValue.setText(mutedVolume + "%");
        speakerButton.setIcon(speakerIcon);
        mutedVolume = -1;
      }
    }
  }

  // item listener
  public void itemStateChanged(ItemEvent e) {
    Logger.Log("ItemStateChanged", Logger.DEBUG);
  }

  // change listener
  public void stateChanged(ChangeEvent e) {

    if (e.getSource() == volumeSlider) {
      JSlider source = (JSlider)e.getSource();

      // Only changes made while the user is dragging are sent, so slider moves made by setVolume
      // or by mute are not echoed back to the device.
      if (source.getValueIsAdjusting()) {
        Logger.Log("Volume changed", Logger.DEBUG);
        bridge.setVolume(volumeSlider.getValue());
        volumeValue.setText(volumeSlider.getValue() + "%");
      }

    } else {
      Logger.Log("Some state changed!", Logger.DEBUG);
    }
  }

  // mouse listeners...
  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }
   
  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }

  // keyboard listeners
  public void keyPressed(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  // --- update methods ---
  
  public void setStop() {
    // Stop is lit while play and pause are dimmed; setPause and setPlay light their own button the
    // same way.
    stopButton.setIcon(stopOn);
    playButton.setIcon(playOff);
    pauseButton.setIcon(pauseOff);
  }

  public void setPause() {
    stopButton.setIcon(stopOff);
    playButton.setIcon(playOff);
    pauseButton.setIcon(pauseOn);
  }

  public void setPlay() {
    stopButton.setIcon(stopOff);
    playButton.setIcon(playOn);
    pauseButton.setIcon(pauseOff);
  }

  public void setNOP() {
  }

  public int getVolume() {
    // Reports the slider position, not a fresh reading from the device.
    return volumeSlider.getValue();
  }

  public void setVolume(int vol) {
    // Moving the slider here does not send a command back, because stateChanged ignores changes
    // that are not adjusting.
    volumeSlider.setValue(vol);
    volumeValue.setText(vol + "%");
  }

  public void setArtistTitle(String aArtist)  {
    artistName = aArtist;
  }

  /**
   * The title is ignored; only the artist is stored, for the next art request in setAlbumTitle.
   */
  public void setArtistTitle(String aArtist, String aTitle)  {
    artistName = aArtist;
  }

  /**
   * The request uses whatever artist was stored last, so the artist must be set before the album
   * for the two to match.
   */
  public void setAlbumTitle(String aAlbum) {
    // Art is requested only when an agent is set and both artistName and albumName are non-empty.
    albumName = aAlbum;
    if (artAgent != null && artistName != null && albumName != null
        && artistName.length() > 0 && albumName.length() > 0)
        artAgent.setArtByAlbum(artistName, albumName);
  }

  /**
   * This setter, like the other empty ones down to setCurrentTrack, accepts the update but changes
   * nothing in this window.
   */
  public void setAlbumTitle(String aAlbum, String aTitle)  {

  }

  public void setTrackTitle(String aTrack)  {

  }

  public void setRadioTitle(String aTrack, String aStationName)  {

  }

  public void setElapsedTime(String aString, int aElapsed, int aTotal)  {
  }

  public void setTotalTime(String aString, int aSeconds) {

  }

  public void setShuffleStatus(String aStatus) {

  }

  public void setRepeatStatus(String aStatus) {

  }

  public void setCurrentTrack(int aTrack)  {

  }

  public void setAlbumArtAgent(AlbumArtAgent aAgent) {
    // With a null agent, setAlbumTitle stores the album but requests no art.
    artAgent = aAgent;
  }

}
