/*
 * Builds a window that fetches a station page over a plain socket and scrapes station titles and
 * stream links from it. It shows them as an HTML list in the first tab and reacts to clicks in
 * that list by opening an entry, playing its stream on the SoundBridge or saving it as a preset.
 * The link hrefs carry the action: a bare index opens that entry, "playN" and "setpresetN" act on
 * station N, and "more10" and "moreall" widen the list. Shared state ties the steps together:
 * getTopStations writes streams, refresh writes stations, and shown caps how many are listed
 * through listed(). The constructor calls refresh last, once the page pane exists, because
 * listStations writes into it.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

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
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

public class RadioRokuAgent extends SoundBridgeWidget
    implements ActionListener, ItemListener, ChangeListener, HyperlinkListener
{
   public static final int ONE_SECOND = 1000;

   String actionItemName;
   /**
    * Its position() picks the preset slot read by the station-info commands in actionPerformed.
    */
   infoObject actionItemObject;
   StatusDisplay status;
   SoundBridgeController controller;
   /**
    * Receives every playback and preset call; setSoundBridge replaces it.
    */
   SoundBridge bridge;
   
   JScrollPane jScrollPane1;
   JScrollPane jScrollPane2;
   
   JEditorPane topStationsPage;
   JEditorPane audioBrowserPage;
   JEditorPane searchStationsPage;
   JEditorPane nowPlayingPage;
   
   HTMLEditorKit htmlkit1;
   HTMLEditorKit htmlkit2;
   ImageIcon searchIcon;
   
   JTabbedPane tabbedPane;
   Color musicLibraryPanelColor;
   JPanel searchPanel;
   JPanel buttonPanel;
   
   JButton searchButton;
   JButton refreshButton;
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
   JTree[] libraryTrees = new JTree[7];
   
   DefaultTreeModel[] treeModel = new DefaultTreeModel[7];
   
   JScrollPane treeView;
   JScrollPane[] treeViews = new JScrollPane[7];
   
   boolean treeModelInit[] = new boolean[7];
   DefaultMutableTreeNode node;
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

   JMenuBar mbar;
   JMenu menu;
   JMenu submenu;
   JMenu subsubmenu;
   JMenuItem menuItem;

   LibraryTreeCellRenderer cellrenderer;
   ServerListRenderer slRenderer;
   
   MouseListener rokuPopupListener;
   
   ProgressMonitor monitor;
   
   String listMode;
   /**
    * True only while the Refresh button's refresh call runs.
    */
   boolean refreshing;
   boolean cleared;

   int[] workingServers;
   
   int currentServer;
   int prevServer;

   /**
    * The stations of the page last read, the stream link of each, and how many of them are listed.
    */
   String[] stations;
   /**
    * Index i here pairs with index i of stations when both come from the same getTopStations call.
    */
   String[] streams;
   /**
    * Starts at 5, grows by 10 on "More: +10" and jumps to stations.length on "More: All"; refresh
    * leaves it as it is.
    */
   int shown = 5;
   
   /**
    * Resolves aFileName relative to this class's package through getResource and logs the
    * resulting URL before loading it.
    */
   ImageIcon getImage( String aFileName )
   {
      URL url = getClass().getResource( aFileName);
      
      Logger.Log( url.toString() );

      // Should check for null return here.
        
      new ImageIcon( url );
      return new ImageIcon( url );
   }
   
   /**
    * Returns the pixels as default-model ARGB ints in row order with a scan width of w, so pixel
    * (x, y) sits at y*w+x: a 4x3 image gives 12 ints, and (1, 2) is at index 9. Returns null when
    * the grab is interrupted or aborts.
    */
   int[] image2pixels( Image aImage )
   {
      int w = aImage.getWidth( null );
      int h = aImage.getHeight( null );
      
      int pixels[] = new int[w * h];
      PixelGrabber pg = new PixelGrabber( aImage, 0, 0, w, h, pixels, 0, w );
      
      try {
          pg.grabPixels();
      } catch ( InterruptedException e ) {
         Logger.Log( "interrupted waiting for pixels!", e, Logger.ERROR );
         return null;
      }

      // An image error sets ABORT as well, so this one bit test covers both failures.
      if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
          Logger.Log( "image fetch aborted or errored", Logger.ERROR );
          return null;
      }
      
      return pixels;
   }
   
   /**
    * Sends one request line for aRequest to the fixed host on port 80 and returns the whole reply
    * as one string. Any exception is printed and the text read so far, possibly "", is returned.
    */
   public String getRadioPage( String aRequest )
   {
      DataInputStream reply = null;
      PrintStream send = null;
      Socket sock = null;
      int count = 0;
      String str = "";
      
      try {
         int port = 80;
         
         sock = new Socket( "www.radioroku.com", port );
         
         reply = new DataInputStream( sock.getInputStream() );
         send = new PrintStream( sock.getOutputStream() );
         
         String line;
         
         try {
            // Only the request line is sent, with no version or headers; the loop below reads
            // until the server closes the connection.
            send.println( "GET " + aRequest );
         } catch ( Exception e ) {
            Logger.Log( e, Logger.DEBUG );
         }
         
         while ( (line = reply.readLine()) != null)
         {
            // readLine drops line ends, so lines are joined with nothing between them: "<a"
            // followed by "href" becomes "<ahref". The scraping in getTopStations depends on that
            // joined text.
            str = str + line;
         }
         
         sock.close();
         
      } catch ( Exception e ) {
         e.printStackTrace();
      }
      
      return str;
   }
   
   /**
    * Scrapes station titles from the page text, and the stream link that follows each title into
    * streams. Returns null when the "wdgTopStations" marker is absent. The cut runs from the
    * "<table" enclosing that marker to the last "</tr>" before "wdgFavorites".
    */
   public String[] getTopStations( String str )
   {
      ArrayList<String> titles = new ArrayList<String>();
      ArrayList<String> links = new ArrayList<String>();
      int pos = str.indexOf( "wdgTopStations" );
      
      if ( pos == -1 ) {
         return null;
      }
      
      // Steps back from the marker to the opening of the table that contains it.
      pos = str.lastIndexOf( "<table", pos);
      
      int pos2 = str.indexOf( "wdgFavorites", pos );
      // The cut ends at the last row closing before "wdgFavorites"; the +5 below keeps the five
      // characters of "</tr>" itself.
      pos2 = str.lastIndexOf( "</tr>", pos2 );
      
      // Appends a closing tag so the cut holds a complete table.
      String stationset = str.substring( pos, pos2+5 ) + "</table>";
 
      // Titles before the last "station_set" are skipped. If that marker is absent, lastIndexOf
      // gives -1, indexOf treats a negative start as 0, and the whole cut is scanned.
      pos2 = stationset.lastIndexOf( "station_set" );
      pos = stationset.indexOf( "station_title=", pos2 );
      
      // Skip past 'station_title="' to the title text.
      while ( pos >= 0 ) {
         // 15 is the length of "station_title=" plus the opening quote: for station_title="Jazz
         // FM" the substring starts at 'J' and ends before the next quote, giving "Jazz FM".
         pos = pos + 15;
         titles.add( stationset.substring( pos, stationset.indexOf("\"", pos )));
         // The stream link follows as station_stream="...".
         int link = stationset.indexOf( "station_stream=", pos ) + 16;
         links.add( stationset.substring( link, stationset.indexOf("\"", link )));
         // Searching from pos, which is already past the current marker, reads each title once and
         // ends the loop at -1.
         pos = stationset.indexOf( "station_title=", pos );
      }
      
      streams = links.toArray( new String[0] );
      return titles.toArray( new String[0] );
   }
   
  // ////////////////////////////////////////////////////////////////////////
  // The constructor for the RadioRokuAgent class.  It builds the window
  // and sets up state variables.
  // ////////////////////////////////////////////////////////////////////////

   public RadioRokuAgent( SoundBridge aBridge) {

      super( "Radio Roku" );
      
      GridBagConstraints gbc = new GridBagConstraints();
      
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = .0;
      gbc.weighty = .0;
      
      Font titlefont = new Font( "Arial", Font.BOLD, 18 );
      Font submitFont = new Font( "Arial", Font.BOLD | Font.ITALIC, 8 );
      Font kludge = new Font( "Arial", Font.PLAIN, 12);
      Font aFont = new Font( "Arial", Font.BOLD | Font.ITALIC, 16);
      Font buttonFont = new Font( "Arial", Font.PLAIN, 9 );
      
      currentServer = -1;
      prevServer = -1;
      
      bridge = aBridge;
      listMode = "Artist";
      
      refreshing = false;
      cleared = false;
      
      // Menu bars.

      Border eborder = BorderFactory.createEmptyBorder();
      JMenuBar menubar = new JMenuBar();

      refreshButton = new JButton( "Refresh" );
      refreshButton.setMargin( new Insets( 0, 2, 0, 2 ));
      refreshButton.setFont( buttonFont );
      // actionPerformed matches this button by its source, not by this command.
      refreshButton.setActionCommand( "refreshServers" );
      refreshButton.addActionListener( this );
      menubar.add( refreshButton );

      // A blank, borderless button that only spaces the menu-bar buttons apart; the field is
      // reassigned for the second spacer below.
      spaceButton = new JButton( "     " );
      spaceButton.setMargin( new Insets( 0, 0, 0, 0 ));
      spaceButton.setFont( buttonFont );
      spaceButton.setOpaque( true );
      spaceButton.setBorder( eborder );
      menubar.add( spaceButton );
      
      randomButton = new JButton( "Random" );
      randomButton.setMargin( new Insets( 0, 2, 0, 2 ));
      randomButton.setFont( buttonFont );
      // Plays a random station among those listed.
      randomButton.setActionCommand( "randomSongs" );
      randomButton.addActionListener( this );
      menubar.add( randomButton );

      spaceButton = new JButton( "     " );
      spaceButton.setMargin( new Insets( 0, 0, 0, 0 ));
      spaceButton.setFont( buttonFont );
      spaceButton.setOpaque( true );
      spaceButton.setBorder( eborder );
      menubar.add( spaceButton );

      expandAllButton = new JButton( "Expand All" );
      expandAllButton.setMargin( new Insets( 0, 2, 0, 2 ));
      expandAllButton.setFont( buttonFont );
      expandAllButton.setActionCommand( "expandAll" );
      expandAllButton.addActionListener( this );
      menubar.add( expandAllButton );
      
      collapseAllButton = new JButton( "Collapse All" );
      collapseAllButton.setMargin( new Insets( 0, 2, 0, 2 ));
      collapseAllButton.setFont( buttonFont );
      collapseAllButton.setActionCommand( "collapseAll" );
      collapseAllButton.addActionListener( this );
      menubar.add( collapseAllButton );

      setJMenuBar( menubar );
      
         //
         // Create the Track popup menu.
         //

        
      trackPopup = new JPopupMenu( "track" );
      // With no action command set, a menu item's command is its label text.
      menuItem = new JMenuItem( "Add to queue" );
      menuItem.addActionListener( this );
      trackPopup.add( menuItem );

      menuItem = new JMenuItem( "Add & Play now" );
      menuItem.addActionListener( this );
      trackPopup.add( menuItem );

      menuItem = new JMenuItem( "Get track details" );
      menuItem.addActionListener( this );
      trackPopup.add( menuItem );
        
      searchIcon = getImage( "search-icon.png" );
      
      // One column and one row that grow, so the tabbed pane added with "grow" fills the window.
      MigLayout lm = new MigLayout( "", "[grow]", "[grow]" );

      getContentPane().setLayout( lm );
      
      //
      // TopStations
      //
      
      tabbedPane = new JTabbedPane();
      // Registered before any tab is added, so adding the first tab, which selects it, already
      // reaches stateChanged.
      tabbedPane.addChangeListener( this );
      
      jScrollPane1 = new JScrollPane();
      topStationsPage = new JEditorPane();
      htmlkit1 = new HTMLEditorKit();
      
      // With an HTML kit, setText parses markup and the document is an HTMLDocument, which
      // openEntry casts it to.
      topStationsPage.setEditorKit( htmlkit1 );
      // A JEditorPane fires hyperlink events only when it is not editable, so this line is needed
      // for link clicks to reach hyperlinkUpdate.
      topStationsPage.setEditable( false );
      topStationsPage.addHyperlinkListener(this);
      
      jScrollPane1.setViewportView( topStationsPage );
      tabbedPane.add( "Top Stations", jScrollPane1 );

      //
      // Audio Browser
      //
      
      jScrollPane2 = new JScrollPane();
      audioBrowserPage = new JEditorPane();
      htmlkit2 = new HTMLEditorKit();
      
      audioBrowserPage.setEditorKit( htmlkit2 );
      audioBrowserPage.setEditable( false );
      
      jScrollPane2.setViewportView( audioBrowserPage); 
      tabbedPane.add( "Audio Browser", jScrollPane2 );
      
      //
      // Search
      //

      searchPanel = new JPanel();
      searchPanel.setLayout( new MigLayout() );

      searchPanel.add( new JLabel(searchIcon));
      tabbedPane.add( "Search Stations", searchPanel );
      
      tabbedPane.setSelectedIndex( 0);
      getContentPane().add( tabbedPane, "grow" );
      
      setOpaque( true );
      pack();
      show();
      
      // Runs on the constructor's thread after the window is shown, so the network read blocks the
      // caller and the list appears once it completes.
      refresh();
   }

   /**
    * Reads the page again and lists its stations.
    */
   void refresh()
   {
      String str = getRadioPage( "/index.php" );
      String[] strings = getTopStations( str );
      // A page without the marker yields an empty list rather than null, so listed() and the loops
      // that use it work with zero stations.
      stations = ( strings == null ) ? new String[0] : strings;
      listStations();
   }

   /**
    * How many of the stations are listed.
    */
   int listed()
   {
      // With 12 stations and shown at 5 this gives 5; after one "More: +10" shown is 15 and this
      // gives 12.
      return Math.min( shown, stations.length );
   }

   /**
    * Lists the first shown stations, every entry closed.
    */
   void listStations()
   {
      // The BASE URL lets the relative stylesheet resolve; hyperlinkUpdate reads the raw href
      // text, so the action hrefs are not resolved against it.
      String html = "<BASE href=\"http://www.radioroku.com/index.php\"><link rel=\"stylesheet\" type=\"text/css\" href=\"css/index_all.css\">";
      html += "<body bgcolor=white>";
      html += "<table width=100% bgcolor=\"#2E9EC1\"><tr align=right><td align=right><font face=arial><b><a href=more10>More: +10</a>&nbsp;&nbsp;&nbsp;<a href=moreall>More: All</a></font></b></td></tr></table>";
      html += "<div id=stationlist><dl>";
      
      for ( int i = 0; i < listed(); i ++ ) {
         // Each entry has an empty "content" + i div that openEntry fills, and its href is the
         // bare index i.
         html += "<dt> <font face=arial><div id=div" + i + "><a href=\"" + i + "\">" + stations[i] + "</a></div></font><div id=content" + i + "></div></dt>";
      }

      html += "</dl></div>";
      // setText replaces the whole document, so every opened entry closes; collapseAll relies on
      // that.
      topStationsPage.setText( html );
      
   }

 
   /**
    * Only hides the window; the frame and its station state remain and it can be shown again.
    */
   public void dispose()
   {
      setVisible( false );
   }
   
   public void setSoundBridge( SoundBridge aBridge )
   {
      bridge = aBridge;
   }

   /**
    * Each entry of info has the form "key: value". Returns the text after the first ": ", so
    * "name: A: B" gives "A: B". Returns "" when the key is absent, has no value, or info is
    * empty.
    */
   String lookup( String[] info, String key )
   {
      String parsed[];
      
      Logger.Log( "Looking up " + key, Logger.DEBUG );
      
      for ( int i=0; i < info.length; i++) {
         parsed = info[i].split( ": ", 2 );
         
         // The first entry with a matching key wins; later duplicates are never read.
         if ( parsed[0].equals( key )) {
            if ( parsed.length > 1 ) {
               return parsed[1];
            } else {
               return "";
            }
         }
      }
      
      return "";
   }
   
  // //////////////////////////////////////////////////////////////////////////////////////////
  // actionPerformed - Handler for all actions performed in this window.
  // //////////////////////////////////////////////////////////////////////////////////////////

   public void actionPerformed( ActionEvent e ) {

      GridBagConstraints gbc = new GridBagConstraints();
      
      if ( e.getSource() == refreshButton) {
         
         refreshing = true;
         // A wait cursor is shown during refresh because the page fetch blocks this event handler
         // until the reply ends.
         this.setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
         refresh();
         this.setCursor( Cursor.getDefaultCursor());
         refreshing = false;
         
      } else if ( e.getActionCommand().equals( "randomSongs" )) {

         // The guard is needed because Random.nextInt(0) throws IllegalArgumentException; the pick
         // is only among listed stations.
         if ( listed() > 0 ) play( new Random().nextInt( listed() ));

      } else if ( e.getActionCommand().equals( "expandAll" )) {

         // Indices are passed as strings so they take the same form as the hrefs openEntry
         // receives from clicks.
         for ( int i = 0; i < listed(); i++ ) openEntry( "" + i );

      } else if ( e.getActionCommand().equals( "collapseAll" )) {

         listStations();

      } else if ( e.getActionCommand().equals( "Get station info" )) {

         int listpos = actionItemObject.position();

         String tmp;
         
         // Positions 0 to 5 map to A, 6 to 11 to B and all higher ones to C, with (listpos % 6) +
         // 1 as the number: position 7 gives B2, position 13 gives C2, and position 18 gives C1.
         if ( listpos < 6) {
            tmp = "A";
         } else if ( listpos < 12 ) {
            tmp = "B";
         } else {
            tmp = "C";
         }
         
         tmp = tmp + ((listpos % 6) + 1 );
         String[] resp = bridge.getPresetInfo( tmp );
         Logger.Log( "Getting preset " + tmp, Logger.DEBUG );
         
         String title = lookup( resp, "name" );
         String earl = lookup( resp, "URL" );
         
         // The reply's "preset" field fills the slot line of the dialog.
         tmp = lookup( resp, "preset" );
         String info  = "Station: " + title + "\n" + "URL: " + earl + "\n" + "Preset slot: " + tmp;

         JOptionPane.showMessageDialog( this, info, "Preset Information", JOptionPane.PLAIN_MESSAGE );
         
      } else if ( e.getActionCommand().equals( "Change station info" )) {

         int listpos = actionItemObject.position();

         String tmp;
         
         if ( listpos < 6) {
            tmp = "A";
         } else if ( listpos < 12 ) {
            tmp = "B";
         } else {
            tmp = "C";
         }
         
         tmp = tmp + ((listpos % 6) + 1 );
         
         Logger.Log( "Changing preset " + tmp, Logger.DEBUG );
         String[] resp = bridge.getPresetInfo( tmp );
         
         String title = lookup( resp, "name" );
         String earl = lookup( resp, "URL" );
         

      } 
   }
   
   /**
     * Handles an hyperlink event
     *
     * @param e the event
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
       String actualURL;
       
      // Only clicks act here; hovering over or leaving a link is ignored.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      {
         // getDescription gives the href exactly as written, so a link written as "3" arrives as
         // "3".
         actualURL = e.getDescription();
         
         Logger.Log( "<RokuRadioAgent> Reacting to " + actualURL, Logger.DEBUG );
         
         // Any href other than the four action forms is taken to be an entry index from
         // listStations.
         if ( !(actualURL.equals( "more10") || actualURL.equals( "moreall") || actualURL.startsWith( "play" ) || actualURL.startsWith( "setpreset" )) ) {
            openEntry( actualURL );
         } else if ( actualURL.startsWith( "play" )) {
            // "play7" gives substring(4) = "7", so station 7 plays.
            play( Integer.parseInt( actualURL.substring( 4 )));
         } else if ( actualURL.startsWith( "setpreset" )) {
            // "setpreset12" gives substring(9) = "12".
            setPreset( Integer.parseInt( actualURL.substring( 9 )));
         } else {
            // More: +10 lists ten more of the page's stations, More: All every one.
            shown = actualURL.equals( "more10" ) ? shown + 10 : stations.length;
            listStations();
         }
         
      }
   }

   /**
    * Opens the entry of the station at index aIndex: what the page says of it, and its links.
    */
   void openEntry( String aIndex )
   {
      // The cast holds because the constructor gives this pane an HTMLEditorKit.
      HTMLDocument htmldoc = (HTMLDocument) topStationsPage.getDocument();
      
      // aIndex must be a decimal index within streams; it names the empty div that listStations
      // wrote for that entry.
      Element htmlcode = htmldoc.getElement( "content" + aIndex );
      String content;
      
      try {
         content = "<div id=content" + aIndex + ">Stream: " + streams[Integer.parseInt( aIndex )];
         content += "<br><a href=play" + aIndex + ">Play on SoundBridge</a>&nbsp;&nbsp;&nbsp;<a href=setpreset" + aIndex + ">Set as preset</a>";
         
         // setInnerHTML replaces the found element's children. The new markup sits inside that
         // element, so opening the same entry again replaces its earlier text instead of adding
         // more.
         htmldoc.setInnerHTML( htmlcode, content );
         
      } catch (BadLocationException e1) {
         e1.printStackTrace();
      } catch (IOException e1) {
         e1.printStackTrace();
      }
   }

   /**
    * Plays the station at aIndex through the working song, as "Play a URL" does.
    */
   void play( int aIndex )
   {
      // Clearing first keeps fields left over from an earlier working song out of this one;
      // playWorkingSong comes last, after every field is set.
      bridge.clearWorkingSong();
      bridge.setWorkingSongInfo( "title", stations[aIndex] );
      bridge.setWorkingSongInfo( "playlistURL", streams[aIndex] );
      bridge.setWorkingSongInfo( "remoteStream", "1" );
      bridge.playWorkingSong();
   }

   /**
    * Asks for a preset slot, A1 to C6, and stores the station at aIndex there as
    * ChangeStationDialog stores a preset. Cancel stores nothing.
    */
   void setPreset( int aIndex )
   {
      String[] slots = new String[18];
      // Builds the 18 slot names from "A1" through "C6": i = 7 gives 'B' and (7 % 6) + 1 = 2, so
      // "B2".
      for ( int i = 0; i < 18; i++ ) slots[i] = "ABC".charAt( i / 6 ) + "" + (( i % 6 ) + 1 );
      // Given an array of choices, the dialog shows them as a list and returns null when cancelled
      // or closed.
      Object slot = JOptionPane.showInputDialog( this, "Preset slot for " + stations[aIndex] + ":", "Set as preset",
            JOptionPane.QUESTION_MESSAGE, null, slots, slots[0] );
      if ( slot != null ) {
         // Unlike play, only the title and playlistURL are set before savePreset stores the
         // working song in the chosen slot.
         bridge.clearWorkingSong();
         bridge.setWorkingSongInfo( "title", stations[aIndex] );
         bridge.setWorkingSongInfo( "playlistURL", streams[aIndex] );
         bridge.savePreset( slot.toString() );
      }
   }
  
  // ////////////////////////////////////////////////////////////////////////////////////////////////
  // itemStateChanged - handler for item changed events.
  // ////////////////////////////////////////////////////////////////////////////////////////////////

   public void itemStateChanged( ItemEvent e ) {
      
      // Item changes are only logged.
      Logger.Log( "ItemStateChanged" );
   }
   
  // ////////////////////////////////////////////////////////////////////////////////////////////////
  // ChangeEvent - When something in a JTabbedPane changes.
  // ////////////////////////////////////////////////////////////////////////////////////////////////

   public void stateChanged( ChangeEvent e ) {
      
      String htmlstring;
      
      // Only changes from the tabbed pane are handled; a change from any other source is only
      // logged.
      if ( e.getSource() == tabbedPane ) {
         
         int selected = tabbedPane.getSelectedIndex();
         
         if ( selected == 0 ) {
            
            String[] strings = getTopStations( "" );
            
            if ( strings != null ) {
               htmlstring = "<HTML>";
               htmlstring += "<style type=\"text/css\">";
               htmlstring += "BODY {margin: 0; font: 11pt 'Lucida Grande', Verdana, Arial, Sans-Serif; padding: 0;}";
               htmlstring += "</style>";
   
               htmlstring += "<BODY>";
               htmlstring += "<H2>Artists</H2><UL>";

               for ( int i = 0; i < strings.length; i ++ ) {
                  htmlstring += "<li> " + strings[i] + "</li>";
               } 
               
               htmlstring += "</UL>";
               htmlstring += "</BODY></HTML>";
               Logger.Log(htmlstring);
               topStationsPage.setText( htmlstring );
            }
         }
         
      } else {
         Logger.Log( "Some state changed!" );
      }
   }

   /**
    * Each of these mouse and key handlers is empty, so any event delivered to them is ignored.
    */
   public void mouseClicked( MouseEvent e ) {
     
   }
   
   public void mousePressed( MouseEvent e ) {
      
   }
   
   public void mouseReleased( MouseEvent e ) {
      
   }
   
   public void mouseEntered( MouseEvent e ) {
      
   }
   
   public void mouseExited( MouseEvent e ) {
      
   }
   
   public void mouseDragged( MouseEvent e ) {
      
   }

   public void mouseMoved( MouseEvent e )
   {
   }

   public void keyPressed( KeyEvent e ) {
      
   }
   
   public void keyReleased( KeyEvent e ) {
   }
   
   public void keyTyped( KeyEvent e ) {
   }  
   

}
