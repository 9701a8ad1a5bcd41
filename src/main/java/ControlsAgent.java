/*
 * Shows a "Now Playing" window for one SoundBridge and sends its button and slider actions to that
 * device. The constructor builds four GridBagLayout rows (a text area, a progress bar, a 2x5
 * button grid and a volume row), then starts a DisplayMonitor on a second SoundBridge connection
 * to the same address and passes it this widget. actionPerformed and stateChanged turn clicks and
 * slider drags into bridge commands and change icons to match. The title, time, volume and status
 * setters change labels and the bar directly, or store text in trackName, artistName and albumName
 * and repaint. paint draws that text, sets the frame title and asks the album art agent for art.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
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
import java.awt.image.PixelGrabber;
import java.net.SocketException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ControlsAgent extends SoundBridgeWidget
                    implements ActionListener, ItemListener, ChangeListener, ControlsInterface
{
  public static final int ONE_SECOND = 1000;

  SoundBridge bridge;
  ImageIcon recordImage;
  ImageIcon prevIcon, pauseIcon, stopIcon;
  ImageIcon playIcon, nextIcon, shuffleIcon;
  ImageIcon repeatIcon, speakerIcon, muteIcon;
  ImageIcon stopOn, stopOff, playOn, playOff, pauseOn, pauseOff;
  JButton prevButton, pauseButton, stopButton;
  JButton playButton, nextButton, shuffleButton;
  JButton repeatButton, speakerButton;
  JLabel artistField, albumField, trackField, artistLabel, albumLabel;
  JLabel shuffleStatus, repeatStatus;
  JButton rokuButton, m1000Button, searchButton, clearButton, deleteButton;
  JButton upButton, downButton;
  JTextField searchField;
  GridBagLayout gbl;
  JLabel elapsedTimeLabel, totalTimeLabel;
  JSlider volumeSlider;
  JLabel volumeValue;
  JPopupMenu utilityMenu, trackPopup, artistPopup, albumPopup, genrePopup,
             playlistPopup, queueListPopup, radioPopup, presetPopup;
  JMenuBar mbar;
  JMenu menu, submenu, subsubmenu;
  JMenuItem menuItem;
  JCheckBoxMenuItem cbMenuItem;
  JProgressBar playingTimeBar;
  MouseListener rokuPopupListener;
  String actionItemName;
  infoObject actionItemObject;
  StatusDisplay status = null;
  ProgressMonitor monitor;
  String listMode;
  /**
   * -1 means not muted; any other value is the device volume saved by the speaker button, restored
   * and reset to -1 on its next click.
   */
  int mutedVolume;
  boolean refreshing, cleared;
  int workingServers[];
  int currentServer, prevServer;
  DisplayMonitor dmonitor;
  Font trackFont, artistFont, albumFont;
  /**
   * Written by the title setters and read only by paint; null or empty means that line is not
   * drawn.
   */
  String trackName, artistName, albumName;
  /**
   * Optional; while null, no album art is requested from setAlbumTitle or paint.
   */
  AlbumArtAgent artAgent = null;

  /**
   * The caller's constraints object is reused across calls, so anchor, fill and weights set before
   * one call carry into the next; only position and span are set here.
   * GridBagLayout.setConstraints stores a copy, so later changes to gbc do not move components
   * already added.
   */
  private void add(SoundBridgeWidget jp, Component c, GridBagLayout gbl, GridBagConstraints gbc,
                   int x, int y, int w, int h)
  {
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.gridheight = h;
    gbl.setConstraints(c, gbc);
    jp.getContentPane().add(c);
  }

  /**
   * The name is resolved relative to this class's package on the class path, so every gif loaded
   * below must sit next to the class.
   */
  ImageIcon getImage(String aFileName)
  {
    URL url = getClass().getResource(aFileName);
    Logger.Log(url.toString(), Logger.DEBUG);
    return new ImageIcon(url);
  }

  /**
   * Returns the image as w*h ints in row-major order, or null when the grab is interrupted or
   * aborted; for a 4x3 image the pixel at x=1, y=2 is at index 2*4+1 = 9.
   */
  int[] image2pixels(Image aImage)
  {
    int w = aImage.getWidth(null);
    int h = aImage.getHeight(null);
    int[] pixels = new int[w * h];
    PixelGrabber pg = new PixelGrabber(aImage, 0, 0, w, h, pixels, 0, w);
    try
    {
      pg.grabPixels();
    }
    catch (InterruptedException e)
    {
      Logger.Log("interrupted waiting for pixels!", e, Logger.ERROR);
      return null;
    }
    // 0x80 is the ImageObserver.ABORT status bit.
    if ((pg.getStatus() & 0x80) != 0)
    {
      Logger.Log("image fetch aborted or errored", Logger.ERROR);
      return null;
    }
    return pixels;
  }

  public ControlsAgent(SoundBridge aBridge)
  {
    super("Now Playing");
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    trackFont = new Font("Arial", Font.BOLD, 20);
    artistFont = new Font("Arial", Font.BOLD | Font.ITALIC, 12);
    albumFont = new Font("Arial", Font.PLAIN, 12);
    // -1 marks no server chosen yet.
    currentServer = -1;
    prevServer = -1;
    bridge = aBridge;
    listMode = "Artist";
    mutedVolume = -1;
    refreshing = false;
    cleared = false;
    // The on/off pairs are swapped by setStop, setPause and setPlay so that only the active
    // transport button shows its on image.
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
    getContentPane().setLayout(gbl);
    gbc.anchor = GridBagConstraints.WEST;

    // Has no children; its fixed 270x110 size keeps room in row 0 for the text that paint draws
    // itself.
    JPanel infoPanel = new JPanel(new GridLayout(0, 1, 0, 0));
    infoPanel.setMinimumSize(new Dimension(270, 110));
    infoPanel.setPreferredSize(new Dimension(270, 110));
    infoPanel.setMaximumSize(new Dimension(270, 110));
    infoPanel.setOpaque(false);
    add(this, infoPanel, gbl, gbc, 0, 0, 3, 1);

    gbc.anchor = GridBagConstraints.EAST;
    playingTimeBar = new JProgressBar();
    playingTimeBar.setValue(0);
    // Stays indeterminate until setElapsedTime first supplies real elapsed and total values.
    playingTimeBar.setIndeterminate(true);
    playingTimeBar.setStringPainted(true);
    // mrj.version is only set on Mac OS runtimes
    if (System.getProperty("mrj.version") != null)
    {
      playingTimeBar.setMinimumSize(new Dimension(200, 50));
      playingTimeBar.setPreferredSize(new Dimension(200, 50));
      playingTimeBar.setMaximumSize(new Dimension(200, 50));
    }
    gbc.anchor = GridBagConstraints.CENTER;
    add(this, playingTimeBar, gbl, gbc, 0, 1, 3, 1);
    totalTimeLabel = new JLabel("0:00");

    // Ten cells filled in add order: prev, stop, play, pause, next on the first row, then shuffle,
    // its status label, speaker, repeat status and repeat on the second.
    JPanel buttonPanel = new JPanel(new GridLayout(2, 5));
    Border eborder = BorderFactory.createEmptyBorder();

    prevIcon = getImage("prev.gif");
    prevButton = new JButton(prevIcon);
    prevButton.setBorder(eborder);
    prevButton.setBorderPainted(false);
    prevButton.addActionListener(this);
    prevButton.setContentAreaFilled(false);
    buttonPanel.add(prevButton);

    // Transport buttons start with their off images, since no play state is known yet.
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

    repeatStatus = new JLabel("", JLabel.RIGHT);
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
    add(this, buttonPanel, gbl, gbc, 0, 3, 3, 1);

    gbc.anchor = GridBagConstraints.EAST;
    add(this, new JLabel("Volume: "), gbl, gbc, 0, 4, 1, 1);
    gbc.anchor = GridBagConstraints.WEST;
    // Range 0 to 100 matches the percent text shown in volumeValue.
    volumeSlider = new JSlider(0, 100);
    volumeSlider.addChangeListener(this);
    volumeSlider.setOpaque(false);
    // Pinned on every platform, so that the volume row fits beside the info panel at any volume.
    volumeSlider.setMinimumSize(new Dimension(150, 35));
    volumeSlider.setPreferredSize(new Dimension(150, 35));
    volumeSlider.setMaximumSize(new Dimension(150, 35));
    add(this, volumeSlider, gbl, gbc, 1, 4, 1, 1);
    volumeValue = new JLabel("0%");
    volumeValue.setOpaque(false);
    add(this, volumeValue, gbl, gbc, 2, 4, 1, 1);

    setMinimumSize(new Dimension(300, 260));
    setPreferredSize(new Dimension(300, 260));
    pack();
    show();

    // a separate connection watches the display
    try
    {
      // The monitor only starts after the window is packed and shown; on SocketException dmonitor
      // stays null and the window works without live updates.
      SoundBridge monitorBridge = new SoundBridge(bridge.iIPAddress);
      dmonitor = new DisplayMonitor(monitorBridge, this);
      dmonitor.start();
    }
    catch (SocketException e)
    {
      Logger.Log(e, Logger.DEBUG);
    }
  }

  public void dispose()
  {
    setVisible(false);
  }

  public void setSoundBridge(SoundBridge aBridge)
  {
    bridge = aBridge;
  }

  /**
   * Returns the text after ": " in the first entry whose part before ": " equals key, e.g.
   * "volume: 40" with key "volume" gives "40". A missing key and a key with nothing after it both
   * give "". Because the split is on every ": ", "a: b: c" gives only "b".
   */
  String lookup(String[] info, String key)
  {
    Logger.Log("Looking up " + key, Logger.DEBUG);
    for (int i = 0; i < info.length; i++)
    {
      String[] parsed = info[i].split(": ");
      if (parsed[0].equals(key))
      {
        if (parsed.length > 1)
          return parsed[1];
        return "";
      }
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
    // Sources are compared by identity against the button fields, so only buttons that registered
    // this listener are handled.
    if (e.getSource() == prevButton)
    {
      bridge.previous();
    }
    else if (e.getSource() == pauseButton)
    {
      // The icons change before the command is sent, so they show the requested state rather than
      // one read back from the device.
      setPause();
      bridge.pause();
    }
    else if (e.getSource() == stopButton)
    {
      setStop();
      bridge.stop();
    }
    else if (e.getSource() == playButton)
    {
      setPlay();
      bridge.play();
    }
    else if (e.getSource() == nextButton)
    {
      bridge.next();
    }
    else if (e.getSource() == repeatButton)
    {
      // After cycling, the new mode is read back from the device instead of being worked out here.
      bridge.repeat("cycle");
      setRepeatStatus(bridge.getRepeatStatus());
    }
    else if (e.getSource() == speakerButton)
    {
      // toggle mute, remembering the volume to restore
      if (mutedVolume == -1)
      {
        // Example: at volume 40 the first click stores 40, sends 0 and shows "0%"; the next click
        // sends 40, shows "40%" and sets mutedVolume back to -1. Setting the slider here does not
        // resend the volume, because stateChanged sends only while the user is dragging.
        mutedVolume = bridge.getVolume();
        bridge.setVolume(0);
        volumeSlider.setValue(0);
        volumeValue.setText("0%");
        speakerButton.setIcon(muteIcon);
      }
      else
      {
        bridge.setVolume(mutedVolume);
        volumeSlider.setValue(mutedVolume);
        volumeValue.setText(mutedVolume + "%");
        speakerButton.setIcon(speakerIcon);
        mutedVolume = -1;
      }
    }
    else if (e.getSource() == shuffleButton)
    {
      // Any label text other than "off", including the empty text it starts with, sends "off", so
      // with no status yet received the first click turns shuffle off.
      if (shuffleStatus.getText().equals("off"))
      {
        bridge.shuffle("on");
        shuffleStatus.setText("on");
      }
      else
      {
        bridge.shuffle("off");
        shuffleStatus.setText("off");
      }
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    Logger.Log("ItemStateChanged", Logger.DEBUG);
  }

  public void frameClosing()
  {
    // dmonitor is null when the monitor connection could not be opened.
    if (dmonitor != null) dmonitor.stop();
  }

  public void stateChanged(ChangeEvent e)
  {
    if (e.getSource() == volumeSlider)
    {
      JSlider source = (JSlider) e.getSource();
      // Only drags reach the device; values set in code, such as setVolume or the mute toggle, are
      // not adjusting, so they are not sent back.
      if (source.getValueIsAdjusting())
      {
        Logger.Log("Volume changed", Logger.DEBUG);
        bridge.setVolume(volumeSlider.getValue());
        volumeValue.setText(volumeSlider.getValue() + "%");
      }
    }
    else
    {
      Logger.Log("Some state changed!", Logger.DEBUG);
    }
  }

  public void mouseClicked(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseDragged(MouseEvent e) {}

  public void mouseMoved(MouseEvent e) {}

  public void keyPressed(KeyEvent e) {}

  public void keyReleased(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}

  /**
   * Also titles the enclosing frame "SBC: stopped" when one exists; the next paint that has any
   * text replaces that title.
   */
  public void setStop()
  {
    stopButton.setIcon(stopOn);
    playButton.setIcon(playOff);
    pauseButton.setIcon(pauseOff);
    JFrame f = (JFrame) getTopLevelAncestor();
    if (f != null)
      f.setTitle("SBC: stopped");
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

  public void setNOP() {}

  /**
   * Reports the slider, not a value read from the device.
   */
  public int getVolume()
  {
    return volumeSlider.getValue();
  }

  /**
   * Updates the display only; no command goes to the device, since a value set in code does not
   * trigger stateChanged's send.
   */
  public void setVolume(int vol)
  {
    volumeSlider.setValue(vol);
    volumeValue.setText(vol + "%");
  }

  public void setArtistTitle(String aArtist)
  {
    artistName = aArtist;
    repaint();
  }

  /**
   * aTitle is not used.
   */
  public void setArtistTitle(String aArtist, String aTitle)
  {
    artistName = aArtist;
    repaint();
  }

  /**
   * Art is requested with the artistName already stored, so the artist should be set before the
   * album for the pair to match.
   */
  public void setAlbumTitle(String aAlbum)
  {
    albumName = aAlbum;
    repaint();
    if (artAgent != null)
      artAgent.setArtByAlbum(artistName, albumName);
  }

  /**
   * Unlike the one-argument form, this does not request album art.
   */
  public void setAlbumTitle(String aAlbum, String aTitle)
  {
    albumName = aAlbum;
    repaint();
  }

  public void setTrackTitle(String aTrack)
  {
    trackName = aTrack;
    repaint();
  }

  // radio titles arrive as "artist - track"
  public void setRadioTitle(String aTrack, String aStationName)
  {
    // Example: "Band - Song" gives pos 4, track "Song" and artist "Band". A separator at position
    // 0 counts as none, so the whole string becomes the track and the artist is empty.
    int pos = aTrack.indexOf(" - ");
    if (pos > 0)
    {
      trackName = aTrack.substring(pos + 3);
      artistName = aTrack.substring(0, pos);
    }
    else
    {
      trackName = aTrack;
      artistName = "";
    }
    // The album line shows the station name.
    albumName = "playing " + aStationName;
    repaint();
  }

  public void setElapsedTime(String aString, int aElapsed, int aTotal)
  {
    // The bar's maximum is the total and its value the elapsed amount, so the fill is
    // elapsed/total; the caller's preformatted text replaces the default percent string.
    playingTimeBar.setIndeterminate(false);
    playingTimeBar.setMaximum(aTotal);
    playingTimeBar.setValue(aElapsed);
    playingTimeBar.setString(aString);
  }

  public void setTotalTime(String aString, int aSeconds) {}

  public void setShuffleStatus(String aStatus)
  {
    shuffleStatus.setText(aStatus);
  }

  public void setRepeatStatus(String aStatus)
  {
    repeatStatus.setText(aStatus);
  }

  public void setCurrentTrack(int aTrack) {}

  public void setAlbumArtAgent(AlbumArtAgent aAgent)
  {
    artAgent = aAgent;
  }

  // cut the string back word by word until it fits, then mark it with " ..."
  public String trim(Graphics aG, String aString, Font aFont, int aWidth)
  {
    FontMetrics fm = aG.getFontMetrics(aFont);
    String str = aString;
    if (str == null)
      return str;
    // Example: if "Hello big world" is too wide and "Hello big" fits, the result is "Hello big
    // ...". A word with no spaces that is still too wide stops the loop and gets the suffix
    // anyway. Widths are checked before " ..." is added, so the result can overrun aWidth by the
    // suffix.
    if (fm.stringWidth(str) > aWidth)
    {
      while (fm.stringWidth(str) > aWidth)
      {
        int space = str.lastIndexOf(" ");
        if (space < 0)
          break;
        str = str.substring(0, space);
      }
      str = str + " ...";
      return str;
    }
    return str;
  }

  public void paint(Graphics g)
  {
    int margin = 15;
    int topmargin = 40;
    // The child components paint first, so the text box and text are drawn on top of them.
    super.paint(g);
    String titlestr = "";
    g.setColor(new Color(51, 0, 100));
    // Rounded box starting 15 px from the left and 40 px from the top, 30 px narrower than the
    // widget and 100 px high; text is trimmed to the widget width minus 60.
    g.fillRoundRect(margin, topmargin, getWidth() - 2 * margin, topmargin + 60, 15, 15);
    g.setFont(trackFont);
    g.setColor(Color.white);
    String str = trim(g, trackName, trackFont, getWidth() - 4 * margin);
    if (str != null)
    {
      // Track, artist and album baselines sit at 65, 100 and 120 px from the top.
      g.drawString(str, margin + 5, topmargin + 25);
      titlestr = str;
    }
    if (artistName != null)
    {
      g.setFont(artistFont);
      g.setColor(Color.white);
      if (artistName.length() > 0)
      {
        str = trim(g, "by " + artistName, artistFont, getWidth() - 4 * margin);
        g.drawString(str, margin + 15, topmargin + 60);
        // The title keeps the full artist name, not the trimmed text drawn.
        titlestr = titlestr + "/" + artistName;
      }
    }
    if (albumName != null && albumName.length() > 0)
    {
      g.setFont(albumFont);
      g.setColor(Color.white);
      str = trim(g, albumName, albumFont, getWidth() - 4 * margin);
      g.drawString(str, margin + 10, topmargin + 80);
      // The album is used in the title only when no track and no artist were shown; a null track
      // with an artist gives a title like "/Band".
      if (titlestr.length() == 0)
        titlestr = albumName;
    }
    // Art is requested on every paint while both artist and album are non-empty, in addition to
    // the request in setAlbumTitle.
    if (artAgent != null && artistName != null && albumName != null
        && artistName.length() > 0 && albumName.length() > 0)
    {
      artAgent.setArtByAlbum(artistName, albumName);
    }
    // When nothing was drawn the frame title is left unchanged, e.g. the "SBC: stopped" set by
    // setStop.
    if (titlestr.length() > 0)
      ((JFrame) getTopLevelAncestor()).setTitle("SBC: " + titlestr);
  }
}
